package com.meituan.android.walle;

import java.util.Map;

/**
 * Replacement for Walle's channel info: the channel and the other string pairs of the APK's
 * channel block.
 */
public class ChannelInfo {
	private final String channel;
	private final Map<String, String> extraInfo;

	public ChannelInfo(String channel, Map<String, String> extraInfo) {
		this.channel = channel;
		this.extraInfo = extraInfo;
	}

	public String getChannel() {
		return channel;
	}

	public Map<String, String> getExtraInfo() {
		return extraInfo;
	}
}
