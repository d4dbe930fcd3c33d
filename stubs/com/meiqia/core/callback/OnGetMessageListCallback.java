package com.meiqia.core.callback;

import com.meiqia.core.bean.MQMessage;

import java.util.List;

/**
 * Stand-in for the Meiqia SDK's callback that hears a list of messages.
 */
public interface OnGetMessageListCallback {
	void onSuccess(List<MQMessage> list);

	void onFailure(int code, String message);
}
