/*
 * TOP home entry; a BaseHome subtype with only a fixed serialVersionUID.
 */
package com.pelvitec.taoai.model.version2;

import com.pelvitec.taoai.model.BaseHome;

/**
 * TOP
 * 
 */
public class Top extends BaseHome {

	private static final long serialVersionUID = -8360220815317286108L;

}
