/*
 * Extends Goods with an image and the rush activity the goods takes part in. It reports its kind
 * through BaseRushActivity's getType.
 */
package com.pelvitec.taoai.model.version2;

import com.pelvitec.taoai.model.Goods;

/**
 * 首页换位抢购商品
 * 
 */
public class RushGoods extends Goods implements BaseRushActivity {

	private static final long serialVersionUID = 3989033166203941181L;

	private String image = "";// 商品图片
	private RushActivity activity = null;// 商品所参加的活动，无返回时表示商品暂无抢购

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public RushActivity getActivity() {
		return activity;
	}

	public void setActivity(RushActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getType() {
		// Always returns 1, whatever the activity field holds, null included.
		return 1;
	}

}
