package com.velverix.plat.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.velverix.plat.utils.Utils;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;

import java.util.Map;

public class IHSConfig {
	public final static String DEFAULT_VERSION = "1.0.0";
	public final static String DEFAULT_CHANNEL = "android-musk"; //默认渠道号

	private static final String TAG = "HSConfig";

	/**
	 * Precedence runs from the default, to the DEFAULT_CHANNEL manifest meta-data, to the Walle
	 * channel. The last non-null source wins. A null context returns the default.
	 */
	public  String findChannle(Context context) {
		String channle = DEFAULT_CHANNEL;
		if (context != null) {
			String metaChannel = Utils.getMetaData(context, "DEFAULT_CHANNEL");
			if (metaChannel != null)
				channle = metaChannel;
			ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(context);
			if (channelInfo != null) {
				channle = channelInfo.getChannel();
			}
		}
		return channle;
	}

	/**
	 * If versionName is null, null is returned instead of DEFAULT_VERSION. Any lookup failure is
	 * logged and yields the default.
	 */
	public  String findVersion(Context context){
		String version = DEFAULT_VERSION;
		try{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			if(packageInfo != null){
				version = packageInfo.versionName;
			}
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}
		return version;
	}
	/**
	 * 获取多渠道打包信息
	 */
	public Map<String,String> findExternInfo(Context context){
		// Returns null when the APK carries no Walle channel info, so callers must check for null.
		ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(context);
		Map<String,String> m = null;
		if (channelInfo != null) {
			m = channelInfo.getExtraInfo();
		}
		return m;
	}

}
