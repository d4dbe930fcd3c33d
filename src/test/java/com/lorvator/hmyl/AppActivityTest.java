/*
 * Robolectric tests of AppActivity as AppTestCase starts it. They cover the window and GL view
 * setup, which platform models exist, how VIEW intents store room links, and that a repeated
 * thirdPartyConfig does not duplicate modules. Answers are read back by the Lua function number
 * given to GNative.
 */
package com.lorvator.hmyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.WindowManager;

import com.velverix.plat.GNative;
import com.velverix.plat.HSMgr;
import com.velverix.plat.utils.Utils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class AppActivityTest extends AppTestCase {

	@Test
	public void startSetsUpTheScreenCustomerServiceAndModules() throws Exception {
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertFalse((Boolean) ReflectionHelpers.getField(activity.getGLSurfaceView(), "mMultipleTouchEnabled"));
		// Ids 0 to 2 must each have a model after startup. PlatformTest drives WeChat through id 1
		// and QQ through id 2.
		for (int platID = 0; platID <= 2; platID++) {
			assertNotNull(HSMgr.getInstance().getModelByPlatID(platID));
		}
		GNative.initFunc(5);
		GNative.getUnreadMessagesMQ("nobody");
		// initFunc(5) routes the unread-message reply to function 5. An unknown user gets count 0.
		assertEquals(0, new JSONObject(lua(5)).getInt("count"));

		GNative.thirdLogin("{\"platid\":0}", 7);
		JSONObject answer = luaJson(7);
		assertEquals(1, answer.getInt("result"));
		assertEquals(0, answer.getInt("plat"));
		// Platform 0 login succeeds at once with result 1 and sends the device UUID as its data.
		assertEquals(Utils.getUUID(activity), answer.getString("data"));
	}

	@Test
	public void roomInviteLinkIsKeptForTheGame() {
		SharedPreferences engine = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		// Each buildActivity runs a fresh AppActivity with a VIEW intent. The wrong host here and
		// the wrong scheme below must both leave nothing saved.
		Robolectric.buildActivity(AppActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("hsgamepsz://lobby?room=R&gameid=G"))).setup();
		Robolectric.buildActivity(AppActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("other://privateroom?room=R&gameid=G"))).setup();
		assertNull(engine.getString("url_schemes_room", null));

		Robolectric.buildActivity(AppActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("hsgamepsz://privateroom?room=R&gameid=G"))).setup();
		// Only the matching scheme and host store task, room and gameid in the engine's
		// Cocos2dxPrefsFile preferences.
		assertEquals("privateroom", engine.getString("url_schemes_task", null));
		assertEquals("R", engine.getString("url_schemes_room", null));
		assertEquals("G", engine.getString("url_schemes_gameid", null));
	}

	@Test
	public void thirdPartyConfigDoesNotLoadTheModulesTwice() {
		// Startup already loaded the modules. A second thirdPartyConfig must not add a model that
		// would answer function 8 again.
		GNative.thirdPartyConfig("{}");
		GNative.thirdLogin("{\"platid\":0}", 8);
		lua(8);
		int answers = 0;
		// This counts every answer to function 8, not only the last one that lua returns.
		for (String[] call : Cocos2dxLuaJavaBridge.received) {
			answers += call[0].equals("8") ? 1 : 0;
		}
		assertEquals(1, answers);
	}
}
