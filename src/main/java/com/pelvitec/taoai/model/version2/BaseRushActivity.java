package com.pelvitec.taoai.model.version2;

/**
 * 抢购
 * 
 */
public interface BaseRushActivity {

	/**
	 * 0暂无抢购 1商品下没有活动 2商品下有活动
	 */
	public int getType();
}
