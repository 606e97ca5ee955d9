/*
 * Robolectric tests that drive the update flow against a separate HTTPS server process, then read
 * dialogs, toasts, started intents and the downloaded file through shadows. A test may start the
 * server with a release or with none, and stopServer ends it afterwards. setPackages makes the
 * package manager report signatures for the installed app and the downloaded archive; the tests
 * expect the installer to start only when these match. waitFor idles the main looper while
 * polling, so work posted back to the UI thread by the background check or download gets run.
 */
package com.example.achc.achcywapptest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.example.achc.achcywapptest.utils.UpdateApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** The update check, prompt, download and install, run from MainActivity (or UpdateApp's public calls) against stubs/UpdateServer.java. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

    private static final String PACKAGE = "com.example.achc.achcywapptest";
    /**
     * Fixed path the download must land on; the installer intent's data is checked against it as a
     * file URI.
     */
    private static final File DOWNLOADED = new File("/sdcard/updateAPK/apkName.apk");
    /**
     * Given to the installed app, and to the archive in the matching case; 0d0e0f serves as the
     * mismatching signer.
     */
    private static final String SIGNATURE = "0a0b0c";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Served as the APK, and the download is compared with it byte for byte.
     */
    private final byte[] apkBytes = new byte[300_000];
    private Process server;

    @Before
    public void clearDownload() {
        // Removes a file left by an earlier test, which would otherwise satisfy the content and
        // existence checks.
        DOWNLOADED.delete();
        // A fixed seed of 7 gives the same bytes on every run.
        new Random(7).nextBytes(apkBytes);
    }

    @After
    public void stopServer() throws Exception {
        // Null when the test started no server, as in startWithoutServerToastsNetworkFailure.
        if (server != null) {
            server.destroy();
            // Waits for the process to exit so its port is free before the next test starts
            // another server.
            server.waitFor();
        }
    }

    /** Starts the update server with a release (version, notes), or with none; returns its APK file. */
    private File startServer(String... release) throws Exception {
        // The server sends this file under /files/app-V4.apk, so deleting it makes the download
        // fail.
        File apk = folder.newFile("app-V4.apk");
        Files.write(apk.toPath(), apkBytes);
        // Runs the stub as a single-file source program on the current JVM, with target/update.p12
        // as its keystore.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "stubs/UpdateServer.java", "target/update.p12"));
        // With no release arguments the server answers {"code":0}.
        if (release.length > 0) {
            command.add(apk.getPath());
            command.addAll(Arrays.asList(release));
        }
        server = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Blocks until the server's first output line; anything but "ready", such as a startup
        // error merged in by redirectErrorStream, fails the test before the activity starts.
        assertEquals("ready", new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
        return apk;
    }

    /** The installed app's signature, and the archive's package name and signature. */
    private static void setPackages(String archivePackage, String archiveSignature) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Sets the signature the installed app reports.
        pm.getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[]{new Signature(SIGNATURE)};
        PackageInfo archive = new PackageInfo();
        archive.packageName = archivePackage;
        archive.signatures = new Signature[]{new Signature(archiveSignature)};
        // Makes archive lookups of the download path return this package name and signature.
        pm.setPackageArchiveInfo(DOWNLOADED.getPath(), archive);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each wait fails after 20 seconds.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the network thread time between checks.
            Thread.sleep(20);
        }
    }

    private static AlertDialog waitForPrompt() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks "现在更新" and waits until the progress dialog is closed. */
    private static ProgressDialog updateNow(AlertDialog prompt) throws InterruptedException {
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog after the click is taken as the download progress dialog, and it must
        // have been shown, not only built.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(ShadowDialog.getShownDialogs().contains(progress));
        // The dialog closing marks the end of the download.
        waitFor(() -> !progress.isShowing());
        return progress;
    }

    @Test
    public void startWithoutServerToastsNetworkFailure() throws Exception {
        // No server is running, so the query fails and the network-failure toast is expected.
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> "联网失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerReleaseShowsForcedPrompt() throws Exception {
        startServer("4", "修复已知问题");
        Robolectric.setupActivity(MainActivity.class);
        AlertDialog prompt = waitForPrompt();
        assertTrue(prompt.isShowing());
        // The release "4" is parsed into a double, so the title shows 4.0.
        assertEquals("发现新版本 ：" + 4.0, shadowOf(prompt).getTitle().toString());
        assertEquals("修复已知问题", shadowOf(prompt).getMessage().toString());
        assertEquals("现在更新", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Not cancelable, so the prompt cannot be dismissed without choosing to update.
        assertFalse(shadowOf(prompt).isCancelable());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        startServer("3", "同一版本");
        Robolectric.setupActivity(MainActivity.class);
        // A release of 3 gives no event to wait for, so the test idles for 3 seconds and then
        // expects neither a dialog nor a toast.
        long end = System.currentTimeMillis() + 3_000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noReleaseToastsFailure() throws Exception {
        startServer();
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> "获取新版本失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void malformedAnswerToastsFailure() throws Exception {
        // The server puts 4.0.1 unquoted into the JSON, which makes the answer unparsable and
        // gives the same failure toast as no release.
        startServer("4.0.1", "版本号不是数字");
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> "获取新版本失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateNowDownloadsAndStartsInstaller() throws Exception {
        startServer("4", "修复已知问题");
        setPackages(PACKAGE, SIGNATURE);
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        ProgressDialog progress = updateNow(waitForPrompt());
        // A maximum of 100 means progress is reported as a percentage.
        assertEquals(100, progress.getMax());
        assertEquals("正在下载...", shadowOf(progress).getMessage().toString());
        assertArrayEquals(apkBytes, Files.readAllBytes(DOWNLOADED.toPath()));

        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.parse("file:///sdcard/updateAPK/apkName.apk"), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, installer.getFlags());
    }

    @Test
    public void archiveOfAnotherSignerOrPackageStartsNothing() throws Exception {
        startServer("4", "修复已知问题");
        // The two rounds are: same package with another signer, and another package with the same
        // signer. Each must download the whole file yet start no activity.
        for (String[] archive : new String[][]{{PACKAGE, "0d0e0f"}, {"com.example.other", SIGNATURE}}) {
            setPackages(archive[0], archive[1]);
            Activity activity = Robolectric.setupActivity(MainActivity.class);
            updateNow(waitForPrompt());
            assertArrayEquals(apkBytes, Files.readAllBytes(DOWNLOADED.toPath()));
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Clears the old prompt so the next round's waitForPrompt finds the new one.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void showDownloadDialogDownloadsAndStartsInstaller() throws Exception {
        startServer("4", "修复已知问题");
        setPackages(PACKAGE, SIGNATURE);
        // A plain Activity, so the test builds UpdateApp itself and can call showDownloadDialog
        // directly.
        Activity activity = Robolectric.setupActivity(Activity.class);
        UpdateApp updateApp = new UpdateApp(activity);
        // Waits for the check's prompt, so the release's answer has arrived before the download is
        // started directly.
        waitForPrompt();
        updateApp.showDownloadDialog();
        // Here progress is shown in an AlertDialog titled 正在更新 rather than the ProgressDialog.
        AlertDialog updating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在更新", shadowOf(updating).getTitle().toString());
        assertTrue(updating.isShowing());
        waitFor(() -> !updating.isShowing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void missingFileToastsNetworkDown() throws Exception {
        // Deleting the served APK makes the server answer 404 to the download.
        startServer("4", "修复已知问题").delete();
        Robolectric.setupActivity(MainActivity.class);
        waitForPrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "网络断开，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download leaves no file behind and closes its dialog.
        assertFalse(DOWNLOADED.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
