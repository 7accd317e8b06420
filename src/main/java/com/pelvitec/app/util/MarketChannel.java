/*
 * Maps channel names to integer ids in a static table that the constructor fills and getInstance
 * creates lazily; callers may add entries, and unknown names resolve to a fixed default.
 */
package com.pelvitec.app.util;

import java.util.HashMap;
import java.util.Map;

public class MarketChannel
{
	public static Map<String, Integer> channelIds = new HashMap<String, Integer>();
	
	// the channel table is filled when an instance is created
	public MarketChannel()
	{
		channelIds.put("MarketBaiDu", 2);
		channelIds.put("Market360", 3);
		channelIds.put("MarketAndroid", 4);
		channelIds.put("MarketHuaWei", 5);
		channelIds.put("MarketWandoujia", 6);
		channelIds.put("MarketYingYongBao", 7);
		channelIds.put("Market91", 8);
		channelIds.put("MarketXiaoMi", 10);
	}
	
	private static MarketChannel instance;
	
	public static MarketChannel getInstance()
	{
		if (instance == null)
		{
			instance = new MarketChannel();
		}
		return instance;
	}
	
	public int getChannelId(String channel)
	{
		// Unknown or null names fall back to the id stored under "MarketYingYongBao", which is 7
		// unless putChannel replaced it.
		if (!channelIds.containsKey(channel))
		{
			channel = "MarketYingYongBao";
		}
		return channelIds.get(channel);
	}
	
	public void putChannel(String channelName, int channelId)
	{
		channelIds.put(channelName, channelId);
	}
}
