package com.velverix.plat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvator.hmyl.AppTestCase;
import com.meiqia.core.MQManager;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class MeiqiaTest extends AppTestCase {

	/**
	 * Reads the "count" field of the JSON string that the given Lua function last received.
	 */
	private int count(int function) throws Exception {
		return new JSONObject(lua(function)).getInt("count");
	}

	@Test
	public void startOpensTheChatForTheUser() {
		// Without a uid no chat screen is started.
		GNative.startMQ("{\"name\":\"Li\",\"tel\":\"123\"}");
		assertNull(shadowOf(activity).getNextStartedActivity());
		GNative.startMQ("{\"uid\":\"u1\",\"name\":\"Li\",\"email\":\"li@example.com\"}");
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals("u1", chat.getStringExtra(MQIntentBuilder.CUSTOMIZED_ID));
		HashMap<?, ?> info = (HashMap<?, ?>) chat.getSerializableExtra(MQIntentBuilder.CLIENT_INFO);
		assertEquals("Li", info.get("name"));
		assertEquals("li@example.com", info.get("email"));
		// A field missing from the JSON reaches the chat as an empty string, not as null.
		assertEquals("", info.get("tel"));
	}

	@Test
	public void unreadCountReachesLua() throws Exception {
		GNative.initFunc(61);
		GNative.getUnreadMessagesMQ("client-a");
		// client-a has no messages, so the query reports 0.
		assertEquals(0, count(61));
		MQManager.getInstance(activity).receiveAgentMessage("client-b");
		MQManager.getInstance(activity).receiveAgentMessage("client-b");
		assertEquals(1, count(61));
		// The query counts both messages of client-b, because the message store never marks one
		// read.
		GNative.getUnreadMessagesMQ("client-b");
		assertEquals(2, count(61));
	}

	@Test
	public void newMessageIsAnnouncedToLua() throws Exception {
		GNative.initFunc(62);
		// A msgId the message store does not know must not reach Lua.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(
				new Intent("new_msg_received_action").putExtra("msgId", "unknown"));
		assertNull(lua(62));
		MQManager.getInstance(activity).receiveAgentMessage("client-c");
		assertEquals(1, count(62));
	}

	@Test
	public void destroyStopsCustomerService() {
		GNative.initFunc(63);
		// Once the activity is destroyed, neither a new agent message nor an unread query may
		// reach Lua.
		controller.pause().stop().destroy();
		MQManager.getInstance(activity).receiveAgentMessage("client-d");
		GNative.getUnreadMessagesMQ("client-d");
		assertNull(lua(63));
	}
}
