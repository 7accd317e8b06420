// Stand-in for the ShareSDK library, which no registry serves: authorize() and share() only record what they got; the listener hears back only when a test calls complete/cancel/fail.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private boolean valid;
	private int pendingAction;
	private ShareParams lastShare;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** True once a test has completed an authorize, until removeAccount. */
	public boolean isValid() {
		return valid;
	}

	public void removeAccount(boolean removeCookie) {
		valid = false;
		db.userId = null;
		db.userName = null;
		db.userGender = null;
		db.userIcon = null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		pendingAction = ACTION_AUTHORIZING;
	}

	public void share(ShareParams params) {
		lastShare = params;
		pendingAction = ACTION_SHARE;
	}

	/** For tests: ACTION_AUTHORIZING or ACTION_SHARE while one waits for an answer, else 0. */
	public int getPendingAction() {
		return pendingAction;
	}

	/** For tests: the params last given to share. */
	public ShareParams getLastShare() {
		return lastShare;
	}

	/** For tests: signs the given account in and answers the pending authorize with onComplete. */
	public void completeAuthorize(String userId, String userName, String userGender, String userIcon) {
		db.userId = userId;
		db.userName = userName;
		db.userGender = userGender;
		db.userIcon = userIcon;
		valid = true;
		pendingAction = 0;
		if (listener != null) {
			listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
		}
	}

	/** For tests: answers the pending share with onComplete. */
	public void completeShare() {
		pendingAction = 0;
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/** For tests: answers the pending action with onCancel. */
	public void cancel() {
		int action = pendingAction;
		pendingAction = 0;
		if (listener != null) {
			listener.onCancel(this, action);
		}
	}

	/** For tests: answers the pending action with onError. */
	public void fail(Throwable error) {
		int action = pendingAction;
		pendingAction = 0;
		if (listener != null) {
			listener.onError(this, action, error);
		}
	}

	/** What is to be shared; the values are kept by key for a test to read. */
	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public HashMap<String, Object> toMap() {
			return params;
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}
	}
}
