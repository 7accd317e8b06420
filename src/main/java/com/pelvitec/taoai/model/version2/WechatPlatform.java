/*
 * WeChat third-party platform type; inherits everything from SIThirdPlatform and adds just a
 * serialVersionUID.
 */
package com.pelvitec.taoai.model.version2;

import com.pelvitec.i.model.SIThirdPlatform;

/**
 * 微信平台
 * 
 */
public class WechatPlatform extends SIThirdPlatform {

	private static final long serialVersionUID = -4691150781129441498L;

}
