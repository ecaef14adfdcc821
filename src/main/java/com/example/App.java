/*
 * Initializes xUtils in Application.onCreate, which runs before any activity is created.
 */
package com.example;

import android.app.Application;

import org.xutils.x;

/**
 * 应用入口：在任何界面运行之前初始化 xUtils。
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
