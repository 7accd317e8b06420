/*
 * Application entry point that runs the shared AppInitializer between two optional listener
 * callbacks, then installs CrashHandler as the process's default uncaught-exception handler. The
 * crash handler goes in last, after initialization and the after-init callback.
 */
package com.pelvitec.i.application;

import android.app.Application;

import com.pelvitec.app.AppInitializer;
import com.pelvitec.i.crash.CrashHandler;
import com.umeng.analytics.MobclickAgent;

public class SIApplication extends Application {
    private ApplicationListener listener;
    
    /**
     * 设置app启动监听
     *
     * @param listener the listener to set
     */
    public void setListener(ApplicationListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Only a listener set before onCreate runs receives these startup callbacks.
        if (listener != null) {
            listener.onBeforeInit(this);
        }
        
        // app初始化操作
        new AppInitializer().initialize(this);
        if (listener != null) {
            listener.onAfterInit(this);
        }
        initCrashHandler();
    }
    
    private void initCrashHandler() {
        //友盟统计
        MobclickAgent.setCatchUncaughtExceptions(false);
        // CrashHandler records the default handler that exists when it is constructed, so the
        // handler installed before this call becomes its fallback.
        CrashHandler handler = new CrashHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
    
    /**
     * 提供app启动监听接口，app在注册后，就可以做一些定制化操作
     */
    public interface ApplicationListener {
        
        /**
         * App初始化化前的执行回调
         *
         * @param application
         */
        void onBeforeInit(Application application);
        
        /**
         * App初始化后的执行回调
         *
         * @param application
         */
        void onAfterInit(Application application);
    }
}
