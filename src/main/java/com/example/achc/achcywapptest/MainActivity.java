/*
 * Launch screen that only builds an UpdateApp on itself while being created, which starts the
 * version check.
 */
package com.example.achc.achcywapptest;

import android.app.Activity;
import android.os.Bundle;

import com.example.achc.achcywapptest.utils.UpdateApp;

/**
 * 启动页：检查新版本
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UpdateApp(this);
    }
}
