package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's listener: it hears how a login or share that went to the QQ app
 * ended.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
