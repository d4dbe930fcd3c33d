/*
 * Robolectric tests of the third-party flows behind GNative. Web pay and plain pages open
 * WebViewActivity. WeChat login and share are answered through WXEntryActivity. QQ login and share
 * are answered by returning a fake result from the QQ package's activity. Unsupported targets and
 * bad JSON produce error answers. Each call names a Lua function number, and the test reads the
 * last answer sent to it.
 */
package com.lorvator.hmyl.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorvator.hmyl.AppTestCase;
import com.lorvator.hmyl.WebViewActivity;
import com.lorvator.hmyl.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.velverix.plat.GNative;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PlatformTest extends AppTestCase {

	/**
	 * Takes the next started activity, runs it as WebViewActivity and returns the URL its WebView
	 * loaded. It fails if the next start was anything else.
	 */
	private String loadedPage() {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		ViewGroup content = page.findViewById(android.R.id.content);
		// The WebView is the content's first child because WebViewActivity sets it as the content
		// view.
		WebView web = (WebView) content.getChildAt(0);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		return shadowOf(web).getLastLoadedUrl();
	}

	/**
	 * Writes a 200x200 PNG into app files and returns its path for image shares.
	 */
	private String image() throws Exception {
		File file = new File(activity.getFilesDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	@Test
	public void webPayOpensThePayPage() throws Exception {
		for (int platID = 0; platID <= 2; platID++) {
			// The pay data is itself a JSON string holding the url, hence the doubly escaped
			// quotes.
			GNative.thirdPay("{\"platid\":" + platID + ",\"payway\":\"wx\",\"data\":\"{\\\"url\\\":\\\"https://pay.example/" + platID + "\\\"}\"}", 10 + platID);
			assertEquals("https://pay.example/" + platID, loadedPage());

			GNative.thirdPay("{\"platid\":" + platID + ",\"payway\":\"iap\"}", 20 + platID);
			// iap gets result 2 on every platform.
			assertEquals(2, luaJson(20 + platID).getInt("result"));
			GNative.thirdPay("{\"platid\":" + platID + ",\"payway\":\"alipay\",\"data\":\"url\"}", 30 + platID);
			// alipay data that is not JSON gets exactly this message.
			assertEquals("数据格式不正确！", luaJson(30 + platID).getString("msg"));
		}
		// Web pay opened a page but never answered its function.
		assertNull(lua(10));
	}

	@Test
	public void openWebViewGoesThroughTheHost() {
		// An empty URL starts nothing.
		GNative.openWebView("");
		assertNull(shadowOf(activity).getNextStartedActivity());
		GNative.openWebView("https://example.com/news");
		assertEquals("https://example.com/news", loadedPage());
	}

	@Test
	public void weChatLoginAnswersThroughTheEntryActivity() throws Exception {
		GNative.thirdLogin("{\"platid\":1}", 11);
		// Function 11 already gets result 2 here. The entry activity's reply below becomes the
		// newest answer.
		assertEquals(2, luaJson(11).getInt("result"));

		// onResp is called directly with hand-made replies rather than through a launching intent.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp auth = new SendAuth.Resp();
		auth.errCode = BaseResp.ErrCode.ERR_OK;
		auth.code = "wx-code";
		entry.onResp(auth);
		JSONObject answer = luaJson(11);
		assertEquals(1, answer.getInt("result"));
		// The auth code from the reply becomes the login data.
		assertEquals("wx-code", answer.getString("data"));
		assertTrue(entry.isFinishing());

		SendMessageToWX.Resp share = new SendMessageToWX.Resp();
		share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		entry.onResp(share);
		// The share reply uses the callback kept from the login, so a cancelled share lands on 11
		// with result 3.
		assertEquals(3, luaJson(11).getInt("result"));
	}

	@Test
	public void weChatShareIsHandedToTheSdk() throws Exception {
		GNative.shareToTarget("{\"platid\":1,\"shareImg\":0,\"target\":3,\"targetUrl\":\"https://example.com/\",\"title\":\"t\",\"des\":\"d\"}", 12);
		GNative.shareToTarget("{\"platid\":1,\"shareImg\":1,\"target\":4,\"img\":\"" + image() + "\"}", 13);
		// Link and image shares to targets 3 and 4 send no answer at hand-off.
		assertNull(lua(12));
		assertNull(lua(13));
		GNative.shareToTarget("{\"platid\":1,\"shareImg\":0,\"target\":9,\"targetUrl\":\"https://example.com/\",\"title\":\"t\",\"des\":\"d\"}", 14);
		// Target 9 fails at once with result 2.
		assertEquals(2, luaJson(14).getInt("result"));
	}

	private IntentForResult qqRequest(int requestCode) {
		// lua(0) only drains the main looper so the posted QQ request has started. The request
		// code and the QQ package are then checked.
		lua(0);
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, request.requestCode);
		assertEquals("com.tencent.mobileqq", request.intent.getComponent().getPackageName());
		return request;
	}

	private void qqReplies(IntentForResult request, int resultCode, String json) {
		// Delivers the reply as if the QQ activity had finished, with the JSON under key_response.
		// A null json puts a null extra.
		shadowOf(activity).receiveResult(request.intent, resultCode, new Intent().putExtra("key_response", json));
	}

	@Test
	public void qqLoginAnswersWithTheAuthResult() throws Exception {
		GNative.thirdLogin("{\"platid\":2}", 21);
		// Before QQ is installed, login fails at once with result 2.
		assertEquals(2, luaJson(21).getInt("result"));
		install("com.tencent.mobileqq");

		GNative.thirdLogin("{\"platid\":2}", 22);
		// A cancelled reply maps to result 3.
		qqReplies(qqRequest(11101), Activity.RESULT_CANCELED, null);
		assertEquals(3, luaJson(22).getInt("result"));

		GNative.thirdLogin("{\"platid\":2}", 23);
		qqReplies(qqRequest(11101), Activity.RESULT_OK, "{\"openid\":\"o1\"}");
		JSONObject answer = luaJson(23);
		assertEquals(1, answer.getInt("result"));
		// The data is the reply JSON passed on as a string, so it is parsed again to read openid.
		assertEquals("o1", new JSONObject(answer.getString("data")).getString("openid"));

		// Logged in already: QQ is asked again, not refused.
		GNative.thirdLogin("{\"platid\":2}", 24);
		qqReplies(qqRequest(11101), Activity.RESULT_OK, "{\"openid\":\"o2\"}");
		assertEquals(1, luaJson(24).getInt("result"));
	}

	@Test
	public void qqShareSendsLinksAndImages() throws Exception {
		install("com.tencent.mobileqq");
		GNative.shareToTarget("{\"platid\":2,\"shareImg\":0,\"target\":2,\"targetUrl\":\"https://example.com/\",\"title\":\"t\",\"des\":\"d\"}", 31);
		IntentForResult zone = qqRequest(10104);
		// Even a link share to target 2 carries an image file that exists on disk.
		assertTrue(new File(zone.intent.getStringArrayListExtra("imageUrl").get(0)).isFile());
		qqReplies(zone, Activity.RESULT_OK, "{\"ret\":0}");
		assertEquals(1, luaJson(31).getInt("result"));

		GNative.shareToTarget("{\"platid\":2,\"shareImg\":1,\"target\":1,\"img\":\"" + image() + "\"}", 32);
		IntentForResult friend = qqRequest(10103);
		assertTrue(new File(friend.intent.getStringExtra("imageLocalUrl")).isFile());
		// RESULT_FIRST_USER is neither OK nor cancel and counts as failure, result 2.
		qqReplies(friend, Activity.RESULT_FIRST_USER, null);
		assertEquals(2, luaJson(32).getInt("result"));

		GNative.shareToTarget("{\"platid\":2,\"shareImg\":0,\"target\":9,\"targetUrl\":\"https://example.com/\",\"title\":\"t\",\"des\":\"d\"}", 33);
		assertEquals(2, luaJson(33).getInt("result"));
	}

	@Test
	public void badJsonAnswersParameterError() throws Exception {
		// Login, share and pay all answer malformed JSON with result 2 and the message 参数有误.
		GNative.thirdLogin("{", 41);
		GNative.shareToTarget("{", 42);
		GNative.thirdPay("{", 43);
		for (int function = 41; function <= 43; function++) {
			JSONObject answer = luaJson(function);
			assertEquals(2, answer.getInt("result"));
			assertEquals("参数有误", answer.getString("msg"));
		}
	}
}
