/*
 * Drives the personal-info screens as real activities under Robolectric. It covers editing the
 * nickname and sex, picking an avatar through the album picker and the crop intent, changing a
 * password, and binding a phone to an account that signed in through a third-party platform.
 * Robolectric does not launch started activities. So wherever one screen starts another for a
 * result, the test builds that activity itself and hands its result back with receiveResult. Each
 * change is then checked where it applies: on the screen, in CurrentUser.user and in the user
 * loaded through UserPrefs. MediaStoreProvider is registered under the media authority so that the
 * album picker reads the pictures that picture() inserts.
 */
package com.pelvitec.taoai.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.pelvitec.i.activity.SISelectAlbumActivity;
import com.pelvitec.i.activity.SISelectAlbumImageActivity;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.BindPhoneActivity;
import com.pelvitec.taoai.activity.LoginActivity;
import com.pelvitec.taoai.activity.MainActivity;
import com.pelvitec.taoai.activity.ModifyNicknameActivity;
import com.pelvitec.taoai.activity.ModifyPasswordActivity;
import com.pelvitec.taoai.activity.PersonalInfoActivity;
import com.pelvitec.taoai.activity.ZoomPictureActivity;
import com.pelvitec.taoai.store.UserPrefs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

/** J14 to J16: the profile (nickname, sex, avatar), changing the password and binding a phone. */
public class ProfileTest extends AccountTestCase {

