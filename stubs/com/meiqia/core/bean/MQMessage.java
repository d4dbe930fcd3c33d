package com.meiqia.core.bean;

/**
 * Stand-in for the Meiqia SDK's message: one from an agent to one client.
 */
public class MQMessage {
	private final String id;
	private final String clientId;

	public MQMessage(String id, String clientId) {
		this.id = id;
		this.clientId = clientId;
	}

	public String getId() {
		return id;
	}

	public String getClientId() {
		return clientId;
	}
}
