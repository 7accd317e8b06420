/*
 * Sets up the app at process start by giving SIApplication a listener with two hooks. onBeforeInit
 * fills the global AppConfig settings (debug flag, host, API path, font, placeholder images,
 * database version) and registers market channel ids. onAfterInit starts the share SDK, loads the
 * data config, maps server error codes to localized messages, loads the saved user and sets the
 * activity used on restart. AppConfig, MarketChannel and ErrorMessageManager are process-wide
 * singletons, so the values set here are what the rest of the app reads.
 */
package com.pelvitec.taoai.application;

import android.app.Application;

import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.application.SIApplication;
import com.pelvitec.app.util.LogUtils;
import com.pelvitec.app.util.MarketChannel;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.WelcomeActivity;

public class BaseApplication extends SIApplication {
    @Override
    public void onCreate() {
        // The listener is set before super.onCreate, so it is already registered when the
        // inherited onCreate runs.
        setListener(new ApplicationListener() {
            @Override
            public void onBeforeInit(Application app) {
                // set global configuartion
                AppConfig.getInstance().setDebug(false);
                // AppConstants supplies the host and the API path, so they change there rather
                // than here.
                AppConfig.getInstance().setHost(AppConstants.HOST);
                // A font file name given as a plain string to AppConfig.
                AppConfig.getInstance().setFontName("STHeiti-Light.ttc");
                AppConfig.getInstance().setApiPath(AppConstants.API_PATH);
                // The empty, failed and loading image placeholders all use the same gray color
                // resource.
                AppConfig.getInstance().setEmptyImageRes(R.color.text_color_gray_d9d9d9);
                AppConfig.getInstance().setFailImageRes(R.color.text_color_gray_d9d9d9);
                AppConfig.getInstance().setLoadingImageRes(R.color.text_color_gray_d9d9d9);
                // A plain integer handed to AppConfig, and this line is the only place it is set.
                AppConfig.getInstance().setDatabaseVersion(4);

                // Channel registration runs in the before-init hook, right after the global
                // settings.
                registerMarketChannels();
            }
            
            @Override
            public void onAfterInit(Application app) {
                // Each after-init call takes the Application passed to the hook as its context.
                AppConfig.getInstance().initShareSdk(app);
                AppConfig.getInstance().loadDataConfig(app);
                // Error messages are registered after the data config has loaded and before the
                // user is loaded.
                registerErrorMessages();
                CurrentUser.loadUser(app);
                
                // set start activity
                AppConfig.getInstance().setRestartClass(WelcomeActivity.class);
            }
        });
        super.onCreate();
        
        // This runs only after the inherited onCreate has returned.
        LogUtils.logDebug("BaseApplication", "onCreate Application");
    }
    
    // registers the market channel names with their ids
    private void registerMarketChannels() {
        MarketChannel.getInstance().putChannel("wifiwannengyaoshi", 11);
        MarketChannel.getInstance().putChannel("youmi", 12);
        MarketChannel.getInstance().putChannel("3gandoid", 13);
        MarketChannel.getInstance().putChannel("anzhi", 14);
        MarketChannel.getInstance().putChannel("appchina", 15);
        MarketChannel.getInstance().putChannel("hiapk", 16);
        MarketChannel.getInstance().putChannel("googleplay", 17);
        MarketChannel.getInstance().putChannel("gfan", 18);
        MarketChannel.getInstance().putChannel("mumayi", 19);
        MarketChannel.getInstance().putChannel("sougou", 20);
        MarketChannel.getInstance().putChannel("nduo", 21);
        MarketChannel.getInstance().putChannel("yiyonghui", 22);
        MarketChannel.getInstance().putChannel("uc", 23);
        MarketChannel.getInstance().putChannel("weibo", 24);
        MarketChannel.getInstance().putChannel("jinshan", 25);
        // The key is the string "10086", not a number, and the id is 26.
        MarketChannel.getInstance().putChannel("10086", 26);
        MarketChannel.getInstance().putChannel("lianxiang", 27);
        MarketChannel.getInstance().putChannel("oppo", 28);
        MarketChannel.getInstance().putChannel("samsung", 29);
        MarketChannel.getInstance().putChannel("taobao", 30);
        MarketChannel.getInstance().putChannel("youyi", 31);
        MarketChannel.getInstance().putChannel("dangle", 32);
        MarketChannel.getInstance().putChannel("vivo", 33);
        MarketChannel.getInstance().putChannel("dianxin189", 34);
        MarketChannel.getInstance().putChannel("meizu", 35);
        MarketChannel.getInstance().putChannel("baisibudejie", 36);
        MarketChannel.getInstance().putChannel("dianru", 37);
        MarketChannel.getInstance().putChannel("youmi1", 38);
        MarketChannel.getInstance().putChannel("youmi2", 39);
        MarketChannel.getInstance().putChannel("liantongwo", 40);
        MarketChannel.getInstance().putChannel("kuchuan", 41);
        MarketChannel.getInstance().putChannel("box1", 42);
        MarketChannel.getInstance().putChannel("box2", 43);
        MarketChannel.getInstance().putChannel("qiubai_ox", 44);
        MarketChannel.getInstance().putChannel("hongbao", 45);
        MarketChannel.getInstance().putChannel("yunyingshang", 46);
    }

