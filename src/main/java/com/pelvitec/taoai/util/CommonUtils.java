/*
 * Shared static helpers for the shop screens: starting the main or login activity, toasts and
 * dialogs, empty checks, parsing and formatting prices, picking the shown price of a Goods,
 * relative publish times, and matching a consignee against stored regions. The price helpers turn
 * bad numbers into 0 or false rather than throwing, so getPriceInfo can always choose a branch.
 */
package com.pelvitec.taoai.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelvitec.i.media.ObjectStore;
import com.pelvitec.i.model.ItemCity;
import com.pelvitec.i.model.ItemProvince;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.util.LongParser;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.model.ConsigneeInfo;
import com.pelvitec.taoai.model.Goods;
import com.pelvitec.taoai.widget.dialog.ConfirmDialog;
import com.pelvitec.taoai.widget.dialog.OkCancelDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

@SuppressLint("SimpleDateFormat")
public class CommonUtils {

	/**
	 * 显示主窗口
	 */
	public static void startMainActivity(Activity fromActivity) {
		Intent intent = new Intent();
		intent.setClass(fromActivity, MainActivity.class);
		intent.putExtra("START_PAGER", 0);
		fromActivity.startActivity(intent);
	}

	public static void startLoginActivity(Activity fromActivity) {
		Intent intent = new Intent();
		intent.setClass(fromActivity, LoginActivity.class);
		fromActivity.startActivity(intent);
	}

