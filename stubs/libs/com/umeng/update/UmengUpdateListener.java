// Stand-in for the Umeng update library, which no registry serves: told the outcome of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse response);
}
