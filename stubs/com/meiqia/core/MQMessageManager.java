/*
 * Keeps all messages for the process in one map, ids counting up from 1; unread returns every
 * message of a client.
 */
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.bean.MQMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Meiqia SDK's message store. Messages stay unread: the chat screen that would
 * read them is not rebuilt.
 */
public class MQMessageManager {
	private static MQMessageManager sInstance;
	private final Map<String, MQMessage> mMessages = new LinkedHashMap<String, MQMessage>();

	public static synchronized MQMessageManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MQMessageManager();
		}
		return sInstance;
	}

	public synchronized MQMessage getMQMessage(String msgId) {
		return mMessages.get(msgId);
	}

	synchronized MQMessage add(String clientId) {
		MQMessage message = new MQMessage(String.valueOf(mMessages.size() + 1), clientId);
		mMessages.put(message.getId(), message);
		return message;
	}

	synchronized List<MQMessage> unread(String clientId) {
		List<MQMessage> list = new ArrayList<MQMessage>();
		for (MQMessage message : mMessages.values()) {
			if (message.getClientId().equals(clientId)) {
				list.add(message);
			}
		}
		return list;
	}
}
