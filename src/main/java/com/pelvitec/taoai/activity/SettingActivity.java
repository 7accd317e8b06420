/*
 * A settings screen that shows the app version and checks for updates, and reports the picture
 * cache size and clears it on confirmation. It also clears liked or browse history: on the server
 * and locally for a signed-in user, or guest records only when nobody is signed in. It toggles a
 * network option, opens fixed web pages and the About screen, and signs in or out.
 * CurrentUser.user decides both the login/logout label and which history path runs. A login
 * broadcast receiver refreshes the labels when the session changes. History clearing runs on
 * worker threads, which report back through handler so the toast appears on the handler's thread.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.AppConfig;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.model.SIData;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.FileUtils;
import com.pelvitec.app.util.PackageUtils;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.dao.BrowseRecordDao;
import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.receiver.LoginBrocastReceiver;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.dialog.ConfirmDialog;
import com.pelvitec.taoai.widget.dialog.ExitDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.http.Header;

public class SettingActivity extends SIActivity {
    // 更换网络
    private SITextView networkView;
    // 版本号
    private SITextView versionView;
    // 清除图片缓存
    private SITextView picCacheView;
    // 清空喜欢历史
    private SITextView historyCacheView;
    // 关注微信
    private SITextView wechatView;
    // 关注微博
    private SITextView weiboView;
    // 关于我们
    private SITextView aboutUsView;
    // 退出
    private SITextView logoutView;
    
    /**
     * The version row is made clickable through this layout rather than through versionView
     * itself.
     */
    private RelativeLayout versionLayout;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private LoginBrocastReceiver loginReceiver;
    private IntentFilter loginFilter;
    
    /**
     * Message code sent by both history-clearing threads; handleMessage turns it into the "history
     * cleared" toast.
     */
    private final int MSG_HISTORY_CLEARED = 31;
    /**
     * Stays null if PackageUtils cannot read the package, in which case no version is shown and no
     * update check starts.
     */
    private PackageInfo packageInfo = null;
    /**
     * Null until the update listener reports a new version; until then, tapping the version row
     * does nothing.
     */
    private UpdateResponse updateResponse;
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // These action strings must match the ones the senders use; sendLogoutBroadcast below uses
        // the same "ACTION_LOGOUT" literal.
        loginFilter = new IntentFilter();
        loginFilter.addAction("ACTION_LOGIN_FAILED");
        loginFilter.addAction("ACTION_LOGIN_SUCCESS");
        loginFilter.addAction("ACTION_LOGOUT");
        loginReceiver = new LoginBrocastReceiver(loginListener);
        registerReceiver(loginReceiver, loginFilter);
        
    }
    
    @Override
    protected void onResume() {
        // 检查缓存文件夹大小
        long size = calculateCacheSize(
                FileUtils.createExternalDir(AppConfig.getInstance()
                        .getPicDir()), 0);
        String sizeStr = formatSize(size);
        picCacheView.setText(new StringBuilder(getResources().getString(
                R.string.clear_pic_cache)).append("(").append(sizeStr)
                .append(")").toString());
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
    }
    
    @SuppressLint("HandlerLeak")
    @Override
    public void initLayoutParams() {
        // Handler() binds to the looper of the thread that runs initLayoutParams, so messages
        // posted from the worker threads below are handled on that thread. The handler field
        // itself is inherited.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_HISTORY_CLEARED:
                    CommonUtils.showLongToast(SettingActivity.this, "历史记录已清空！");
                    break;
                }
                super.handleMessage(msg);
                // Also drops any other queued message with the same code, so several clears that
                // finish together produce a single toast.
                removeMessages(msg.what);
            }
        };
        super.initLayoutParams();
        setContentView(R.layout.activity_setting);
    }
    
    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }
    
    @Override
    public void initView() {
        super.initView();
        networkView = (SITextView) findViewById(R.id.as_3g_4g);
        versionView = (SITextView) findViewById(R.id.as_version);
        picCacheView = (SITextView) findViewById(R.id.as_pic_cache);
        historyCacheView = (SITextView) findViewById(R.id.as_history_cache);
        wechatView = (SITextView) findViewById(R.id.as_focus_wechat);
        weiboView = (SITextView) findViewById(R.id.as_focus_weibo);
        aboutUsView = (SITextView) findViewById(R.id.as_about_us);
        logoutView = (SITextView) findViewById(R.id.as_logout);
        versionLayout = (RelativeLayout) findViewById(R.id.as_version_layout);
    }
    
    @Override
    public void initListener() {
        super.initListener();
        // Only the left header button acts, and it closes the screen; the right and center buttons
        // are no-ops.
        setOnHeaderClickListener(new OnHeaderClickListener() {
            
            @Override
            public void onRightClick() {
            }
            
            @Override
            public void onLeftClick() {
                finish();
            }
            
            @Override
            public void onCenterClick() {
            }
        });
        // Every row routes to this activity's onClick, which dispatches on the view ID.
        networkView.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        picCacheView.setOnClickListener(this);
        historyCacheView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }
    
    @Override
    public void initData() {
        super.initData();
        setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
        setHeaderTextRes(10001, R.string.setting);
        // Sets the login/logout text and the network selection before the first frame, from the
        // current session and config.
        updateLabels();
        packageInfo = PackageUtils.getPackageInfo(this, 0);
        if (packageInfo != null) {
            versionView.setText("V" + packageInfo.versionName);
            UmengUpdateAgent.setDeltaUpdate(false);
            // The listener stores the response so a later tap on the version row can show the
            // update dialog for it.
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                @Override
                public void onUpdateReturned(int arg0, UpdateResponse arg1) {
                    switch (arg0) {
                    // Only status 0 is handled; any other status leaves the label as "V" plus
                    // versionName and updateResponse stays null.
                    case 0:
                        // 有新版本
                        updateResponse = arg1;
                        versionView.setText("有新版本(V" + arg1.version +")");
                        break;
                    }
                }
            });
            // Starts the check; the result arrives later through the listener set above.
            UmengUpdateAgent.forceUpdate(this);
        }
    }
    
    private void updateLabels() {
        // Derives both labels from shared state: a null CurrentUser.user shows "login", otherwise
        // "logout". A network config of 0 marks the network row as selected.
        if (CurrentUser.user == null) {
            logoutView.setText(R.string.login);
        } else {
            logoutView.setText(R.string.logout);
        }
        
        if (AppConfig.getInstance().getHttpConfig() == 0) {
            networkView.setSelected(true);
        } else {
            networkView.setSelected(false);
        }
        
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // Flips the row's selected state and passes the matching value to CurrentUser.clearCache:
        // 1 when turning it off, 0 when turning it on. This mirrors updateLabels, where config 0
        // means selected.
        case R.id.as_3g_4g:
            if (networkView.isSelected()) {
                networkView.setSelected(false);
                CurrentUser.clearCache(this, 1);
            } else {
                networkView.setSelected(true);
                CurrentUser.clearCache(this, 0);
            }

            break;
        case R.id.as_version_layout:
            // Shows the dialog only after the update listener has stored a response for a new
            // version.
            if (updateResponse != null) {
                UmengUpdateAgent.showUpdateDialog(this, updateResponse);   
            }
            break;
        case R.id.as_pic_cache:
            // 清除缓存
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setupDialog(new ConfirmDialog.ConfirmListener() {
                
                @Override
                public void onConfirm() {
                    // Cancelling the dialog does nothing; only confirm clears the cache.
                    String cachePath = FileUtils.createExternalDir(AppConfig.getInstance().getPicDir());
                    clearPicCache(cachePath);
                }
                
                @Override
                public void onCancel() {
                    
                }
            }, "确定清楚缓存？");
            dialog.show();
            break;
        case R.id.as_history_cache:
            // 清空喜欢缓存
            if (CurrentUser.user != null) {
                deleteLikedRecords(CurrentUser.user.getUserID());
            } else {
                clearGuestHistory();
            }

            break;
        case R.id.as_focus_wechat:
            // 关注微信
            openWebPage("公众号", 
                    new StringBuilder().append(AppConfig.getInstance().getHost()).append(AppConstants.wxPath).toString());
            break;
        case R.id.as_focus_weibo:
            // 关注微博
            openWebPage("微博", 
                    new StringBuilder().append(AppConfig.getInstance().getHost()).append(AppConstants.wbPath).toString());
            break;
        case R.id.as_about_us:
            // 关于我们
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            break;
        case R.id.as_logout:
            // 退出
            if (CurrentUser.user != null) {
                // 退出
                ExitDialog exit = new ExitDialog(this);
                exit.setOnButtonClickListener(exitListener);
                exit.show();
            } else {
                // 登录
                Intent login = new Intent();
                login.setClass(SettingActivity.this, LoginActivity.class);
                startActivity(login);
            }
            
            break;
        default:
            break;
        }
    }
    
    /**
     * Runs when the exit dialog confirms; the logout request goes to the server before any local
     * state changes.
     */
    ExitDialog.ExitListener exitListener = new ExitDialog.ExitListener() {
        
        @Override
        public void onExit() {
            requestLogout();
        }
    };
    
    private void requestLogout() {
        // Sends "user_logout" with no parameters. Only a parsed response with code 0 logs the user
        // out locally. A failure, a non-zero code or a null body leaves the session and labels
        // unchanged.
        UserManager.getInstance().requestAsync("user_logout", new String[] {}, new ResponseHandler<SIData<Void>>(
                new TypeToken<SIData<Void>>() {}.getType()) {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2,
                    SIData<Void> arg3) {
                if (arg3 != null && arg3.getCode() == 0) {
                    // The ACTION_LOGOUT broadcast also reaches this activity's own receiver, which
                    // refreshes the labels. updateLabels runs again after CurrentUser.logout so
                    // the label reads "login" even if the broadcast arrives first.
                    sendLogoutBroadcast();
                    CurrentUser.logout(SettingActivity.this);
                    updateLabels();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBytes) {
            }
            
            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                    String arg3, SIData<Void> arg4) {
            }

            @Override
            public void onStart() {
            }
            
            @Override
            public void onCancel() {
            }
            
        });
    }
    
    /**
     * Broadcasts the plain "ACTION_LOGOUT" action. This activity's own receiver listens for it
     * too, and other registered receivers can react to it.
     */
    private void sendLogoutBroadcast() {
        Intent intent = new Intent();
        intent.setAction("ACTION_LOGOUT");
        sendBroadcast(intent);
    }
    
    /**
     * Login and logout events both just refresh the labels; a failed login changes nothing on this
     * screen.
     */
    private LoginBrocastReceiver.LoginListener loginListener = new LoginBrocastReceiver.LoginListener() {
        
        @Override
        public void onLogout() {
            updateLabels();
        }
        
        @Override
        public void onLoginSuccess(User user) {
            updateLabels();
        }
        
        @Override
        public void onLoginFailed(int statusCode) {
        }
    };
    
    /**
     * Sums file lengths recursively, carrying the running total in current through each call.
     * Example: files of 100 and 200 bytes plus a subfolder holding 50 bytes gives 350.
     */
    private long calculateCacheSize(String cachePath, long current) {
        File file = new File(cachePath);
        File[] files = file.listFiles();
        // listFiles returns null when the path is not a readable directory, so a missing cache
        // folder adds nothing to the total.
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    current += f.length();
                } else if (f.isDirectory()) {
                    current = calculateCacheSize(f.getAbsolutePath(), current);
                }
            }
            return current;
        }
        return current;
    }
    
    private String formatSize(long size) {
        // The "#.0" pattern always keeps one decimal and drops a leading zero, so 1024 bytes
        // becomes "1.0k" and 1536 bytes becomes "1.5k".
        DecimalFormat df = new DecimalFormat("#.0");
        String fileSize = "";
        // Sizes below 1024 bytes return the fixed text "0.0 K"; larger sizes divide by 1024,
        // 1048576 or 1073741824.
        if (size < 1024) {
            fileSize = new StringBuilder(df.format(size)).append("b")
                    .toString();
            fileSize = "0.0 K";
        } else if (size < 1048576) {
            fileSize = new StringBuilder(df.format((double) size / 1024))
                    .append("k").toString();
        } else if (size < 1073741824) {
            fileSize = new StringBuilder(df.format((double) size / 1048576))
                    .append("M").toString();
        } else {
            fileSize = new StringBuilder(df.format((double) size / 1073741824))
                    .append("G").toString();
        }
        return fileSize;
    }
    
    private void clearPicCache(String path) {
        // Clears the cache through ImageLoader, then resets the label to its plain text without a size.
        // The size reappears on the next resume.
        ImageLoader.getInstance().clearDiskCache();
        picCacheView.setText(getResources().getString(R.string.clear_pic_cache));
    }
    
    private void clearHistoryForUser(final String userId) {
        // Deletes this user's local browse records off the main thread, since BrowseRecordDao does
        // database work.
        new Thread() {
            @Override
            public void run() {
                // If the user signs out before the thread runs, nothing is deleted and no toast is
                // sent.
                if (CurrentUser.user != null) {
                    Log.i("taoai", CurrentUser.user.toString());
                    BrowseRecordDao dao = new BrowseRecordDao(SettingActivity.this);
                    int record = dao.deleteByUserId(userId);
                    Log.i("taoai", " record  " + record);
                    handler.sendEmptyMessage(MSG_HISTORY_CLEARED);
                }
                // Thread.run on a thread with no Runnable does nothing, so this call has no effect
                // after the work above.
                super.run();
            }
        }.start();
    }

    private void clearGuestHistory() {
        // Guest path: clears only the records that belong to no user, then posts the same toast
        // message as the signed-in path.
        new Thread(){
            @Override
            public void run() {
                super.run();
                BrowseRecordDao dao = new BrowseRecordDao(SettingActivity.this);
                int record = dao.clearGuestRecords();
                Log.i("taoai", " offline browser record  " + record);
                handler.sendEmptyMessage(MSG_HISTORY_CLEARED);
            }
        }.start();
        
    }
    
    /**
     * WebViewActivity reads the page from the "title" and "url" extras.
     */
    private void openWebPage(String title, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }
    
    private void deleteLikedRecords(final String userId) {
        // Sends "user_delete_look_good" with the user ID and "0". Local records are deleted only
        // after the server accepts, so a failed request leaves both sides as they were.
        UserManager.getInstance().requestAsync("user_delete_look_good", new String[] {userId, "0"}, 
                new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>(){}.getType()) {
            
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2,
                    SIData<Void> arg3) {
                // The loading indicator shown in onStart is hidden on both success and failure, so
                // it cannot stay on screen.
                hideLoading();
                if (arg3 != null && arg3.getCode() == 0) {
                    // Reads the user ID from CurrentUser again at response time. The "已清空！" toast
                    // shows at once, and the handler's toast follows when the worker thread
                    // finishes.
                    clearHistoryForUser(CurrentUser.user.getUserID());
                    CommonUtils.showLongToast(SettingActivity.this, "已清空！");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBytes) {
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                    String arg3, SIData<Void> arg4) {
                hideLoading();
                CommonUtils.showLongToast(SettingActivity.this, "网络请求失败");
            }
            
            @Override
            public void onCancel() {
            }
        });
    }
    
}
