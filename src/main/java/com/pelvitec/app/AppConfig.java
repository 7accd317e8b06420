/*
 * Holds the app-wide settings in one lazily created object that the framework reads through
 * getInstance. Most values are plain fields with getters and setters. Some are derived or built
 * late: the directory paths are joined from cacheRoot when the object is constructed, and the
 * image options are built the first time they are asked for. Screen parameters and the display are
 * filled only when an activity calls initScreenParams. httpConfig can be overwritten from stored
 * settings by loadDataConfig.
 */
package com.pelvitec.app;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelvitec.app.config.NetworkConfig;
import com.pelvitec.app.presenter.BaseHttp;

/**
 * App-wide settings, one instance per process. The app sets them in its Application before the
 * framework initialises; the host may change at any time, since ApiClient reads it on every
 * request.
 */
public class AppConfig {
	/**
	 * Created by the first getInstance call and kept for the life of the process; every getter and
	 * setter works on this one object.
	 */
	private static AppConfig instance;

	/**
	 * Empty until set; NetworkUtils.buildUrl joins it directly before relative paths, adding no
	 * separator, so the host or the path must carry the slash.
	 */
	private String host = "";
	private String apiPath = "";
	private boolean debug = false;
	private String tag = "SI";
	/**
	 * No setter exists, so the page size stays at 20.
	 */
	private int pageSize = 20;
	// 0 高清图总是开启, 1 wifi, 2 移动网络
	private int httpConfig = 1;
	/**
	 * SIDbOpenHelper reads this in its constructor, so a new version must be set before the first
	 * helper is created.
	 */
	private int databaseVersion = 1;
	private String fontName;
	private Typeface typeface;
	private Class<?> restartClass;
	/**
	 * All three are 0 until set and are only read when getImageOptions first builds its options.
	 */
	private int emptyImageRes, failImageRes, loadingImageRes;
	private DisplayImageOptions imageOptions;
	private ScreenParams screenParams;
	private Display display;
	private AppInfo appInfo = new AppInfo();

	// 目录都在外部存储根目录下
	private String cacheRoot = "/pelvitec";
	/**
	 * Joined once from cacheRoot at construction, giving "/pelvitec/pic" and "/pelvitec/share";
	 * cacheRoot has no setter, so they cannot drift apart.
	 */
	private String picDir = cacheRoot + "/pic";
	private String shareDir = cacheRoot + "/share";
	private String headImageName = "head.jpg";
	private String shareImageName = "share.png";

	protected AppConfig() {
	}

	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getApiPath() {
		return apiPath;
	}

	public void setApiPath(String apiPath) {
		this.apiPath = apiPath;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public String getTag() {
		return tag;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getHttpConfig() {
		return httpConfig;
	}

	public void setHttpConfig(int httpConfig) {
		this.httpConfig = httpConfig;
	}

	/**
	 * Normal pictures on a mobile network, high definition (2) otherwise.
	 */
	public int getHdMode() {
		// Traced: httpConfig 2 gives BaseHttp.NORMAL_MODE, while 0 or 1 gives 2.
		return httpConfig == 2 ? BaseHttp.NORMAL_MODE : 2;
	}

	public int getDatabaseVersion() {
		return databaseVersion;
	}

	public void setDatabaseVersion(int databaseVersion) {
		this.databaseVersion = databaseVersion;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public Class<?> getRestartClass() {
		return restartClass;
	}

	public void setRestartClass(Class<?> restartClass) {
		this.restartClass = restartClass;
	}

	public void setEmptyImageRes(int emptyImageRes) {
		this.emptyImageRes = emptyImageRes;
	}

	public void setFailImageRes(int failImageRes) {
		this.failImageRes = failImageRes;
	}

	public void setLoadingImageRes(int loadingImageRes) {
		this.loadingImageRes = loadingImageRes;
	}

	/**
	 * Built on first use, so the image resources must be set before.
	 */
	public DisplayImageOptions getImageOptions() {
		// Once built, the options are cached, so setting the image resources afterwards changes
		// nothing.
		if (imageOptions == null) {
			imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(emptyImageRes)
					.showImageOnFail(failImageRes).showImageOnLoading(loadingImageRes)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return imageOptions;
	}

	public String getCacheRoot() {
		return cacheRoot;
	}

	public String getPicDir() {
		return picDir;
	}

	public String getShareDir() {
		return shareDir;
	}

	public String getHeadImageName() {
		return headImageName;
	}

	public String getShareImageName() {
		return shareImageName;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	/**
	 * Both stay null until the first activity calls initScreenParams.
	 */
	public ScreenParams getScreenParams() {
		return screenParams;
	}

	public Display getDisplay() {
		return display;
	}

	public void initScreenParams(Activity activity) {
		// Each call replaces the previous screen size and display with those of the given
		// activity.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenParams = new ScreenParams(dm.widthPixels, dm.heightPixels);
		display = activity.getWindowManager().getDefaultDisplay();
	}

	public void initShareSdk(Application application) {
		ShareSDK.initSDK(application);
	}

	// 读取保存的移动网络图片设置
	public void loadDataConfig(Application application) {
		// Overwrites any value stored earlier by setHttpConfig with the one NetworkConfig returns
		// for this application.
		httpConfig = NetworkConfig.getInstance().getNetworkType(application);
	}

	/**
	 * Width and height in pixels as captured by initScreenParams; they have no setters.
	 */
	public static class ScreenParams {
		private int width;
		private int height;

		public ScreenParams(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/**
	 * AppInitializer fills the channel from the manifest meta-data at start-up.
	 */
	public static class AppInfo {
		private String channel;

		public String getChannel() {
			return channel;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}
	}
}
