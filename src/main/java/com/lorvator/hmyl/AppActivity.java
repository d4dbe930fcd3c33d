/*
 * Hosts the Cocos2d-x game activity. On creation it copies deep-link parameters from the launching
 * intent into Cocos2dxHelper string storage, then initializes HSMgr with a callback that opens
 * URLs in WebViewActivity. It also keeps the screen on and turns off multi-touch. Each lifecycle
 * method and each activity result is passed to HSMgr after the superclass call, so the platform
 * layer follows the activity's state.
 */
package com.lorvator.hmyl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.velverix.plat.HSMgr;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AppActivity extends Cocos2dxActivity {
	/**
	 * Set to the running activity in onCreate, right after the superclass call.
	 */
	static AppActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		// Runs on every creation, before HSMgr is initialized, so a launch through a matching link
		// stores its parameters first.
		savaSchemeParams(getIntent());

		HSMgr.getInstance().initPlatform(this, new HSMgr.CallBack() {
			@Override
			public void callback(Message msg) {
				// Only MSG_OPEN_WEBVIEW is handled; its obj must be the URL String, or the cast
				// throws.
				if (msg.what == HSMgr.MSG_OPEN_WEBVIEW) {
					AppActivity.openWebView((String) msg.obj);
				}
			}
		});
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getGLSurfaceView().setMultipleTouchEnabled(false);
	}

	/**
	 * Only an ACTION_VIEW intent whose URI has scheme hsgamepsz and host privateroom is stored.
	 * For example, a query of room=12&gameid=3 writes url_schemes_task=privateroom,
	 * url_schemes_room=12 and url_schemes_gameid=3. Any other intent leaves the three keys
	 * unchanged.
	 */
	private void savaSchemeParams(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				Uri data = intent.getData();
				String scheme = data.getScheme();
				if ("hsgamepsz".equals(scheme)) {
					String host = data.getHost();
					if ("privateroom".equals(host)) {
						String query = data.getQuery();
						String query1 = data.getQueryParameter("room");
						String query2 = data.getQueryParameter("gameid");
						Log.e("HSDebug", "scheme=" + scheme + "\nhost=" + host
								+ "\nquery=" + query + "\nquery1=" + query1
								+ "\nquery2=" + query2);
						Cocos2dxHelper.setStringForKey("url_schemes_task", host);
						Cocos2dxHelper.setStringForKey("url_schemes_room", query1);
						Cocos2dxHelper.setStringForKey("url_schemes_gameid", query2);
					}
				}

			}
		}
	}

	/**
	 * Starts WebViewActivity through HSMgr's context, passing the URL in the targetUrl extra.
	 * Nothing happens when the URL is empty or there is no context. QQModel, VistorModel and
	 * WxModel each carry an identical copy.
	 */
	static public void openWebView(String url) {
		if (!"".equals(url) && HSMgr.getCtx() != null) {
			Intent intent = new Intent();
			intent.setClass(HSMgr.getCtx(), WebViewActivity.class);

			Bundle bunld = new Bundle();
			bunld.putString("targetUrl", url);
			intent.putExtras(bunld);
			HSMgr.getCtx().startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		HSMgr.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		HSMgr.getInstance().onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		HSMgr.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		HSMgr.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HSMgr.getInstance().onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		HSMgr.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
