/*
 * Receives WeChat SDK replies for the model that HSMgr holds under WxModel.PLATID_WX. It maps the
 * SDK error code to a PlatModel result and passes login or share outcomes to HSMgr with that
 * model's platID and callback. If onCreate finds no model, or the SDK does not handle the
 * launching intent, the activity finishes at once. onReq and onResp both end by finishing.
 */
package com.lorvator.hmyl.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.velverix.plat.HSMgr;
import com.velverix.plat.Model;
import com.velverix.plat.PlatModel;
import com.lorvator.hmyl.third.WxModel;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands its login and share replies to this activity; they go to the callback WxModel
 * kept.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private Model wx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wx = HSMgr.getInstance().getModelByPlatID(WxModel.PLATID_WX);
		// wx.platData is passed where the SDK expects the app id. A false from handleIntent means
		// the intent held nothing for the SDK.
		if (wx == null || !WXAPIFactory.createWXAPI(this, wx.platData).handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any code other than OK or user cancel, such as a denied auth, stays Result_Fail.
		int result = PlatModel.Result_Fail;
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			result = PlatModel.Result_Success;
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			result = PlatModel.Result_Cancel;
		}
		if (resp instanceof SendAuth.Resp) {
			// The auth code is passed on only on success. Fail and cancel send an empty string.
			String code = result == PlatModel.Result_Success ? ((SendAuth.Resp) resp).code : "";
			HSMgr.getInstance().onLoginResult(result, wx.platID, wx.callback, code, resp.errStr);
		} else if (resp instanceof SendMessageToWX.Resp) {
			HSMgr.getInstance().onShareResult(result, wx.platID, wx.callback, "", resp.errStr);
		}
		finish();
	}
}
