package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.meiqia.meiqiasdk.util.MQIntentBuilder;

/**
 * Stand-in for the Meiqia SDK's chat screen: the chat service is not rebuilt, so it only shows
 * whose conversation it would be.
 */
public class MQConversationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(getIntent().getStringExtra(MQIntentBuilder.CUSTOMIZED_ID));
		setContentView(view);
	}
}
