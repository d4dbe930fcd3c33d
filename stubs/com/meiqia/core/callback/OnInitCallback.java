package com.meiqia.core.callback;

/**
 * Stand-in for the Meiqia SDK's callback that hears how its start went.
 */
public interface OnInitCallback {
	void onSuccess(String clientId);

	void onFailure(int code, String message);
}
