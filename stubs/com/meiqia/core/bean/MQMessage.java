package com.meiqia.core.bean;

/**
 * Stand-in for the Meiqia SDK's message: an agent's text to one client.
 */
public class MQMessage {
	private final String id;
	private final String clientId;
	private final String content;

	public MQMessage(String id, String clientId, String content) {
		this.id = id;
		this.clientId = clientId;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getClientId() {
		return clientId;
	}

	public String getContent() {
		return content;
	}
}
