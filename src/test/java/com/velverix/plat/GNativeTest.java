/*
 * Robolectric tests of GNative's static entry points and some Utils rules. They cover device and
 * network facts from shadowed system services, manifest facts, clipboard, vibration, installed-app
 * checks, the intents started for the browser and installer, gallery saves, Lua callback retain
 * counts and fallbacks for missing input. Several tests check the default answer first, then
 * change the shadowed system state and check again.
 */
package com.velverix.plat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorvator.hmyl.AppTestCase;
import com.velverix.plat.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Native graphics give the bitmaps created below real pixels when compressed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GNativeTest extends AppTestCase {

	@Test
	public void deviceFactsComeFromTheSystem() throws Exception {
		// Before READ_PHONE_STATE is granted, the lookup hits SecurityException and answers "".
		assertEquals("", GNative.getIMEI());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460000000000002");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		ReflectionHelpers.callInstanceMethod(wifi, "setInetAddress",
				ClassParameter.from(InetAddress.class, InetAddress.getByName("192.0.2.15")));
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(wifi);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

		// The UUID is random, so only the two variants are compared.
		assertEquals(GNative.getUUID(), GNative.getUUID_new());
		assertEquals("860000000000001", GNative.getIMEI());
		assertEquals("860000000000001", GNative.getIMEI_new());
		assertEquals("460000000000002", GNative.getIMSI());
		assertEquals("460000000000002", GNative.getIMSI_new());
		assertEquals("aa:bb:cc:dd:ee:ff", GNative.getMacAddress());
		assertEquals("a1b2c3", GNative.getMachineID());
		assertEquals(Build.MODEL, GNative.getDeviceName());
		assertTrue(GNative.isNetworkConnected());
		// The wifi int is unpacked back into dotted form.
		assertEquals("192.0.2.15", GNative.getHostAdress());
		JSONObject info = new JSONObject(GNative.getDeviceInfo());
		assertEquals("860000000000001", info.getString("imei"));
		assertEquals("192.0.2.15", info.getString("ip"));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected active network makes both the connected check and the IP lookup fail,
		// even though wifi still has an address.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(GNative.isNetworkConnected());
		assertEquals("", GNative.getHostAdress());
	}

	@Test
	public void appFactsComeFromTheManifest() {
		assertEquals("com.lorvator.hmyl", GNative.getPackageName());
		assertEquals("HSGame", GNative.getAppName());
		assertEquals("1.0.0", GNative.findVersion());
		// The test app declares no DEFAULT_CHANNEL, so the lookup gives null.
		assertNull(GNative.getMetaData("DEFAULT_CHANNEL"));
		Bundle metaData = new Bundle();
		metaData.putString("DEFAULT_CHANNEL", "meta");
		// Editing the stored ApplicationInfo makes later meta-data reads see the new bundle.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = metaData;
		assertEquals("meta", GNative.getMetaData("DEFAULT_CHANNEL"));
	}

	@Test
	public void clipboardGivesBackWhatWasCopied() {
		assertEquals("", GNative.getPasteboard());
		// The copy succeeds, shows its toast through g_LuaToastFun, and pasting returns the text
		// without its surrounding spaces.
		assertTrue(GNative.copyToClipboard(" room 42 "));
		assertEquals("复制成功！", lua(GNative.g_LuaToastFun));
		assertEquals("room 42", GNative.getPasteboard());
	}

	@Test
	public void systemCallsReachTheSystem() throws Exception {
		assertTrue(GNative.vibrate());
		// vibrate runs for 500 ms.
		assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		assertFalse(GNative.isPlatformInstalled(1));
		assertFalse(GNative.isPlatformInstalled(2));
		install("com.tencent.mm");
		install("com.tencent.mobileqq");
		assertTrue(GNative.isPlatformInstalled(1));
		assertTrue(GNative.isPlatformInstalled(2));
		// Only ids 1 and 2 are checked against packages. Id 3 stays false with both installed.
		assertFalse(GNative.isPlatformInstalled(3));

		GNative.openBrowser("");
		// An empty URL starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		GNative.openBrowser("http://example.com/");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://example.com/"), browser.getData());

		GNative.installNewApk("/sdcard/new.apk");
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(new File("/sdcard/new.apk")), installer.getData());
		assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		File image = new File(activity.getFilesDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A missing file fails before any insert, so the real save below is the first insert and
		// the first broadcast, read at index 0.
		assertFalse(GNative.saveImgToSystemGallery(new File(activity.getFilesDir(), "none.png").getPath(), "none"));
		assertTrue(GNative.saveImgToSystemGallery(image.getPath(), "shot"));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());

		// The Documents path exists once the call returns.
		assertTrue(new File(GNative.getSDCardDocPath()).isDirectory());
	}

	@Test
	public void luaCallbacksKeepOrReleaseTheFunction() {
		// supportFunctions lists 13 comma-separated names.
		assertEquals(13, GNative.supportFunctions().split(",").length);
		GNative.initFunc(4);
		HashMap<String, Object> event = new HashMap<String, Object>();
		event.put("path", "a/b");
		// Without a function argument, the event goes to the function set by initFunc and keeps it
		// retained (count 1). Passing a function answers it and releases it (count -1).
		GNative.notifyEventByObject(event);
		// The map arrives as a JSON object string.
		assertEquals("{\"path\":\"a/b\"}", lua(4));
		assertEquals(1, (int) Cocos2dxLuaJavaBridge.retainCounts.get(4));

		GNative.notifyEventByObject(event, 6);
		assertEquals("{\"path\":\"a/b\"}", lua(6));
		assertEquals(-1, (int) Cocos2dxLuaJavaBridge.retainCounts.get(6));
	}

	@Test
	public void utilsRulesForMissingInput() {
		// The test app has no such asset, so the result is null.
		assertNull(Utils.getJsonArrayFromAssets(activity, "PlatConfig_app.json"));
		// A null bitmap gives "" before any file is created.
		assertEquals("", Utils.save2File(null, "none"));
	}

	@Test
	public void fileMd5IsLowercaseHex() throws Exception {
		File file = new File(activity.getFilesDir(), "abc");
		FileOutputStream out = new FileOutputStream(file);
		out.write("abc".getBytes("UTF-8"));
		out.close();
		// This checks the lowercase, full 32-digit form.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getFileMD5(file));
	}
}
