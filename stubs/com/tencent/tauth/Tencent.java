package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's entry point: QQ sign-in is a service that is not rebuilt. Login and
 * shares start the QQ app for a result, and onActivityResultData turns its reply (the JSON in
 * the extra "key_response") into a call on the listener it is given.
 */
public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String KEY_RESPONSE = "key_response";
	public static final int REQUEST_LOGIN = 11101;
	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;

	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSupportSSOLogin(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		Bundle params = new Bundle();
		params.putString("scope", scope);
		return startQQ(activity, params, listener, REQUEST_LOGIN);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		startQQ(activity, params, listener, REQUEST_QQ_SHARE);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		startQQ(activity, params, listener, REQUEST_QZONE_SHARE);
	}

	private int startQQ(Activity activity, Bundle params, IUiListener listener, int requestCode) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
		if (intent == null) {
			listener.onError(new UiError(-1, "QQ is not installed", null));
			return -1;
		}
		intent.putExtras(params);
		intent.putExtra("appid", mAppId);
		activity.startActivityForResult(intent, requestCode);
		return 0;
	}

	/**
	 * The given listener hears the result.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener target) {
		if (resultCode == Activity.RESULT_CANCELED) {
			target.onCancel();
			return true;
		}
		String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
		if (resultCode != Activity.RESULT_OK || response == null) {
			target.onError(new UiError(resultCode, "QQ answered no result", null));
			return true;
		}
		try {
			JSONObject json = new JSONObject(response);
			target.onComplete(json);
		} catch (JSONException e) {
			target.onError(new UiError(-4, "QQ answered no JSON", response));
		}
		return true;
	}
}