	/**
	 * 显示短文字提示
	 */
	public static void showShortToast(Context context, String tips) {
		Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("rawtypes")
	public static boolean isEmpty3(Object obj) {
		if (obj == null) {
			return true;
		}
		if ("".equals(obj)) {
			return true;
		}
		if (obj.getClass().isArray()) {
			if (((Object[]) obj).length == 0) {
				return true;
			}
		}
		if (obj instanceof List) {
			if (((List) obj).isEmpty()) {
				return true;
			}
		}
		if (obj instanceof Map) {
			if (((Map) obj).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a value from 0 to max - 1; Random.nextInt throws IllegalArgumentException when max
	 * is 0 or less.
	 */
	public static int randomInt(int max) {
		Random r = new Random();
		return r.nextInt(max);
	}

	public static void showLongToast(Activity context, String tip) {
		Toast toast = Toast.makeText(context, tip, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Prefers disprice when it is above 0, else rushprice when above 0, else price. If parsing
	 * throws, price keeps what it held then, so disprice "abc" with rushprice "5" returns the
	 * original price.
	 */
	public static String pickPrice(String disprice, String price,
			String rushprice) {
		try {
			if (!isEmpty3(disprice) && Float.parseFloat(disprice) > 0f) {
				price = disprice;
			} else if (!isEmpty3(rushprice)
					&& Float.parseFloat(rushprice) > 0f) {
				price = rushprice;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return price;
	}

	/**
	 * 保留两位小数
	 */
	public static String formatPrice(float price) {
		// Two decimals always, at least one integer digit: 5 gives "5.00" and 0.5 gives "0.50".
		DecimalFormat fnum = new DecimalFormat("##0.00");
		return fnum.format(price);
	}

	/**
	 * A null string gives null; otherwise String.split result, so "a,b" gives two parts and ""
	 * gives one empty part.
	 */
	public static String[] splitComma(String str) {
		String[] strs = null;
		if (str == null) {
			return strs;
		}
		strs = str.split(",");
		if (strs == null) {
			return null;
		}
		return strs;
	}

	/**
	 * Parses as float and truncates, so "3.9" gives 3; null or bad text gives 0.
	 */
	public static int parseIntOrZero(String free) {
		int ret = 0;
		try {
			ret = (int) Float.parseFloat(free);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String freeShippingText(float freeShipping) {
		if (freeShipping > 0) {
			// The float is appended as is, so 99 shows as 99.0 inside the text.
			return "满" + freeShipping + "包邮";
		} else {
			return "免运费";
		}
	}

	/**
	 * Returns { price, disprice, discount } for the goods.
	 */
	public static String[] getPriceInfo(Goods goods) {
		// The rush price is used only when it is above 0, the rush window holds now, and
		// isLimitExceeded is true. Otherwise a positive disprice is used, and failing that only
		// price is set, with disprice and discount left as "".
		if (goods == null) {
			return null;
		}
		String[] strs = null;
		String price = null;
		String disprice = "";
		String discount = "";
		if (isRushPriceSet(goods.getRushprice())) {
			if (isRushActive(goods) && isLimitExceeded(goods)) {
				price = goods.getPrice();
				disprice = goods.getRushprice();
				discount = goods.getRushdiscount();
			} else {
				if (isPriceSet(goods.getDisprice())) {
					price = goods.getPrice();
					disprice = goods.getDisprice();
					discount = goods.getDiscount();
				} else {
					price = goods.getPrice();
				}
			}
		} else {
			if (isPriceSet(goods.getDisprice())) {
				price = goods.getPrice();
				disprice = goods.getDisprice();
				discount = goods.getDiscount();
			} else {
				price = goods.getPrice();
			}
		}
		strs = new String[] { price, disprice, discount };
		return strs;
	}

	/**
	 * True when limit_num is greater than limit_buy_num, so limit 5 and bought 3 gives true;
	 * unparsable input sets MIN_VALUE against MAX_VALUE, which gives false.
	 */
	public static boolean isLimitExceeded(Goods goods) {
		if (goods == null) {
			return false;
		}
		int limit_num;
		int limit_buy_num;
		try {
			limit_num = Integer.parseInt(goods.getLimit_num());
			limit_buy_num = Integer.parseInt(goods.getLimit_buy_num());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			limit_num = Integer.MIN_VALUE;
			limit_buy_num = Integer.MAX_VALUE;
		}
		if (limit_num > limit_buy_num) {
			return true;
		}
		return false;
	}

	public static boolean isRushActive(Goods goods) {
		if (goods == null) {
			return false;
		}
		long rush_start = 0;
		long rush_end = 0;
		try {
			// The values are seconds and become milliseconds. If either parse fails, rush_end
			// stays 0, so now < rush_end fails and the result is false.
			rush_start = Long.parseLong(goods.getRushstart()) * 1000;
			rush_end = Long.parseLong(goods.getRushend()) * 1000;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		long now = new Date().getTime();
		if (now > rush_start && now < rush_end) {
			return true;
		}
		return false;
	}

	/**
	 * True only when getRushSec parses to a positive number; bad text counts as 0.
	 */
	public static boolean hasRushSeconds(Goods goods) {
		if (goods == null) {
			return false;
		}
		long rush_time_sec;
		try {
			rush_time_sec = Long.parseLong(goods.getRushSec());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			rush_time_sec = 0;
		}
		if (rush_time_sec > 0) {
			return true;
		}
		return false;
	}

	public static boolean isPriceSet(String disprice) {
		return parsePrice(disprice) > 0f;
	}

	public static boolean isRushPriceSet(String rushprice) {
		return parsePrice(rushprice) > 0f;
	}

	/**
	 * Empty or unparsable input returns 0f. This means isPriceSet returns false for such input.
	 */
	public static float parsePrice(String str) {
		float f;
		if (!isEmpty3(str)) {
			try {
				f = Float.parseFloat(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				f = 0f;
			}
		} else {
			f = 0f;
		}
		return f;
	}

	public static String today() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	public static void backToMain(Activity context) {
		Intent intent = new Intent();
		intent.putExtra("START_PAGER", 0);
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
		context.finish();
	}

	public static String formatPublishTime(String time) {
		// The time is in seconds; a bad value becomes 0 ms, which is more than an hour ago and
		// falls through to the date rules.
		long tms = LongParser.parseLongOrDefault(time, 0) * 1000;
		long now = System.currentTimeMillis();
		// Future times and times under 60 s ago both show the just-now text.
		if (tms > now || now - tms < 60000) {
			return "刚刚";
		}
		// Under an hour, whole minutes are shown, so 150 000 ms gives 2 minutes.
		if (now - tms < 3600000) {
			return (now - tms) / 1000 / 60 + "分钟前";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(tms);
		int oldyear = calendar.get(Calendar.YEAR);
		int oldMonth = calendar.get(Calendar.MONTH) + 1;
		int oldDate = calendar.get(Calendar.DAY_OF_MONTH);
		int oldHour = calendar.get(Calendar.HOUR_OF_DAY);
		int oldMinute = calendar.get(Calendar.MINUTE);
		calendar.setTimeInMillis(now);
		int nowYear = calendar.get(Calendar.YEAR);
		int nowMonth = calendar.get(Calendar.MONTH) + 1;
		int nowDate = calendar.get(Calendar.DAY_OF_MONTH);
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMinute = calendar.get(Calendar.MINUTE);
		// Year and month are compared first, and a different month always gives month and day. The
		// day checks below therefore compare days of the same month only.
		if (oldyear != nowYear) {
			return String.format(Locale.getDefault(), "%d年%02d月%02d日",
					oldyear, oldMonth, oldDate);
		}
		if (oldMonth != nowMonth) {
			return String.format(Locale.getDefault(), "%02d月%02d日", oldMonth,
					oldDate);
		}
		if ((nowDate - oldDate) > 7) {
			return String.format(Locale.getDefault(), "%02d月%02d日", oldMonth,
					oldDate);
		}

		// A gap of 2 to 7 days shows the gap and the old clock time, and a gap of 1 shows
		// yesterday with that time.
		if ((nowDate - oldDate) >= 2) {
			return String.format(Locale.getDefault(), "%d天前%02d:%02d",
					nowDate - oldDate, oldHour, oldMinute);
		}

		if ((nowDate - oldDate) >= 1) {
			return String.format(Locale.getDefault(), "昨天 %02d:%02d", oldHour,
					oldMinute);
		}
		// Same day: the hour difference drops by one when the minute has not passed, so 09:50 to
		// 11:20 gives 11 - 9 - 1 = 1 hour.
		if (nowMinute > oldMinute) {
			return String.format(Locale.getDefault(), "%d小时前", nowHour
					- oldHour);
		} else {
			return String.format(Locale.getDefault(), "%d小时前", nowHour
					- oldHour - 1);
		}
	}

	/**
	 * Names are matched against the second comma field of each stored entry. It returns null when
	 * no regions are stored. If the province or city is not found, getProvince() or getCity() is
	 * null, and the remaining fields stay unset.
	 */
	@SuppressWarnings("unchecked")
	public static ConsigneeInfo buildConsignee(ItemProvince province,
			ItemCity city, String district) {
		ConsigneeInfo consigneeInfo = null;
		SIList<ItemProvince> regions = (SIList<ItemProvince>) ObjectStore.open(AppConstants.regionKey)
				.load();
		if (!ToastUtils.isEmpty2(regions)) {
			consigneeInfo = new ConsigneeInfo();
			for (ItemProvince pro : regions.getList()) {
				// Each stored name needs at least two comma fields, since the second one is
				// compared with the name given.
				String key = CommonUtils.splitComma(pro.getN())[1];
				if (key.equals(province.getN())) {
					consigneeInfo.setProvince(pro);
					break;
				}
			}
			// An unknown province, or one with no cities, returns the info filled so far.
			if (consigneeInfo.getProvince() == null
					|| ToastUtils.isEmpty2(consigneeInfo.getProvince().getL())) {
				return consigneeInfo;
			}
			for (ItemCity it : consigneeInfo.getProvince().getL()) {
				String key = CommonUtils.splitComma(it.getN())[1];
				if (key.equals(city.getN())) {
					consigneeInfo.setCity(it);
					break;
				}
			}
			if (consigneeInfo.getCity() == null
					|| ToastUtils.isEmpty2(consigneeInfo.getCity().getL())) {
				return consigneeInfo;
			}
			for (String dis : consigneeInfo.getCity().getL()) {
				String key = CommonUtils.splitComma(dis)[1];
				if (key.equals(district)) {
					consigneeInfo.setDistrict(dis);
					break;
				}
			}
			return consigneeInfo;
		}
		return consigneeInfo;
	}

	public static void showConfirmDialog(Activity context, String tip, String ok, String cancel,
			OkCancelDialog.OkCancelListener listener) {
		OkCancelDialog okCancel = new OkCancelDialog(context);
		okCancel.setupDialog(listener, tip, ok, cancel);
		okCancel.show();
	}

	/**
	 * With a null callback both buttons only dismiss; with a callback, the dialog is passed on and
	 * stays open until the callback dismisses it.
	 */
	public static void showOptionDialog(Activity context, String tip, final DialogCallback callback) {
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setupDialog(new ConfirmDialog.ConfirmListener() {

			@Override
			public void onConfirm() {
				if (callback != null) {
					callback.onConfirm(dialog);
				} else {
					dialog.dismiss();
				}
			}

			@Override
			public void onCancel() {
				if (callback != null) {
					callback.onCancel(dialog);
				} else {
					dialog.dismiss();
				}
			}
		}, tip);
		dialog.show();
	}

	public interface DialogCallback {
		public void onConfirm(ConfirmDialog dialog);

		public void onCancel(ConfirmDialog dialog);
	}
}
