/*
 * Static bridge methods that the Lua side of a Cocos2d-x game calls into. Device and platform
 * calls read the Activity from HSMgr.getCtx(), so HSMgr.initPlatform must have stored it first.
 * Results go back to Lua in two ways. Numeric Lua function handles go through toLuaFunC, which
 * calls them once and then releases them. Named global Lua functions go through toLuaGlobalFunC.
 * Both run on the GL thread via runOnGLThread. Pay, share, login, exit and web-view requests are
 * forwarded to the HSMgr singleton, and device queries go to Utils. State shared across calls is
 * the lazily built config, the retained handle _func and one shared MP3Recorder, whose listener
 * reports volume and the finished file.
 */
package com.velverix.plat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.velverix.plat.config.IHSConfig;
import com.velverix.plat.utils.Utils;
import com.yangeit.mp3recorder.IAudioRecordListener;
import com.yangeit.mp3recorder.MP3Recorder;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GNative {

    //平台配置
    private static IHSConfig config = null;

    //Lua端定义的函数名！
    public static final String g_LuaToastFun = "g_NativeToast";

    /**
     * The null check runs on every call, so if construction threw before, the next find* call
     * tries again; the exception is only logged.
     */
    private static void createConfig() {
        try {
            if (config == null) {
                config = new IHSConfig();
            }
        } catch (Exception e) {
            Log.e("GNative", "config className exception");
            e.printStackTrace();
        }
    }

    /**
     * Lua function handle retained by initFunc; -1 means none, and notifyEventByObject(map) sends
     * nothing while it stays -1.
     */
    private static int _func = -1;

    /**
     * The handle is retained so that it survives repeated calls from notifyEventByObject(map),
     * which sends through toLuaFunCWithOutRelease instead of the releasing toLuaFunC.
     */
    public static void initFunc(int func) {
        _func = func;
        if (-1 != _func) {
            Cocos2dxLuaJavaBridge.retainLuaFunction(_func);
        }
    }

    /**
     * Returns true unconditionally once the vibration is requested; there is no failure result.
     */
    public static boolean vibrate() {
        Vibrator vibrator = (Vibrator) HSMgr.getCtx().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500); //震动500毫秒
        return true;
    }

    /**
     * A true result only means the clipboard write was posted to the UI thread; the write and the
     * success toast happen later. A missing Activity or an exception while posting gives false
     * with a failure toast.
     */
    public static boolean copyToClipboard(final String str) {
        boolean ok = false;
        if (HSMgr.getCtx() == null) {
            GNative.showNativeToast("复制失败！");
        } else {
            try {
                HSMgr.getCtx().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ClipboardManager myClipboard = (ClipboardManager) HSMgr.getCtx().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("1", str);
                        myClipboard.setPrimaryClip(mClipData);
                        GNative.showNativeToast("复制成功！");
                    }
                });
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
                GNative.showNativeToast("复制失败！");
            }
        }
        return ok;
    }

    public static void initClipBoard() {
        HSMgr.getCtx().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager myClipboard = (ClipboardManager) HSMgr.getCtx().getSystemService(Context.CLIPBOARD_SERVICE);
            }
        });
    }

    /**
     * Returns the trimmed text of the first clip item. It returns "" on any exception, for example
     * when getPrimaryClip returns null because the clipboard is empty, or when the item has no
     * text.
     */
    public static String getPasteboard() {
        String str = "";
        try {
            ClipboardManager myClipboard = (ClipboardManager) HSMgr.getCtx().getSystemService(Context.CLIPBOARD_SERVICE);
            str = myClipboard.getPrimaryClip().getItemAt(0).getText().toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 根据参数确认是否安装第三方平台
     *
     * @param p ：1代表微信，2代表QQ，其它代表不检测
     */
    public static boolean isPlatformInstalled(int p) {
        // Code 1 checks for the package com.tencent.mm and 2 for com.tencent.mobileqq; any other
        // value returns false without scanning.
        if (p == 1) {
            return isWeixinAvilible(HSMgr.getCtx());
        } else if (p == 2) {
            return isQQClientAvailable(HSMgr.getCtx());
        } else {
            return false;
        }
    }

    //微信是否安装
    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package for an exact name match: the first match returns true, and
        // a null list or no match gives false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息

        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断qq是否可用
     */
    public static boolean isQQClientAvailable(Context context) {
        // Same exact-name scan as isWeixinAvilible, here for com.tencent.mobileqq.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取本机ip地址
     */
    public static String getHostAdress() {

        return Utils.getHostIpAddress(HSMgr.getCtx());
    }

    /**
     * 获取自定义的uuid
     */
    public static String getUUID() {
        return Utils.getUUID(HSMgr.getCtx());
    }

    /**
     * 网络是否连接
     */
    public static boolean isNetworkConnected() {
        return Utils.isNetworkConnected(HSMgr.getCtx());
    }

    /**
     * 获取手机IMEI号
     *
     * @return IMEI string
     */
    public static String getIMEI() {
        return Utils.getIMEI(HSMgr.getCtx());
    }

    /**
     * 获取手机IMSI号
     *
     * @return IMSI string
     */
    public static String getIMSI() {
        return Utils.getIMSI(HSMgr.getCtx());
    }

    public static String getIMEI_new() {
        return Utils.getIMEI_new(HSMgr.getCtx());
    }

    public static String getIMSI_new() {
        return Utils.getIMSI_new(HSMgr.getCtx());
    }

    public static String getUUID_new() {
        return Utils.getUUID_new(HSMgr.getCtx());
    }

    //获取MAC地址
    public static String getMacAddress() {
        return Utils.getMacAddress_new(HSMgr.getCtx());
    }

    //获取机器唯一码
    public static String getMachineID() {
        return Utils.getMachineID_new(HSMgr.getCtx());
    }

    //获取是否有录音权限  android目前不需要权限管理
    public static boolean isHaveRecordPermission() {
        return true;
    }

    /**
     * 保存图片到相册
     */
    public static boolean saveImgToSystemGallery(String imgPath, String fileName) {
        Log.e("saveimg", "imgPath:" + imgPath);
        Log.e("saveimg", "fileName:" + fileName);
        return Utils.saveImgToSystemGallery(HSMgr.getCtx(), imgPath, fileName);
    }

    /**
     * 获取设备名
     */
    public static String getDeviceName() {
        return Utils.getDeviceName();
    }

    /**
     * 请求联系人
     */
    public static String requestContact() {
        return "";
    }

    /**
     * 两定位点间的距离
     */
    public static int metersBetweenLocation() {
        return 0;
    }

    /**
     * 请求定位
     */
    public static int requestLocation() {
        return 0;
    }

    /**
     * 获取SD卡的文档文件夹路径
     */
    public static String getSDCardDocPath() {
        return Utils.getSDCardDocPath();
    }

    /**
     * 安装新的apk
     *
     * @param url apk路径
     */
    public static void installNewApk(String url) {
        Utils.installNewApk(HSMgr.getCtx(), url);
    }

    public static void openBrowser(String url) {
        // Skipped for an empty url or when no Activity is set; otherwise an ACTION_VIEW intent
        // lets the system pick a handler for the parsed Uri.
        if (!"".equals(url) && null != HSMgr.getCtx()) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            HSMgr.getCtx().startActivity(intent);
        }
    }

    public static void openWebView(String url) {
        // HSMgr wraps the url in a MSG_OPEN_WEBVIEW Message for the host's CallBack; nothing
        // happens if no CallBack was registered.
        HSMgr.getInstance().openWebView(url);
    }

    /**
     * @param payinfo : 支付相关信息包括 金额、第三方信息等  统一包含{}形式（要是某种支付平台不全，则会在启动sdk时，使用默认参数）
     *                1、支付宝充值参数为：
     *                {
     *                //支付平台: 1,
     *                //金额: 7.0,
     *                //订单: 12345,
     *                //物品: 7元宝,
     *                //描述: 7元宝,
     *                //充值货币类型：人民币
     *                }
     * @param func    ： 支付结果回调
     */
    public static void thirdPay(String payinfo, int func) {
        // The payinfo JSON must carry an integer platid for HSMgr to pick the module. Results
        // reach func through HSMgr.onPayResult, which releases the handle after one call.
        HSMgr.getInstance().thirdPay(payinfo, func);
    }

    /**
     * 分享到目标  params参数
     * 代表分享微信 {platid:1,url:baidu.com,title:测试,description:描述,platName:微信}
     * 代表分享微信朋友圈 {platid:2,url:baidu.com,title:测试,description:描述,platName:微信朋友圈}
     * 代表分享QQ朋友 {platid:3,url:baidu.com,title:测试,description:描述,platName:QQ}
     * 代表分享QQ空间 {platid:4,url:baidu.com,title:测试,description:描述,platName:QQ空间}
     * 最后的参数为回调的函数
     */
    public static void shareToTarget(String params, int callback) {
        // A missing or non-integer platid reports Result_Fail to callback with plat -1.
        HSMgr.getInstance().show(params, callback);
    }

    /**
     * 第三方登录  params参数
     * 代表登录微信 {platid:1}
     */
    public static void thirdLogin(String params, int callback) {
        // Routed the same way as thirdPay, with failures reported through HSMgr.onLoginResult.
        HSMgr.getInstance().login(params, callback);
    }

    public static void thirdExitGame(String platInfo) {

        // Routed by platid to each matching module's thirdExitGame; bad input sends nothing back.
        HSMgr.getInstance().thirdExitGame(platInfo);
    }


    public static void thirdPartyConfig(String ext) {
        // Any non-null ext, whatever its content, re-runs initPlatform with the current Activity
        // and no new CallBack. An already registered CallBack is kept, and an already loaded
        // module list is not reloaded.
        if (ext != null) {
            HSMgr.getInstance().initPlatform(HSMgr.getCtx(), null);
        }
    }

    public static String getDeviceInfo() {
        return Utils.getDeviceInfo(HSMgr.getCtx());
    }

    //获取渠道
    public static String getChannel() {
        return Utils.getChannel(HSMgr.getCtx());
    }

    /**
     * Copies each map entry into a JSON field and hands the text to callbackFun once, releasing
     * the handle afterwards. On JSONException nothing is sent.
     */
    public static void notifyEventByObject(HashMap<String, Object> map, int callbackFun) {

        try {
            JSONObject jsonObj = new JSONObject();

            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                jsonObj.put(key, map.get(key));
            }
            String ret = jsonObj.toString().replace("\\/", "/");
            toLuaFunC(callbackFun, ret);

        } catch (JSONException e) {
        }
    }

    /**
     * A handle of -1 is ignored. Otherwise the call runs on the GL thread and the handle is
     * released right after, so a handle passed here must not be passed again.
     */
    public static void toLuaFunC(final int funC, final String msg) {
        if (-1 != funC) {
            // The Activity stored in HSMgr must be a Cocos2dxActivity, or this cast throws
            // ClassCastException.
            Cocos2dxActivity act = (Cocos2dxActivity) HSMgr.getCtx();
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("GNative", "toLuaFunC=====funC：" + funC);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funC, msg);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(funC);
                }
            });
        }
    }

    /**
     * Calls a Lua global by name on the GL thread. No handle is involved, so nothing is released
     * and the same name can be called any number of times.
     */
    public static void toLuaGlobalFunC(final String funName, final String msg) {
        Cocos2dxActivity act = (Cocos2dxActivity) HSMgr.getCtx();
        act.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(funName, msg);
            }
        });
    }

    /**
     * Uses the same JSON building as the two-argument overload, but sends to the retained _func
     * without releasing it, so the listener keeps receiving events. Does nothing until initFunc
     * sets a handle.
     */
    public static void notifyEventByObject(HashMap<String, Object> map) {
        if (_func != -1) {
            try {
                JSONObject jsonObj = new JSONObject();

                Iterator<String> it = map.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    jsonObj.put(key, map.get(key));
                }
                String ret = jsonObj.toString().replace("\\/", "/");
                toLuaFunCWithOutRelease(_func, ret);

            } catch (JSONException e) {
            }
        }
    }

    /**
     * Counterpart of toLuaFunC that keeps the handle alive, leaving any release to whoever
     * retained it.
     */
    public static void toLuaFunCWithOutRelease(final int funC, final String msg) {
        if (-1 != funC) {
            Cocos2dxActivity act = (Cocos2dxActivity) HSMgr.getCtx();
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("GNative", "toLuaFunCNoRelease=====funC：" + funC);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funC, msg);
                }
            });
        }
    }

    public static void showNativeToast(final String msg) {
        Cocos2dxActivity act = (Cocos2dxActivity) HSMgr.getCtx();
        if (act == null) {
            return; // no activity, so no engine to show the toast
        }
        act.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(g_LuaToastFun, msg);
            }
        });
    }

    /**
     * Returns config.findChannle's result only when both config and the Activity exist; otherwise
     * it returns IHSConfig.DEFAULT_CHANNEL.
     */
    public static String findChannel() {
        createConfig();
        if (null != config && null != HSMgr.getCtx())
            return config.findChannle(HSMgr.getCtx());
        return IHSConfig.DEFAULT_CHANNEL;
    }

    /**
     * Same fallback rule as findChannel, with IHSConfig.DEFAULT_VERSION as the default.
     */
    public static String findVersion() {
        createConfig();
        if (null != config && null != HSMgr.getCtx())
            return config.findVersion(HSMgr.getCtx());
        return IHSConfig.DEFAULT_VERSION;

    }

    /**
     * 没有配置文件信息则返回"{}"
     */
    public static String findExtInfo() {
        createConfig();
        // A null or empty map falls through to the "{}" result; otherwise the whole String map
        // becomes one JSON object.
        if (null != config && null != HSMgr.getCtx()) {
            Map<String, String> map = config.findExternInfo(HSMgr.getCtx());
            if (map != null && map.size() > 0) {
                JSONObject value = new JSONObject(map);
                return value.toString();
            }
        }
        return "{}";
    }

    /**
     * One recorder serves every recording: it is built on the first startRecordAudio call and
     * reused afterwards.
     */
    private static MP3Recorder mRecorder = null;


    /**
     * Reads storagePath from the param JSON; malformed JSON leaves path null and the recording
     * attempt still goes ahead. Results arrive through the global Lua functions called by
     * AudionRecordListener.
     */
    public static void startRecordAudio(String param, int func) {
        String path = null;
        try {
            JSONObject rep = new JSONObject(param);
            path = rep.getString("storagePath");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The path is read only when the recorder is first constructed, so the storagePath of
        // later calls has no effect. A call during an active recording returns without restarting.
        if (mRecorder == null) {
            mRecorder = new MP3Recorder(Cocos2dxHelper.getCocos2dxWritablePath(), path);
            mRecorder.setAudioRecordListener(new AudionRecordListener());
        } else {
            if (mRecorder.isRecording()) {
                return;
            }
        }
        try {
            // Start failures are only logged; Lua is not told.
            mRecorder.start();
            Log.e("TAG", "开始录制 ");
        } catch (Exception e) {
            Log.e("TAG", "录制 出错...\n" + e.toString());
            e.printStackTrace();

        }
    }


    public static void stopRecordAudio() {
        // Does nothing if no recording was ever started.
        if (mRecorder != null) {
            mRecorder.stop();
        }
    }

    /**
     * Listener attached to the shared recorder; it answers through fixed global Lua function names
     * instead of a handle.
     */
    static class AudionRecordListener implements IAudioRecordListener {


        @Override
        public void onRecordVolumeCallback(final int percent) {
            // The percent is sent as its decimal string, for example 42 becomes "42".
            GNative.toLuaGlobalFunC("onAudioRecordVolumeCallback", "" + percent);

        }

        @Override
        public void onRecordProcess(int code, String msg) {
            Log.e("onRecordProcess", "code:" + code + ",msg:" + msg);
        }

        @Override
        public void onRecordFinish() {
            // Finishing runs on a new thread because it reads metadata and hashes the file. Each
            // branch below ends in one onAudioRecordFinishCallback: "" for each failure case and
            // the final path on success.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (mRecorder != null) {
                        String tempPath = mRecorder.findRecordTempFile();
                        if (tempPath == null || "".equals(tempPath)) {
                            GNative.toLuaGlobalFunC("onAudioRecordFinishCallback", "");
                        } else {
                            File file = new File(tempPath);
                            int d = findAudioDuration(tempPath);
                            // A duration of 0 (no metadata) or -1 (unreadable file) counts as a
                            // failed recording, so the temp file is deleted.
                            if (d <= 0) {
                                file.delete();
                                GNative.toLuaGlobalFunC("onAudioRecordFinishCallback", "");
                            } else {
                                // 以文件MD5命名录音文件
                                String md5 = Utils.getFileMD5(new File(tempPath));
                                if (file.exists()) {
                                    // The file is renamed to record dir + MD5 + ".mp3" with no
                                    // separator added, so findRecordDir must end with one:
                                    // "/data/rec/" plus "abc" gives "/data/rec/abc.mp3". Identical
                                    // audio bytes produce the same name.
                                    String path = mRecorder.findRecordDir();
                                    path = path + md5 + ".mp3";
                                    file.renameTo(new File(path));
                                    GNative.toLuaGlobalFunC("onAudioRecordFinishCallback", path);
                                } else {
                                    GNative.toLuaGlobalFunC("onAudioRecordFinishCallback", "");
                                }
                            }

                        }

                    } else {
                        GNative.toLuaGlobalFunC("onAudioRecordFinishCallback", "");
                    }
                }
            }.start();

        }
    }

    /**
     * Returns whole seconds rounded up. It returns 0 when the file has no duration metadata and -1
     * for a null path or any read error.
     */
    public static int findAudioDuration(String path) {

        int ret = -1;
        Log.e("GNative", "findAudioDuration" + path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path != null) {
                retriever.setDataSource(path);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // For example, a duration of "1500" ms gives ceil(1.5) = 2, "1000" gives 1 and "1"
                // gives 1.
                if (TextUtils.isEmpty(duration)) {
                    ret = 0;
                } else {
                    // 毫秒转为秒，向上取整
                    ret = (int) Math.ceil(Float.parseFloat(duration) / 1000);
                }
            }

        } catch (Exception e) {
            Log.e("GNative", e.getMessage());
        } finally {
            try {
                // The retriever is released in every case; an exception from release itself is
                // ignored.
                retriever.release();
            } catch (Exception e) {
            }
        }
        return ret;
    }


    public static String getMetaData(String keystr) {
        return Utils.getMetaData(HSMgr.getCtx(), keystr);
    }

    public static void openCamera(String param, int func) {
        // The handle is stored before the request starts so that the result can reach it;
        // HSMgr.onActivityResult forwards activity results to sdk_photo.
        sdk_photo.setFunc(func);
        sdk_photo.openCamera(param);
    }

    public static void pickImg(String param, int func) {
        sdk_photo.setFunc(func);
        sdk_photo.pickImg(param);
    }

    public static String getPackageName() {
        return HSMgr.getCtx().getPackageName();
    }


    /**
     * Resolves the application label through its string resource id. If that fails, for example
     * when the label is not a resource and labelRes is 0, the error is logged and "" is returned.
     */
    public static String getAppName() {

        String appName = "";
        try {
            Context context = HSMgr.getCtx();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    0);
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            int labelRes = appInfo.labelRes;
            appName = context.getResources().getString(labelRes);

        } catch (Exception e) {

            Log.e("GNative", e.getMessage());
        }
        return appName;
    }


    /*******美洽客服start********/

    public static void startMQ(String param) {
        sdk_meiqia.start(param);
    }

    public static void getUnreadMessagesMQ(String param) {
        sdk_meiqia.getUnreadMessages(param);
    }
    /********美洽客服end******/


    //返回支持的方法列表
    public static String supportFunctions() {
        // Joins the 13 names with commas and no trailing comma, giving
        // "openCamera,pickImg,...,getUnreadMessagesMQ". The array size must match the number of
        // entries, or an unfilled slot appends "null".
        String[] list = new String[13];
        list[0] = "openCamera";
        list[1] = "pickImg";
        list[2] = "copyToClipboard";
        list[3] = "getUUID_new";
        list[4] = "getIMEI_new";
        list[5] = "getIMSI_new";
        list[6] = "getMacAddress";
        list[7] = "getMachineID";
        list[8] = "getPackageName";
        list[9] = "getAppName";
        list[10] = "initFunc";
        list[11] = "startMQ";
        list[12] = "getUnreadMessagesMQ";
        String str = list[0];
        int idx = 1;
        while (idx < list.length) {
            str += ",";
            str += list[idx++];
        }
        return str;
    }
}
