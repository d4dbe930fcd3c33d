/*
 * Guest model. login succeeds at once, passing the device UUID from Utils.getUUID as the result
 * data, with no network step. pay follows QQModel.pay and WxModel.pay: IAP is refused, and other
 * payways open the order URL in WebViewActivity. show does nothing and reports no result.
 */
package com.lorvator.hmyl.third;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velverix.plat.HSMgr;
import com.velverix.plat.Model;
import com.velverix.plat.PlatModel;
import com.velverix.plat.utils.Utils;
import com.lorvator.hmyl.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class VistorModel extends PlatModel {

	public final static int PLATID_VISTOR = 0;

	@Override
	public void initModel(Model config) {
		super.initModel(config);
	}

	/**
	 * Same JSON shape and failure handling as QQModel.pay, but mCallback is never set; nothing is
	 * reported when the page opens.
	 */
	@Override
	public void pay(String data, int Callback) {
		try {
			JSONObject buyobj = new JSONObject(data);
			String buyway = buyobj.getString("payway");

			if (Constant.PAY_IAP.equals(buyway)) {
				HSMgr.getInstance().onPayResult(Result_Fail, mPlatID,
						Callback, "", "支付失败，暂不支持！");
			} else {
				String content = buyobj.getString("data");
				JSONObject dataobj = new JSONObject(content);
				String url = dataobj.getString("url");
				openWebView(url);
			}

		} catch (JSONException e) {
			HSMgr.getInstance().onPayResult(Result_Fail, mPlatID,
					Callback, "", "数据格式不正确！");
		}
	}
	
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

	/**
	 * The passed Callback goes straight to HSMgr, so a guest login always completes within this
	 * call.
	 */
	@Override
	public void login(String data, int Callback) {
		Log.e("VistorModel", "mPlatID" + mPlatID + " callback = "+ Callback);
		
		String deviceId = Utils.getUUID(HSMgr.getCtx());
		HSMgr.getInstance().onLoginResult(Result_Success, mPlatID,
				Callback, deviceId, "登录成功");
	}

	@Override
	public void show(String data, int Callback) {

	}
}
