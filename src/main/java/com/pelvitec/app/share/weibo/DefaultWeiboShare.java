/*
 * Adds nothing to SinaWeiboShare and only passes the context to its constructor.
 */
package com.pelvitec.app.share.weibo;

import android.content.Context;

import com.pelvitec.app.share.sina.SinaWeiboShare;

public class DefaultWeiboShare extends SinaWeiboShare {

	public DefaultWeiboShare(Context context) {
		super(context);
	}

}
