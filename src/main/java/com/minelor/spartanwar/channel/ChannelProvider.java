package com.minelor.spartanwar.channel;

import com.minelor.spartanwar.utils.system.Channel;
import com.minelor.spartanwar.utils.system.DeviceInfo;

/**
 * The distribution channel of this build: the one DeviceInfo reports.
 */
public final class ChannelProvider {
	public static Channel getChannel() {
		return DeviceInfo.getChannel();
	}
}
