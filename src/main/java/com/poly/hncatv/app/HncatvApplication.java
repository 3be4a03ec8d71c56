/*
 * Ties the app's lifetime to its activities and to the image loader. onCreate records this
 * instance, registers it for activity lifecycle callbacks and configures the global ImageLoader,
 * all before HeartbeatApplication's own onCreate runs. onTerminate finishes every activity in
 * getList() and then kills the process.
 */
package com.poly.hncatv.app;

import android.app.Activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The application named in the manifest: registers the activity lifecycle callbacks, sets up the
 * image loader and (through HeartbeatApplication) starts the heartbeat.
 */
public class HncatvApplication extends HeartbeatApplication {

    @Override
    public void onCreate() {
        // These three steps come before super.onCreate, so the application instance, the callbacks
        // and the image loader already exist when the parent's setup runs.
        setApplication(this);
        registerActivityLifecycleCallbacks(this);
        initImageLoader();
        super.onCreate();
    }

    /**
     * 初始化图片加载器：磁盘缓存及默认显示选项(调用方传null选项时使用)
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // The disk cache limit is 50 * 1024 * 1024 = 52,428,800 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCacheSize(50 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();
        // ImageLoader is a process-wide singleton, and it must be initialised before any
        // displayImage call.
        ImageLoader.getInstance().init(config);
    }

    /**
     * 退出应用：关闭所有Activity并结束进程
     */
    @Override
    public void onTerminate() {
        // The loop walks a copy because finishing an activity may remove it from the tracked list
        // through the lifecycle callbacks while the loop is still running.
        for (Activity activity : new ArrayList<>(getList())) {
            activity.finish();
        }
        super.onTerminate();
        // Ends the process outright, so nothing after this point runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
