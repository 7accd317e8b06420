// Stand-in for the Umeng update library, which no registry serves: a newer version found by an update check.
package com.umeng.update;

public class UpdateResponse {
	public String version;
}
