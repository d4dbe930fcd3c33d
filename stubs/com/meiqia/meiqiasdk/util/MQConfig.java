package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.meiqia.core.callback.OnInitCallback;

import java.util.UUID;

/**
 * Stand-in for the Meiqia SDK's start: any non-empty app key is taken and given a new client id.
 */
public class MQConfig {
	public static void init(Context context, String appKey, OnInitCallback callback) {
		if (TextUtils.isEmpty(appKey)) {
			callback.onFailure(-1, "app key is empty");
		} else {
			callback.onSuccess(UUID.randomUUID().toString());
		}
	}
}
