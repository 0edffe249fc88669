/*
 * An Application subclass that keeps the application context in a static field and, at process
 * start, sets up logging, local config, ads and activity lifecycle tracking.
 */
package com.welbetec.gaeagame;

import android.app.Application;
import android.content.Context;

import com.welbetec.gaeagame.base.android.ActivityLifecycleTracker;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.utils.GaeaGameADUtil;

/**
 * Gaea 的 Application
 */
public class GaeaSDKApplication extends Application {
    /**
     * Set in onCreate; getContext returns null before that runs.
     */
    private static Context mContext;

    public static Context getContext() {
        return GaeaSDKApplication.mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();

        com.welbetec.gaeagame.base.android.GaeaGame.initDebugLogging(mContext);

        //加载本地配置
        GaeaConfig.initLocalConfig(this);
        GaeaGameADUtil.init(this);

        // Runs last, so every activity created afterwards is reported to the base SDK.
        ActivityLifecycleTracker.startTracking(this);
    }
}
