/*
 * Declares an SIBean subtype with no fields beyond its serialVersionUID.
 */
package com.pelvitec.taoai.model.version2;

import com.pelvitec.i.model.SIBean;

/**
 * 搜索分类项
 */
public class ItemSearch2 extends SIBean {

	private static final long serialVersionUID = -1296713223219570675L;


}
