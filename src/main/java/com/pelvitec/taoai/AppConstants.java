/*
 * Holds app-wide settings as public static fields: server and web base addresses, request and page
 * paths, cache keys, a service phone number, a request timeout and file names. The fields are not
 * final, so any code can reassign them at run time. Some keys name ObjectStore entries that the
 * caches in the tools package read, such as homeKey, home2Key and paymentTypeKey.
 */
package com.pelvitec.taoai;

import com.pelvitec.app.AppConfig;
import com.pelvitec.app.util.FileUtils;

public class AppConstants extends AppConfig {

	public static String apiBaseUrl = "http://m-api.mall.example";
	public static String webBaseUrl = "http://web.mall.example";
	public static String apiPath2 = "/api/hxpmobileservice";

	/**
	 * HOST and API_PATH copy the values when the class is initialized, so reassigning apiBaseUrl
	 * or apiPath2 later does not change them.
	 */
	public static String HOST = apiBaseUrl;
	public static String API_PATH = apiPath2;

	public static String defaultRegionKey = "default_region";

	public static String regionKey = "region";

	public static String homeKey = "home";
	public static String home2Key = "home2";
	public static String searchKey = "search";
	public static String search2Key = "search2";

	//支付方式
	public static String paymentTypeKey = "p_b_type";

    public static String communityKey = "community";

	public static int cacheType = 2;

	

	// 客服电话
	public static String servicePhone = "4000000000";

	// 请求超时时间
	public static long requestTimeout = 30000;
	
	public static String postListKey = "post_list";

	public static String postDetailPath = "/mobile/postDetail/";

	public static String helpPath = "/help";

	public static String tempPath = "/mobile/taoai_temp";

	public static String wxPath = "/mobile/wx";

	public static String wbPath = "/mobile/wb";

	public static String shareImageName2 = "share.png";
	public static String cashImageName = "cash.png";

	/**
	 * Evaluated once when the class is initialized, so FileUtils.createExternalDir runs at that
	 * moment.
	 */
	public static String dcimDirectory = FileUtils.createExternalDir("/DCIM");

	/*
	 * 轻杂志
	 */
	public static String periodicalDetailPath = "/periodical/per_detail/";
	public static String periodicalDetailPath2 = "/periodical/per_detail/";
    public static String alreadyReadPeriodicalKey="already_read_periodical";

}
