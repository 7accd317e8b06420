/*
 * QQ third-party platform type; inherits everything from SIThirdPlatform and adds only a
 * serialVersionUID.
 */
package com.pelvitec.taoai.model.version2;

import com.pelvitec.i.model.SIThirdPlatform;

/**
 * QQ平台
 * 
 */
public class QqPlatform extends SIThirdPlatform {

	private static final long serialVersionUID = 7982599383676794742L;

}
