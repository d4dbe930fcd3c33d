/*
 * Connects login and share requests to the WeChat open SDK, through an IWXAPI created from the app
 * id in model.platData. Share JSON is decoded into a webpage or image message, tagged with a
 * timestamped transaction and a chat or timeline scene taken from target, and then sent. Success
 * is never reported from here. login and the share paths only send the request and keep mCallback,
 * and only early failures reach HSMgr. pay matches the other models: non-IAP orders open a URL in
 * WebViewActivity.
 */
package com.lorvator.hmyl.third;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.velverix.plat.HSMgr;
import com.velverix.plat.Model;
import com.velverix.plat.PlatModel;
import com.velverix.plat.utils.Utils;
import com.lorvator.hmyl.R;
import com.lorvator.hmyl.WebViewActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxModel extends PlatModel {

	public final static int PLATID_WX = 1;

	/**
	 * Scope list sent with each login request; openId and state are sent as the empty constants
	 * below.
	 */
	public static final String weichatAuthScope = "snsapi_message,snsapi_userinfo,snsapi_friend,snsapi_contact";
	public static final String weichatAuthOpenId = "";
	public static final String weichatAuthState = "";
	/**
	 * Share target values; QQModel uses 1 and 2.
	 */
	public static final int ShareType_Wechat = 3; // 分享给微信好友
	public static final int ShareType_Wechat_Circle = 4; // 分享给微信朋友圈好友
	/**
	 * Created in initModel. The share paths recreate it when it is null, while login uses it
	 * directly.
	 */
	private IWXAPI wechatApi = null;
	private String wechatAppId = "";

	@Override
	public void initModel(Model model) {
		super.initModel(model);
		wechatAppId = model.platData;
		wechatApi = WXAPIFactory.createWXAPI(HSMgr.getCtx(), wechatAppId);
	}

	/**
	 * Same JSON shape and outcomes as QQModel.pay, but mCallback is left unchanged.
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
	 * Sends a SendAuth request only when WeChat is installed; otherwise a failure is reported at
	 * once with the passed callback.
	 */
	@Override
	public void login(String params, int Callback) {
		mCallback = Callback;
		if (wechatApi.isWXAppInstalled()) {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = weichatAuthScope;
			req.openId = weichatAuthOpenId;
			req.state = weichatAuthState;
			wechatApi.sendReq(req);
		} else {
			HSMgr.getInstance().onLoginResult(Result_Fail, mPlatID,
					Callback, "", "分享失败");
		}
	}

	/**
	 * A shareImg of 1 selects an image share; any other number selects a webpage share. A missing
	 * or non-numeric shareImg or target is reported as a parameter error.
	 */
	@Override
	public void show(String data, int Callback) {
		mCallback = Callback;
		
		try {
			JSONObject shareContent = new JSONObject(data);
			int shareimg = shareContent.getInt("shareImg");

			if (shareimg == 1) {
				shareImage(shareContent);
			} else {
				shareUrl(shareContent);
			}

		} catch (JSONException e) {
			HSMgr.getInstance().onShareResult(Result_Fail, mPlatID, Callback,
					"", "分享参数有误");
		}
	}

	/**
	 * Appends the current milliseconds to the type. For example, webpage at 1234 ms gives
	 * webpage1234, and a null type gives only the number. Two calls with the same type in the same
	 * millisecond get the same tag.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	private void shareUrl(JSONObject data) throws JSONException {
		WXWebpageObject web = new WXWebpageObject();
		web.webpageUrl = data.getString("targetUrl");
		
		WXMediaMessage msg = new WXMediaMessage(web);
		msg.title = data.getString("title");
		msg.description = data.getString("des");
		// The thumbnail comes from the sdk_icon resource, scaled to 120x120 and converted by
		// Utils.bmpToByteArray.
		Bitmap bmp = BitmapFactory.decodeResource(HSMgr.getCtx().getResources(),R.mipmap.sdk_icon);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
		msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
				
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		
		// target is read only after the message is built, so a missing target still throws to
		// show's catch.
		int share_target = data.getInt("target");
		if(ShareType_Wechat == share_target){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else if (ShareType_Wechat_Circle == share_target) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			// An unknown target is reported as a share failure, and nothing is sent.
			HSMgr.getInstance().onShareResult(Result_Fail, mPlatID,mCallback, "", "分享失败");
			return;
		}
		if(wechatApi == null){
			wechatApi = WXAPIFactory.createWXAPI(HSMgr.getCtx(), wechatAppId);
		}
		wechatApi.sendReq(req);
	}

	/**
	 * A file that BitmapFactory cannot decode gives null and is reported as a bad image before any
	 * message is built.
	 */
	private void shareImage(JSONObject data) throws JSONException {

		Bitmap bmp = BitmapFactory.decodeFile(data.getString("img"));
		if(bmp == null){
			HSMgr.getInstance().onShareResult(Result_Fail, mPlatID,mCallback, "", "分享失败,图片格式不正确");
			return;
		}
		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// The 140x140 thumbnail must be scaled before bmp is recycled on the next line, because
		// scaling reads its pixels.
		Bitmap thumBmp = Bitmap.createScaledBitmap(bmp, 140,140, true); 
		bmp.recycle();
		msg.thumbData = Utils.bmpToByteArray(thumBmp, true); // 設置縮圖

		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		int share_target = data.getInt("target");
		if(ShareType_Wechat == share_target){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else if (ShareType_Wechat_Circle == share_target) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}  else {
			HSMgr.getInstance().onShareResult(Result_Fail, mPlatID,mCallback, "", "分享平台有误");
			return;
		}
		if(wechatApi == null){
			wechatApi = WXAPIFactory.createWXAPI(HSMgr.getCtx(), wechatAppId);
		}
		
		// Sends on the UI thread through HSMgr's context, whereas shareUrl calls sendReq on the
		// calling thread.
		HSMgr.getCtx().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				wechatApi.sendReq(req);
			}
		});
	}
}