    /**
     * Maps server error codes to text from string resources. The codes are 0 to 13, 15 to 27, a
     * few in the 100s and a few in the 300s, so codes such as 14 or 103 get no entry from this
     * method. getString reads the resources for the configuration in effect when this runs, so
     * each stored message stays in that language.
     */
    private void registerErrorMessages() {
        ErrorMessageManager.getInstance(this).putMessage(0, getResources().getString(R.string.error_0));
        ErrorMessageManager.getInstance(this).putMessage(1, getResources().getString(R.string.error_1));
        ErrorMessageManager.getInstance(this).putMessage(2, getResources().getString(R.string.error_2));
        ErrorMessageManager.getInstance(this).putMessage(3, getResources().getString(R.string.error_3));
        ErrorMessageManager.getInstance(this).putMessage(4, getResources().getString(R.string.error_4));
        ErrorMessageManager.getInstance(this).putMessage(5, getResources().getString(R.string.error_5));
        ErrorMessageManager.getInstance(this).putMessage(6, getResources().getString(R.string.error_6));
        ErrorMessageManager.getInstance(this).putMessage(7, getResources().getString(R.string.error_7));
        ErrorMessageManager.getInstance(this).putMessage(8, getResources().getString(R.string.error_8));
        ErrorMessageManager.getInstance(this).putMessage(9, getResources().getString(R.string.error_9));
        ErrorMessageManager.getInstance(this).putMessage(10, getResources().getString(R.string.error_10));
        ErrorMessageManager.getInstance(this).putMessage(11, getResources().getString(R.string.error_11));
        ErrorMessageManager.getInstance(this).putMessage(12, getResources().getString(R.string.error_12));
        ErrorMessageManager.getInstance(this).putMessage(13, getResources().getString(R.string.error_13));
        ErrorMessageManager.getInstance(this).putMessage(15, getResources().getString(R.string.error_15));
        ErrorMessageManager.getInstance(this).putMessage(16, getResources().getString(R.string.error_16));
        ErrorMessageManager.getInstance(this).putMessage(17, getResources().getString(R.string.error_17));
        ErrorMessageManager.getInstance(this).putMessage(18, getResources().getString(R.string.error_18));
        ErrorMessageManager.getInstance(this).putMessage(19, getResources().getString(R.string.error_19));
        ErrorMessageManager.getInstance(this).putMessage(20, getResources().getString(R.string.error_20));
        ErrorMessageManager.getInstance(this).putMessage(21, getResources().getString(R.string.error_21));
        ErrorMessageManager.getInstance(this).putMessage(22, getResources().getString(R.string.error_22));
        ErrorMessageManager.getInstance(this).putMessage(23, getResources().getString(R.string.error_23));
        ErrorMessageManager.getInstance(this).putMessage(24, getResources().getString(R.string.error_24));
        ErrorMessageManager.getInstance(this).putMessage(25, getResources().getString(R.string.error_25));
        ErrorMessageManager.getInstance(this).putMessage(26, getResources().getString(R.string.error_26));
        ErrorMessageManager.getInstance(this).putMessage(27, getResources().getString(R.string.error_27));
        // These are the 100-range codes 100, 101, 102, 105, 107, 115, 116 and 118.
        ErrorMessageManager.getInstance(this).putMessage(100, getResources().getString(R.string.error_100));
        ErrorMessageManager.getInstance(this).putMessage(101, getResources().getString(R.string.error_101));
        ErrorMessageManager.getInstance(this).putMessage(102, getResources().getString(R.string.error_102));
        ErrorMessageManager.getInstance(this).putMessage(105, getResources().getString(R.string.error_105));
        ErrorMessageManager.getInstance(this).putMessage(107, getResources().getString(R.string.error_107));
        ErrorMessageManager.getInstance(this).putMessage(115, getResources().getString(R.string.error_115));
        ErrorMessageManager.getInstance(this).putMessage(116, getResources().getString(R.string.error_116));
        ErrorMessageManager.getInstance(this).putMessage(118, getResources().getString(R.string.error_118));

        // These are the 300-range codes 301, 302, 305, 308 and 350.
        ErrorMessageManager.getInstance(this).putMessage(301, getResources().getString(R.string.error_301));
        ErrorMessageManager.getInstance(this).putMessage(302, getResources().getString(R.string.error_302));
        ErrorMessageManager.getInstance(this).putMessage(305, getResources().getString(R.string.error_305));
        ErrorMessageManager.getInstance(this).putMessage(308, getResources().getString(R.string.error_308));
        ErrorMessageManager.getInstance(this).putMessage(350, getResources().getString(R.string.error_350));
    }
    
}