	@Test
	public void nicknameAndSexAreSavedAndMeShowsTheNewName() throws Exception {
		// Seed account 13800000001 starts with this nickname and female sex, which the steps below
		// change.
		MainActivity main = me("13800000001");
		main.findViewById(R.id.hm_name).performClick();
		PersonalInfoActivity info = openFrom(main, PersonalInfoActivity.class);
		assertEquals("小美", text(info, R.id.api_nick));
		assertEquals("女", text(info, R.id.api_sex));

		info.findViewById(R.id.api_nick_layout).performClick();
		Intent toNick = started(info, ModifyNicknameActivity.class);
		ModifyNicknameActivity nick = open(ModifyNicknameActivity.class, toNick);
		// The first tap has an empty field, so the screen must only toast and stay open.
		tapRight(nick);
		assertEquals("请填写昵称！", toast());
		type(nick, R.id.amn_nickname, "美美");
		tapRight(nick);
		assertTrue(nick.isFinishing());
		// Hands the nickname screen's result back to the info screen as the system would on
		// finish; without this the info screen never learns the new name.
		shadowOf(info).receiveResult(toNick, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		// The save completes asynchronously, so the test polls CurrentUser.user rather than
		// checking at once.
		waitUntil(() -> "美美".equals(CurrentUser.user.getUserName()));
		assertEquals("美美", text(info, R.id.api_nick));
		// The Me screen's label is checked only after queued main-thread work has run.
		ShadowLooper.idleMainLooper();
		assertEquals("美美", text(main, R.id.hm_name));

		info.findViewById(R.id.api_sex_layout).performClick();
		// Advances the main looper 300 ms so the sex popup has been added to the window manager
		// before popupView searches it.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		popupView(info, R.id.pwss_man_selector).performClick();
		waitUntil(() -> CurrentUser.user.getSex() == 1);
		assertEquals("男", text(info, R.id.api_sex));
		// Both fields are read back from storage, so the sex change must keep the nickname saved
		// earlier.
		assertEquals(1, UserPrefs.getInstance().loadUser(info).getSex());
		assertEquals("美美", UserPrefs.getInstance().loadUser(info).getUserName());
	}

	@Test
	public void avatarPickedFromAnAlbumIsCroppedAndSentAsTheAvatarPart() throws Exception {
		// Registered per test, so each test starts with an empty media store.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// Two pictures in two buckets: the grid first shows both, then only the one in the album
		// chosen below.
		File shot = picture("1", "Camera", "shot.jpg", "camera picture");
		picture("2", "Screenshots", "screen.jpg", "screenshot");
		loginToast("13800000001", "123456");
		PersonalInfoActivity info = open(PersonalInfoActivity.class, null);

		info.findViewById(R.id.api_head_layout).performClick();
		// The intent is kept so the grid's result can be routed back to the info screen later.
		Intent toGrid = shadowOf(info).getNextStartedActivityForResult().intent;
		SISelectAlbumImageActivity grid = open(SISelectAlbumImageActivity.class, toGrid);
		assertEquals(2, adapterView(grid, "AlbumPicFragment").getCount());
		grid.findViewById(R.id.ab_header_left).performClick();
		Intent toAlbums = started(grid, SISelectAlbumActivity.class);
		SISelectAlbumActivity albums = open(SISelectAlbumActivity.class, toAlbums);
		AdapterView<?> albumList = adapterView(albums, "AlbumFragment");
		// Looks the album up by its name rather than a fixed position, so the order of the album
		// list does not matter.
		int camera = shadowOf(albumList).findIndexOfItemContainingText("Camera");
		shadowOf(albumList).performItemClick(camera);
		assertTrue(albums.isFinishing());

		// With RESULT_OK, the grid takes the chosen album: its header shows the bucket name and it
		// lists just that bucket's picture.
		shadowOf(grid).receiveResult(toAlbums, Activity.RESULT_OK, shadowOf(albums).getResultIntent());
		assertEquals("Camera", text(grid, R.id.ab_header_center_text));
		AdapterView<?> pictures = adapterView(grid, "AlbumPicFragment");
		assertEquals(1, pictures.getCount());
		shadowOf(pictures).performItemClick(0);
		// The grid's result after the tap leads the info screen to start the crop request checked
		// next.
		shadowOf(info).receiveResult(toGrid, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

		// The system's crop screen writes its result where it was asked to: here the picked picture as it is.
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(shot), crop.getData());
		assertEquals(1, crop.getIntExtra("aspectX", 0));
		// Robolectric has no crop screen, so the test writes the output file itself. Files.copy
		// without REPLACE_EXISTING throws if that path already exists.
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		Files.copy(shot.toPath(), out.toPath());
		// No result intent is passed, so the screen has to read the cropped picture from the
		// output file it named.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

		// The avatar URL changes to a server path containing /avatar/ once the upload has gone
		// through.
		waitUntil(() -> CurrentUser.user.getAvatarUrl().contains("/avatar/"));
		assertEquals(CurrentUser.user.getAvatarUrl(), UserPrefs.getInstance().loadUser(info).getAvatarUrl());
		InputStream uploaded = new URL(CurrentUser.user.getAvatarUrl()).openStream();
		// The downloaded bytes equal the Camera picture's content rather than the screenshot's, so
		// the copied crop output was what got uploaded.
		assertArrayEquals("camera picture".getBytes("UTF-8"), read(uploaded));
		info.findViewById(R.id.api_head).performClick();
		Intent zoom = started(info, ZoomPictureActivity.class);
		assertEquals(CurrentUser.user.getAvatarUrl(), zoom.getStringArrayListExtra("pics").get(0));
	}

	@Test
	public void aPhoneWithNoPicturesOpensAnEmptyGrid() throws Exception {
		// No picture is inserted, so every image query answers an empty cursor.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		loginToast("13800000001", "123456");
		PersonalInfoActivity info = open(PersonalInfoActivity.class, null);
		info.findViewById(R.id.api_head_layout).performClick();
		Intent toGrid = shadowOf(info).getNextStartedActivityForResult().intent;
		SISelectAlbumImageActivity grid = open(SISelectAlbumImageActivity.class, toGrid);
		assertEquals(0, adapterView(grid, "AlbumPicFragment").getCount());
	}

	@Test
	public void phoneAccountChangesItsPasswordAndTheNewOneLogsIn() throws Exception {
		loginToast("13800000002", "123456");
		PersonalInfoActivity info = open(PersonalInfoActivity.class, null);
		assertEquals("修改密码", text(info, R.id.api_modify_pass));
		info.findViewById(R.id.api_modify_pass).performClick();
		ModifyPasswordActivity modify = openFrom(info, ModifyPasswordActivity.class);
		type(modify, R.id.amp_original_password, "123456");
		type(modify, R.id.amp_new_password, "s3cret");
		type(modify, R.id.amp_ensure_password, "s3cret");
		tapRight(modify);
		waitFinished(modify);
		assertEquals("修改成功", toast());
		// After the change, the old password must be rejected and the new one accepted.
		assertEquals("密码错误", loginToast("13800000002", "123456"));
		assertEquals("登陆成功", loginToast("13800000002", "s3cret"));
	}

	@Test
	public void passwordChangeChecksEachFieldTheRepeatAndTheOldPassword() throws Exception {
		loginToast("13800000002", "123456");
		ModifyPasswordActivity modify = open(ModifyPasswordActivity.class, null);
		String[] toasts = {"请填写原始密码！", "请填写新密码！", "请再输入一次密码！", "两次输入的密码不一致！"};
		int[] fields = {R.id.amp_original_password, R.id.amp_new_password, R.id.amp_ensure_password};
		// Each pass taps with one more field filled. i=0 finds nothing, then types the original;
		// i=1 lacks the new password; i=2 lacks the repeat, then types "other"; i=3 reports the
		// mismatch and types nothing, since 3 equals fields.length.
		for (int i = 0; i < toasts.length; i++) {
			tapRight(modify);
			assertEquals(toasts[i], toast());
			if (i < fields.length) {
				type(modify, fields[i], i == 2 ? "other" : "s3cret");
			}
		}
		// Now every field is valid locally, but "s3cret" is not this account's password (it logged
		// in with 123456), so the server refuses and the screen stays open.
		type(modify, R.id.amp_ensure_password, "s3cret");
		tapRight(modify);
		waitToast("密码错误");
		assertFalse(modify.isFinishing());
	}

	@Test
	public void thirdPartyAccountBindsAPhoneAndBecomesAPhoneAccount() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.al_qq).performClick();
		// Completes the platform's authorization by hand so the login screen receives a
		// third-party account.
		ShareSDK.getPlatform(login, QQ.NAME).completeAuthorize("qq-5", "小Q", "f", "http://q.qlogo.cn/5/40");
		waitFinished(login);
		PersonalInfoActivity info = open(PersonalInfoActivity.class, null);
		// A third-party account is offered phone binding in the slot where phone accounts see the
		// password change.
		assertEquals("绑定手机", text(info, R.id.api_modify_pass));
		info.findViewById(R.id.api_modify_pass).performClick();
		Intent toBind = started(info, BindPhoneActivity.class);
		BindPhoneActivity bind = open(BindPhoneActivity.class, toBind);

