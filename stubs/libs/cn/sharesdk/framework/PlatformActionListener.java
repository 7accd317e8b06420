// Stand-in for the ShareSDK library, which no registry serves: callbacks of a platform's authorize or share.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> data);

	void onError(Platform platform, int action, Throwable error);

	void onCancel(Platform platform, int action);
}
