package com.meiqia.core;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnGetMessageListCallback;

/**
 * Stand-in for the Meiqia SDK's client: the customer-service server is not rebuilt. An agent's
 * message comes in through {@link #receiveAgentMessage}, which stores it unread and announces it
 * as the SDK does.
 */
public class MQManager {
	private static MQManager sInstance;
	private final Context mContext;
	private boolean mServiceOpen;

	private MQManager(Context context) {
		mContext = context;
	}

	public static synchronized MQManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MQManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public void openMeiqiaService() {
		mServiceOpen = true;
	}

	public void closeMeiqiaService() {
		mServiceOpen = false;
	}

	public void getUnreadMessages(String clientId, OnGetMessageListCallback callback) {
		if (!mServiceOpen) {
			callback.onFailure(-1, "service closed");
			return;
		}
		callback.onSuccess(MQMessageManager.getInstance(mContext).unread(clientId));
	}

	/**
	 * The stand-in's own member: an agent sends a message to a client.
	 *
	 * @return the message id
	 */
	public String receiveAgentMessage(String clientId) {
		MQMessage message = MQMessageManager.getInstance(mContext).add(clientId);
		Intent intent = new Intent("new_msg_received_action");
		intent.putExtra("msgId", message.getId());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		return message.getId();
	}
}
