package com.velverix.plat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.meiqia.core.MQManager;
import com.meiqia.core.MQMessageManager;
import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnGetMessageListCallback;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge to the Meiqia customer-service SDK. All methods use _context, so init must run
 * before start, getUnreadMessages or onDestroy.
 */
public class sdk_meiqia {
	public static Activity _context = null;
	private static String mq_appkey = "YOUR_MEIQIA_APP_KEY";
	private static BroadcastReceiver msgReceiver = null;

	public static void init(Activity context) {
		_context = context;
		initReceiver();

		// The receiver is built before the SDK starts, but it is only registered once init
		// succeeds. On failure nothing is registered and the service is not opened.
		MQConfig.init(_context, mq_appkey, new OnInitCallback() {
			@Override
			public void onSuccess(String clientId) {
				Log.d("sdk_meiqia", "init onSuccess: ");
				registerReceiver();
			}

			@Override
			public void onFailure(int code, String message) {
				Log.d("sdk_meiqia", "init onFailure, code:"+code+" message:"+message);
			}
		});
	}
	public static void initReceiver(){
		msgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Of all the registered actions, only new-message broadcasts are handled. The rest
				// arrive and are ignored.
				if ("new_msg_received_action".equals(action)) {
					//获得新消息的msgId，可以根据这个id通过Api拿到这个消息的内容
					String msgId = intent.getStringExtra("msgId");
					//通过MQMessageManager实例获取到此msgId对应的消息实体
					MQMessageManager messageManager = MQMessageManager.getInstance(context);
					MQMessage message = messageManager.getMQMessage(msgId);
					if (message != null){
						Log.d("sdk_meiqia",  "initReceiver, 收到客服消息 msgId: " + msgId);
						HashMap<String,Object> nmap = new HashMap<String,Object>();
						nmap.put("evt", "mqmsg");
						// Each broadcast reports a count of 1, not the total number unread.
						nmap.put("count", 1);
						nmap.put("result", 0);
						GNative.notifyEventByObject(nmap);
					}else{
						Log.d("sdk_meiqia", "initReceiver, message is null");
					}
				}
			}
		};
	}
	/**
	 * This is called only from the init success callback. If it ran twice, the same receiver would
	 * be registered twice.
	 */
	private static void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("agent_inputting_action");
		intentFilter.addAction("new_msg_received_action");
		intentFilter.addAction("agent_change_action");
		intentFilter.addAction("invite_evaluation");
		intentFilter.addAction("action_agent_status_update_event");
		intentFilter.addAction("action_black_add");
		intentFilter.addAction("action_black_del");
		intentFilter.addAction("action_queueing_remove");
		intentFilter.addAction("action_queueing_init_conv");
		intentFilter.addAction("end_conv_agent");
		intentFilter.addAction("end_conv_timeout");
		intentFilter.addAction("socket_open");

		LocalBroadcastManager.getInstance(_context).registerReceiver(msgReceiver, intentFilter);

		MQManager.getInstance(_context).openMeiqiaService();
	}
	public static void start(String params){

		try {
			JSONObject obj = new JSONObject(params);
			String name = "";
			if(obj.has("name"))
			{
				name = obj.getString("name");
			}
			String gender = "";
			if(obj.has("gender"))
			{
				gender = obj.getString("gender");
			}
			String age = "";
			if(obj.has("age"))
			{
				age = obj.getString("age");
			}
			String tel = "";
			if(obj.has("tel"))
			{
				tel = obj.getString("tel");
			}
			String weixin = "";
			if(obj.has("weixin"))
			{
				weixin = obj.getString("weixin");
			}
			String weibo = "";
			if(obj.has("weibo"))
			{
				weibo = obj.getString("weibo");
			}
			String address = "";
			if(obj.has("address"))
			{
				address = obj.getString("address");
			}
			String email = "";
			if(obj.has("email"))
			{
				email = obj.getString("email");
			}
			String avatar = "";
			if(obj.has("avatar"))
			{
				avatar = obj.getString("avatar");
			}
			String tags = "";
			if(obj.has("tags"))
			{
				tags = obj.getString("tags");
			}
			String source = "";
			if(obj.has("source"))
			{
				source = obj.getString("source");
			}
			String comment = "";
			if(obj.has("comment"))
			{
				comment = obj.getString("comment");
			}
			if(obj.has("icon"))
			{
				// The value is read and then discarded. It never reaches clientInfo.
				obj.getString("icon");
			}
			// uid is the one required key. If it is missing, getString throws JSONException, and
			// no chat screen opens.
			String uid = obj.getString("uid");

			HashMap<String, String> clientInfo = new HashMap<>();
			//用户昵称
			clientInfo.put("name", name);
			//用户性别
			clientInfo.put("gender", gender);
			//用户年龄
			clientInfo.put("age", age);
			//用户手机号
			clientInfo.put("tel", tel);
			//用户微信号
			clientInfo.put("weixin", weixin);
			//用户微博
			clientInfo.put("weibo", weibo);
			//用户地址
			clientInfo.put("address", address);
			//用户邮箱
			clientInfo.put("email", email);
			//头像url或abs绝对路径
			clientInfo.put("avatar", avatar);
			//标签tag1,tag2,tag3
			clientInfo.put("tags", tags);
			//用户来历
			clientInfo.put("source", source);
			//说明
			clientInfo.put("comment", comment);

			// The customized id must stay the same across launches for a user to keep the same
			// conversation.
			Intent intent = new MQIntentBuilder(_context)
					.setCustomizedId(uid)//自定义用户Id(必填),保证每次启动应用时都是同一个id即可
					.setClientInfo(clientInfo)
					.build();
			_context.startActivity(intent);


		} catch (JSONException e) {
			Log.e("sdk_meiqia", "start params err");
		}

	}
	public static void getUnreadMessages(String id)
	{
		//通过MQManager实例获得id的未读消息列表
		MQManager.getInstance(_context).getUnreadMessages(id, new OnGetMessageListCallback() {

			@Override
			public void onFailure(int code, String message) {
				Log.d("sdk_meiqia", "getUnreadMessages onFailure");
			}

			@Override
			public void onSuccess(List<MQMessage> list) {
				// A list size is never negative, so the clamp below never changes c. An empty list
				// reports a count of 0.
				int c = list.size();
				if (c <= 0)
				{
					c = 0;
				}
				HashMap<String,Object> nmap = new HashMap<String,Object>();
				nmap.put("evt", "mqmsg");
				nmap.put("count", c);
				nmap.put("result", 0);
				// This uses the same event shape as the receiver, so listeners cannot tell a
				// fetched total from a single new message.
				GNative.notifyEventByObject(nmap);
			}

			});
	}
	/**
	 * If init never succeeded, the receiver was never registered, and unregistering it here may
	 * fail.
	 */
	public static void onDestroy() {
		LocalBroadcastManager.getInstance(_context).unregisterReceiver(msgReceiver);
		MQManager.getInstance(_context).closeMeiqiaService();
	}
}
