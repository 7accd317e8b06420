package com.pelvitec.app;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvitec.app.util.DeviceUtil;
import com.pelvitec.app.util.FileUtils;
import com.pelvitec.app.util.PackageUtils;
import com.pelvitec.i.application.SIApplication;

import java.io.File;

/**
 * Framework start-up, run by SIApplication between the app's before and after hooks, so it sees the
 * configuration the app has set.
 */
public class AppInitializer {

	public void initialize(SIApplication application) {
		// Runs first so the device ids exist before anything sends a request.
		DeviceUtil.init(application);
		// 渠道名写在 manifest 的 meta-data 里
		AppConfig.getInstance().getAppInfo().setChannel(PackageUtils.getMetaString(application, "UMENG_CHANNEL"));

		// 图片磁盘缓存放在图片目录，设置页按这个目录统计和清除
		File cacheDir = new File(FileUtils.createExternalDir(AppConfig.getInstance().getPicDir()));
		// This builds AppConfig's image options the first time, so the empty, fail and loading
		// image ids must be set before initialize runs.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(application)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(AppConfig.getInstance().getImageOptions())
				.build();
		ImageLoader.getInstance().init(config);
	}
}
