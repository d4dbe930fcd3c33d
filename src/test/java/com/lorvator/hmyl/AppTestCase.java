/*
 * Base class for the app's Robolectric tests. Before each test it clears HSMgr's singleton and the
 * bridge's recorded calls and retain counts, then runs AppActivity through setup() with a launcher
 * intent. After each test it tears the activity down unless it is already destroyed. Helpers read
 * answers sent to Lua functions and register fake installed apps.
 */
package com.lorvator.hmyl;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.velverix.plat.HSMgr;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts AppActivity as the launcher does, with HSMgr, the Lua stand-in and the engine as new.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	@Before
	public void launch() {
		// Cleared first so AppActivity's start builds a new manager and modules instead of reusing
		// an earlier test's.
		HSMgr._instance = null;
		Cocos2dxLuaJavaBridge.received.clear();
		Cocos2dxLuaJavaBridge.retainCounts.clear();
		controller = Robolectric.buildActivity(AppActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		activity = controller.get();
	}

	@After
	public void close() {
		// Skips teardown when a test has already destroyed the activity, so destroy is not run
		// twice.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** Runs what waits for the engine's GL thread, then gives what Lua's target got last, or null. */
	protected static String lua(Object target) {
		// Draining the main looper delivers posted callbacks, so their answers are in received
		// before the search.
		shadowOf(Looper.getMainLooper()).idle();
		String last = null;
		for (String[] call : Cocos2dxLuaJavaBridge.received) {
			// call[0] holds the target as a string and call[1] the payload. Later entries
			// overwrite earlier ones, so repeated answers yield the newest.
			if (call[0].equals(String.valueOf(target))) {
				last = call[1];
			}
		}
		return last;
	}

	protected static JSONObject luaJson(int function) throws Exception {
		// The test fails when nothing was sent, because lua then returns null.
		return new JSONObject(lua(function));
	}

	/** Installs an app with a launcher activity. */
	protected void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
		// Adds a MAIN/LAUNCHER activity so the package shows up for launch-intent queries as well
		// as package lookups.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
	}
}