		type(bind, R.id.abp_phone, "13800000001");
		// 13800000001 already belongs to the seed account, so asking for a code is refused.
		bind.findViewById(R.id.abp_get_code).performClick();
		waitToast("该手机号已注册");
		type(bind, R.id.abp_code, askCode(bind, R.id.abp_phone, R.id.abp_get_code, "13900000005"));
		type(bind, R.id.abp_password, "bound1");
		tapRight(bind);
		waitFinished(bind);

		// After binding, the account is stored as platform 0 with the new mobile, and it can log
		// in with the bound phone and password.
		shadowOf(info).receiveResult(toBind, shadowOf(bind).getResultCode(), null);
		assertEquals("修改密码", text(info, R.id.api_modify_pass));
		assertEquals(0, UserPrefs.getInstance().loadUser(info).getPlatform());
		assertEquals("13900000005", UserPrefs.getInstance().loadUser(info).getMobile());
		assertEquals("登陆成功", loginToast("13900000005", "bound1"));
	}


	/**
	 * Popup windows are not in the activity's view tree, so this searches each root view the
	 * shadow window manager holds and returns the first match.
	 */
	private static View popupView(Activity activity, int id) {
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			View view = root.findViewById(id);
			if (view != null) {
				return view;
			}
		}
		throw new AssertionError("no popup shows the view");
	}

	/**
	 * Finds the fragment by its tag and uses its first child when that child is an AdapterView;
	 * otherwise it looks up fal_listView inside it.
	 */
	private static AdapterView<?> adapterView(Activity activity, String fragment) {
		android.view.ViewGroup view = (android.view.ViewGroup) ((android.support.v4.app.FragmentActivity) activity)
				.getSupportFragmentManager().findFragmentByTag(fragment).getView();
		return view.getChildAt(0) instanceof AdapterView ? (AdapterView<?>) view.getChildAt(0)
				: (AdapterView<?>) view.findViewById(R.id.fal_listView);
	}

	private static File picture(String id, String bucket, String name, String content)
			throws Exception {
		// Files go under the app's files directory as bucket/name, and the returned file lets the
		// test compare it with the crop request's data.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), bucket + "/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media._ID, id);
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		// The bucket id is the bucket name's hashCode, so pictures with the same bucket name share
		// an id.
		values.put(MediaStore.Images.Media.BUCKET_ID, bucket.hashCode());
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file;
	}


	/** The device's media store as the album picker reads it: the pictures inserted, answered to any image query. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Rows in insertion order, seen by every later query on this provider instance.
		 */
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The returned id is the row count (1 for the first insert), not the _ID given in the
			// values.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/**
		 * Selection, arguments and sort order are not applied. Any query on the external images
		 * URI sees every row; any other URI gets an empty cursor with the asked columns.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? rows
					: new ArrayList<ContentValues>()) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// A column missing from a row's values comes out as null.
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
