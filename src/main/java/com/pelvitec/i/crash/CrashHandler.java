/*
 * Handles uncaught exceptions for the whole process. In debug builds it prints the stack trace and
 * returns. Otherwise it reports the throwable through MobclickAgent. If reporting succeeds, or if
 * there is no earlier handler, it schedules the configured restart activity one second ahead,
 * waits a second, notifies the agent and kills the process. A null throwable with an earlier
 * handler present goes to that handler instead.
 */
package com.pelvitec.i.crash;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.pelvitec.app.AppConfig;
import com.pelvitec.app.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用处理global exception，crash时上报错误并定时重启应用
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Read when the object is constructed, so it holds the handler that was the default before
     * this one was installed.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private Application application;
    
    public CrashHandler(Application application) {
        this.application = application;
    }
    
    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        if (AppConfig.getInstance().isDebug()) {
            if (ex != null) {
                try {
                    // Rethrowing and catching ex only serves to print its own stack trace.
                    throw ex;
                } catch (Throwable exception) {
                    exception.printStackTrace();
                }
            }
            // In debug builds the process is not killed here and the earlier handler is not
            // called.
            return;
        }
        
        if (!reportException(ex) &&
                        defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // Without a restart class the process is still killed below, just not relaunched.
            if (AppConfig.getInstance().getRestartClass() != null) {
                Intent intent = new Intent(application.getApplicationContext(),
                                AppConfig.getInstance().getRestartClass());
                PendingIntent restartIntent = PendingIntent
                                .getActivity(application.getApplicationContext(),
                                                0,
                                                intent,
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                AlarmManager mgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
                // The RTC alarm uses wall-clock time and fires one second after now, launching the
                // restart activity after this process has died.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);// 1秒钟后重启应用
            }
            
            try {
                // The pause gives the error report and alarm a moment before the process is
                // killed.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LogUtils.logDebug("", e.getMessage());
            }
            MobclickAgent.onKillProcess(application);
            Process.killProcess(Process.myPid());
        }
    }
    
    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean reportException(Throwable ex) {
        // A null throwable counts as unreported; the caller then hands it to the earlier handler
        // when one exists.
        if (ex == null) {
            return false;
        }
        
        MobclickAgent.reportError(application, ex);
        return true;
    }
}
