/*
 * Checks the server for a newer app build and, if one exists, downloads and installs it. The
 * constructor posts a Volley request. parseObject stores the returned version number, APK address
 * and description, then shows a notice dialog if the server number is above the installed
 * versionCode. Accepting the update opens a progress dialog and starts a background thread that
 * streams the APK to a fixed file, posting progress, completion or failure to mHandler. On
 * completion installAPK launches the installer only if the file's package name and signatures
 * match the running app.
 */
package com.example.achc.achcywapptest.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.achc.achcywapptest.entity.GetServerVersion;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UpdateApp {

    /* 下载中 */
    private static final int DOWNLOADING = 1;
    /* 下载结束 */
    private static final int DOWNLOADED = 2;
    /* 下载失败 */
    private static final int DOWNLOAD_FAILED = 3;

    private ProgressBar mProgress;
    private static final String saveFileName = "/sdcard/updateAPK/apkName.apk";
    private static final String savePath = "/sdcard/updateAPK/";
    private Context mContext;


    // 进度条与通知UI刷新的handler和msg常量
    private ProgressDialog progressDialog;
    private AlertDialog noticeDialog; // 提示更新信息窗
    private AlertDialog downloadDialog; // 下载窗
    private int progress;// 进度
    /**
     * Set only by the cancel button in showDownloadDialog and read by the download thread after
     * each chunk, which then stops writing.
     */
    private boolean cancelFlag = false;// 取消下载的标识
    private boolean forceUpdate = true;//是否强制更新
    private String apkUrl;
    private String updateDescription;//更新内容
    /**
     * Compared with the installed versionCode, which is widened from int to double for the test.
     */
    private double serverVersion;//服务器版本
    private double clientVersion;//客户端版本


    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that created this object. Calls from the download thread therefore reach the dialogs, toast
     * and installer on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DOWNLOADING:
                    if (mProgress != null) {
                        mProgress.setProgress(progress);
                    }
                    if (progressDialog != null) {
                        progressDialog.setProgress(progress);
                    }
                    break;
                case DOWNLOADED:
                    dismissDownloadDialogs();
                    installAPK();
                    break;
                case DOWNLOAD_FAILED:
                    dismissDownloadDialogs();
                    Toast.makeText(mContext, "网络断开，请稍候再试", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * The notice dialog appears later, when the network response arrives, so the context must
     * still be able to show dialogs then.
     */
    public UpdateApp(Context context) {
        mContext = context;
        getUpdateInfo();//获得服务器上的apk地址,新版本信息等
    }

    /**
     * 显示版本更新通知对话框
     */
    public void showNoticeDialog() {

        // Example: a server number of 12 with an installed versionCode of 11 shows the dialog,
        // while 11 against 11 shows nothing and gives no message.
        clientVersion = getVersionCode(mContext);

        if (serverVersion > clientVersion) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle("发现新版本 ：" + serverVersion);
            dialog.setMessage(updateDescription);
            dialog.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    createProgress(mContext);
                }
            });
            // forceUpdate starts true and is not changed here, so the dialog offers only the
            // update button.
            if (!forceUpdate) {
                dialog.setNegativeButton("待会更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
            }
            noticeDialog = dialog.create();
            // Not cancelable, so the back key cannot dismiss it, and the user must press a button.
            noticeDialog.setCancelable(false);
            noticeDialog.show();
        }
    }

    /**
     * 显示更新下载对话框
     */
    public void showDownloadDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("正在更新");
        if (!forceUpdate) {
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    cancelFlag = true;
                }
            });
        }
        downloadDialog = dialog.create();
        downloadDialog.setCancelable(false);
        downloadDialog.show();

        downloadAPK();
    }

    /**
     * Closes whichever download dialog is open, once the download has ended either way.
     */
    private void dismissDownloadDialogs() {
        // Both are null-checked because each start path creates only one of the two dialogs.
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void createProgress(Context context) {
        progressDialog = new ProgressDialog(context);
        // The maximum of 100 matches the percentage that downloadAPK stores in progress.
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在下载...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        downloadAPK();
    }


    /**
     * 下载apk
     */
    public void downloadAPK() {
        // The download runs on its own thread because Android forbids network access on the main
        // thread. Results travel back only through mHandler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    File file = new File(savePath);
                    // mkdir creates only the last directory level and fails if its parent is
                    // missing. The later file open then throws into the catch below.
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(saveFileName);
                    FileOutputStream fos = new FileOutputStream(apkFile);

                    int count = 0;
                    byte buf[] = new byte[1024];

                    do {
                        int numread = is.read(buf);
                        count += numread;
                        // Scales bytes read to a percentage. Example: with a length of 2048, the
                        // first 1024-byte read gives count 1024 and progress 50.
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWNLOADING);


                        // read returns -1 at end of stream, so DOWNLOADED is sent and the loop
                        // leaves before writing.
                        if (numread <= 0) {
                            // 下载完成通知安装
                            mHandler.sendEmptyMessage(DOWNLOADED);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelFlag);

                    fos.close();
                    is.close();
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                    e.printStackTrace();
                }
            }

        }).start();
    }

    //安装apk
    public void installAPK() {

        File apkFile = new File(saveFileName);

        // Returns silently when the file is absent or fails the signature check, so no installer
        // opens.
        if (!apkFile.exists() || !isSignedLikeInstalledApp(apkFile)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The new-task flag lets startActivity work when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), type);
        mContext.startActivity(intent);
    }

    /**
     * Returns true only if the archive parses, has the running app's package name and carries a
     * non-empty signature array. That array must be equal, element by element and in the same
     * order, to the installed app's signatures. Any failure to read the installed package also
     * gives false.
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getUpdateInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpUtil.getRequestUrl(Services_Interface.updateVersion, map), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseObject(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only a toast appears, and no dialog is shown.
                ToastUtil.show(mContext,"联网失败");
            }
        });
        requestQueue.add(stringRequest);
    }

    private void parseObject(String s) {
        Gson gson=new Gson();
        GetServerVersion getServerVersion = null;
        try {
            getServerVersion = gson.fromJson(s,GetServerVersion.class);
        } catch (JsonParseException | NumberFormatException e) {
            e.printStackTrace();
        }
        // The fields change only when code is 1; otherwise, or when the answer does not parse, the
        // earlier values stay and a toast is shown.
        if(getServerVersion != null && getServerVersion.getCode()==1) {
            serverVersion = getServerVersion.getVersion().getV_number();
            apkUrl=getServerVersion.getVersion().getV_address();
            updateDescription = getServerVersion.getVersion().getV_meno();
            // Called only after the three fields are set, so the dialog shows the values just
            // received.
            showNoticeDialog();
        }else {
            ToastUtil.show(mContext,"获取新版本失败");
        }
    }

    private Integer getVersionCode(Context mcontext) {

        PackageManager packageManager = mcontext.getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flag 0 asks only for basic package data, which is enough for versionCode.
            packInfo = packageManager.getPackageInfo(mcontext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionCode;
    }

}
