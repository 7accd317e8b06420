/*
 * Holds the ID returned for a posted comment or reply, empty until filled.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;

/**
 * 发表评论/回复的结果
 */
public class CommentResult extends SIBean {

	private static final long serialVersionUID = -3683769873235222863L;

	private String id = "";

	public String getId() {
		return id;
	}
}
