/*
 * Connects the game's login, share and pay requests to the QQ SDK. login and the share paths queue
 * Tencent calls on the Cocos2d-x GL thread, with this object as the IUiListener. The SDK then
 * calls onComplete, onCancel or onError, which pick the login, share or pay result by whatType and
 * report it through HSMgr with mCallback. Both fields hold only the latest request, so the order
 * of calls decides which callback gets a result. pay never calls the SDK; non-IAP orders only open
 * a URL in WebViewActivity.
 */
package com.lorvator.hmyl.third;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.velverix.plat.HSMgr;
import com.velverix.plat.Model;
import com.velverix.plat.PlatModel;
import com.velverix.plat.utils.Utils;
import com.lorvator.hmyl.R;
import com.lorvator.hmyl.WebViewActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class QQModel extends PlatModel implements IUiListener {

	/**
	 * Set from model.platData in initModel; the share paths reuse it to create the Tencent
	 * instance when that is still null.
	 */
	private String qqAppId = "";
	public static final int W_TYPE_LOGIN = 1;
	public static final int W_TYPE_SHARE = 2;
	public static final int W_TYPE_PAY = 3;
	/**
	 * Chooses which HSMgr result method the listener callbacks use. login, show and pay set it
	 * before they start work.
	 */
	private int whatType = W_TYPE_LOGIN;

	/**
	 * Created in initModel. login does nothing at all, and reports nothing, while this is null;
	 * the share paths create it on demand.
	 */
	private Tencent mTencent;
	/**
	 * Values of the target field in share JSON; WxModel uses 3 and 4 for its own targets.
	 */
	public static final int ShareType_QQ = 1; // 分享给QQ好友
	public static final int ShareType_QQ_ZONE = 2; // 分享给QQ空间好友

	@Override
	public void initModel(Model model) {
		super.initModel(model);
		qqAppId = model.platData;
		Log.e("QQModel", "qqAppId = " + qqAppId);
		mTencent = Tencent.createInstance(qqAppId, HSMgr.getCtx());
	}

	/**
	 * Expects JSON such as {"payway":"wx","data":"{\"url\":...}"}, where data is itself a JSON
	 * string that is parsed a second time. A payway of iap is rejected at once. A missing key or
	 * malformed inner JSON lands in the catch and is reported as a format failure. A good parse
	 * reports nothing and only opens the page.
	 */
	@Override
	public void pay(String data, int Callback) {
		whatType = W_TYPE_PAY;
		mCallback = Callback;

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

	/**
	 * Same as AppActivity.openWebView: skipped for an empty URL or a missing context.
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
	public void login(String params, int Callback) {
		if (mTencent != null) {
			whatType = W_TYPE_LOGIN;
			mCallback = Callback;
			// Login starts whenever SSO is supported, so an existing session is refreshed.
			if (mTencent.isSupportSSOLogin(HSMgr.getCtx())) {
				// HSMgr's context must be a Cocos2dxActivity or this cast throws. The login call
				// is queued on the GL thread, not run here.
				Cocos2dxActivity ctx = (Cocos2dxActivity) HSMgr.getCtx();
				ctx.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						mTencent.login(HSMgr.getCtx(), "all",
								QQModel.this);
					}
				});
			} else {
				// Reported at once with the passed callback; the SDK is not touched.
				HSMgr.getInstance().onLoginResult(Result_Fail, mPlatID,
						Callback, "", "登录失败");
			}
		}
	}

	// Forwards the QQ SDK's login and share request codes to Tencent
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11101 || requestCode == 10102
				|| requestCode == 10103 || requestCode == 10104
				|| requestCode == 11103 || requestCode == 11104) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					this);
		}
	}

	/**
	 * Expects shareImg and target fields. A shareImg of 1 selects an image share; any other number
	 * selects a link share. A missing or non-numeric field is reported as a parameter error
	 * through the passed callback.
	 */
	@Override
	public void show(String data, int Callback) {
		mCallback = Callback;
		whatType = W_TYPE_SHARE;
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
	 * Builds a req_type 1 bundle from title, des and targetUrl, plus the app_name string. Target 1
	 * sends it with shareToQQ. Target 2 sends it with shareToQzone and adds, as the only image, a
	 * 120x120 copy of the launcher icon saved through Utils.save2File. Any other target reports a
	 * share failure. A missing field throws JSONException, which show catches.
	 */
	private void shareUrl(JSONObject data) throws JSONException {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(qqAppId, HSMgr.getCtx());
		}

		final int share_target = data.getInt("target");
		String appName = HSMgr.getCtx().getResources()
				.getString(R.string.app_name);

		final Cocos2dxActivity ctx = (Cocos2dxActivity) HSMgr.getCtx();

		if (ShareType_QQ == share_target) {
			final Bundle bundle = new Bundle();
			bundle.putInt("req_type", 1);
			bundle.putString("title", data.getString("title"));
			bundle.putString("summary",
					data.getString("des"));
			bundle.putString("targetUrl",
					data.getString("targetUrl"));
			bundle.putString("appName", appName);
			
			ctx.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					mTencent.shareToQQ(ctx, bundle,QQModel.this);
				}
			});
		} else if (ShareType_QQ_ZONE == share_target) {
			final Bundle bundle = new Bundle();
			ArrayList<String> imageArr = new ArrayList<String>();
			// The icon is decoded, scaled and saved on the calling thread; only the SDK call is
			// deferred to the GL thread.
			Bitmap bmp = BitmapFactory.decodeResource(HSMgr.getCtx().getResources(),R.mipmap.ic_launcher);
			Bitmap thumBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
			String thumPath = Utils.save2File(thumBmp, "hsicon");
			imageArr.add(0,thumPath);
			
			bundle.putInt("req_type", 1);
			bundle.putString("title",
					data.getString("title"));// 标题
			bundle.putString("summary",
					data.getString("des"));// 摘要
			bundle.putString("targetUrl",
					data.getString("targetUrl"));// 内容地址
			bundle.putString("appName", appName);// 应用名称
			bundle.putStringArrayList("imageUrl",
					imageArr);
			
			Bundle map = new Bundle();
		    map.putString("hulian_extra_scene", "Test");
		    map.putString("hulian_call_back","callback");
		    bundle.putBundle("extMap", map);
			ctx.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					mTencent.shareToQzone(ctx, bundle,QQModel.this);
				}
			});

		} else {
			HSMgr.getInstance().onShareResult(Result_Fail,
					mPlatID, mCallback, "", "分享平台有误");
		}
	}

	/**
	 * Decodes the file named by img and saves it again through Utils.save2File as
	 * CaptureScreenHSGM. An empty returned path is reported as a failure before target is read.
	 * The saved path goes into a req_type 5 bundle under imageLocalUrl. Both targets call
	 * shareToQQ; target 2 differs only by cflag 1, added inside its queued runnable. Any other
	 * target reports a failure.
	 */
	private void shareImage(JSONObject data) throws JSONException {
		String imagePath = data.getString("img");
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		String imgName = "CaptureScreenHSGM";
		imagePath = Utils.save2File(bitmap, imgName);
		if ("".equals(imagePath)) {
			Log.e("HSDebug", "图片保存失败！");
			HSMgr.getInstance().onShareResult(Result_Fail,
					mPlatID, mCallback, "", "分享失败");
		} else {
			Log.e("HSDebug", "图片保存成功！---" + imagePath);

			final Bundle bundle = new Bundle();
			bundle.putInt("req_type", 5);
			bundle.putString("imageLocalUrl", imagePath);
			bundle.putString("appName", "花色牛牛");
			if (mTencent == null) {
				mTencent = Tencent.createInstance(qqAppId, HSMgr.getCtx());
			}
			int share_target = data.getInt("target");

			Cocos2dxActivity ctx = (Cocos2dxActivity) HSMgr.getCtx();
			if (share_target == ShareType_QQ) {
				ctx.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						mTencent.shareToQQ(HSMgr.getCtx(), bundle,QQModel.this);
					}
				});
			} else if (share_target == ShareType_QQ_ZONE) {
				ctx.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						bundle.putInt("cflag", 1);
						mTencent.shareToQQ(HSMgr.getCtx(), bundle,QQModel.this);
					}
				});
			} else {
				HSMgr.getInstance().onShareResult(Result_Fail,
						mPlatID, mCallback, "", "分享失败");
			}
		}
	}

	/**
	 * Reports a cancel result, with empty data, on the path chosen by whatType.
	 */
	@Override
	public void onCancel() {
		if (whatType == W_TYPE_LOGIN) {
			HSMgr.getInstance().onLoginResult(Result_Cancel, mPlatID, mCallback, "",
					"登录取消");
		} else if (whatType == W_TYPE_SHARE) {
			HSMgr.getInstance().onShareResult(Result_Cancel, mPlatID,
					mCallback, "", "分享取消");
		} else if (whatType == W_TYPE_PAY) {
			HSMgr.getInstance().onPayResult(Result_Cancel, mPlatID,
					mCallback, "", "支付取消");
		}
	}

	/**
	 * For each of the three types, a null reply or a reply that is an empty JSONObject, for
	 * example {}, is a failure. Otherwise the reply's JSON text becomes the result data. The reply
	 * is cast to JSONObject, so a reply of any other type throws.
	 */
	@Override
	public void onComplete(Object reply) {
		if (whatType == W_TYPE_LOGIN) {
			if (reply == null) {
				HSMgr.getInstance().onLoginResult(Result_Fail, mPlatID,
						mCallback, "", "登录失败");
			} else {
				Log.e("QQModel", "QQModel = " + reply.toString());
				final JSONObject response = (JSONObject) reply;
				if (response == null || response.length() == 0) {
					HSMgr.getInstance().onLoginResult(Result_Fail,
							mPlatID, mCallback, "", "登录失败");
				} else {
					Log.e("QQModel", "mPlatID" + mPlatID + " mCallback = "
							+ mCallback);
					HSMgr.getInstance().onLoginResult(Result_Success, mPlatID,
							mCallback, response.toString(), "登录成功");
				}
			}
		} else if (whatType == W_TYPE_SHARE) {
			if (reply == null) {
				HSMgr.getInstance().onShareResult(Result_Fail,
						mPlatID, mCallback, "", "分享失败");
			} else {
				Log.e("QQModel", "QQModel = " + reply.toString());
				final JSONObject response = (JSONObject) reply;
				if (response == null || response.length() == 0) {
					HSMgr.getInstance().onShareResult(Result_Fail,
							mPlatID, mCallback, "", "分享失败");
				} else {
					Log.e("QQModel", "mPlatID" + mPlatID + " mCallback = "
							+ mCallback);
					HSMgr.getInstance().onShareResult(Result_Success, mPlatID,
							mCallback, response.toString(), "分享成功");
				}
			}
		} else if (whatType == W_TYPE_PAY) {
			if (reply == null) {
				HSMgr.getInstance().onPayResult(Result_Fail, mPlatID,
						mCallback, "", "支付失败");
			} else {
				Log.e("QQModel", "QQModel = " + reply.toString());
				final JSONObject orderJSON = (JSONObject) reply;
				if (orderJSON == null || orderJSON.length() == 0) {
					HSMgr.getInstance().onPayResult(Result_Fail,
							mPlatID, mCallback, "", "支付失败");
				} else {
					Log.e("QQModel", "mPlatID" + mPlatID + " mCallback = "
							+ mCallback);
					HSMgr.getInstance().onPayResult(Result_Success,
							mPlatID, mCallback, orderJSON.toString(), "支付成功");
				}
			}
		}
	}

	/**
	 * The UiError details are not passed on; each error becomes a plain failure for the current
	 * type.
	 */
	@Override
	public void onError(UiError error) {
		if (whatType == W_TYPE_LOGIN) {
			HSMgr.getInstance().onLoginResult(Result_Fail, mPlatID, mCallback, "",
					"登录失败");
		} else if (whatType == W_TYPE_SHARE) {
			HSMgr.getInstance().onShareResult(Result_Fail, mPlatID, mCallback, "",
					"分享失败");
		} else if (whatType == W_TYPE_PAY) {
			HSMgr.getInstance().onPayResult(Result_Fail, mPlatID, mCallback, "",
					"支付失败");
		}
	}
}
