/*
 * Static helpers for the platform layer: JSON from assets, manifest meta-data, device identifiers,
 * network state, storage paths and image files. Several lookups report a missing asset, a denied
 * permission or an I/O error as null, "" or false instead of throwing, so callers check the return
 * value. getDeviceInfo bundles the separate device lookups into one JSON string. getUUID keeps its
 * generated id in private preferences, so the id survives restarts.
 */
package com.velverix.plat.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velverix.plat.config.IHSConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * assets下的json数组文件，文件不存在或不是数组时返回null
     */
    public static JSONArray getJsonArrayFromAssets(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The whole asset is read into memory before parsing. A parse error is caught below
            // like a missing file and also returns null.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONArray(out.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 读取application的meta-data，没有时返回null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. Non-string values, such as
            // integers, come back through toString.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 自定义的uuid：第一次随机生成并保存，以后一直不变
     */
    public static String getUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hs_device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        // Only the first call generates an id. commit writes synchronously, so a call made right
        // after reads the same value.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /**
     * The _new variants here and below return exactly what their plain counterparts return.
     */
    public static String getUUID_new(Context context) {
        return getUUID(context);
    }

    public static String getIMEI(Context context) {
        return getPhoneId(context, false);
    }

    public static String getIMEI_new(Context context) {
        return getIMEI(context);
    }

    public static String getIMSI(Context context) {
        return getPhoneId(context, true);
    }

    public static String getIMSI_new(Context context) {
        return getIMSI(context);
    }

    //没有权限或没有值时返回""
    private static String getPhoneId(Context context, boolean subscriber) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // true asks for the subscriber id (IMSI), false for the device id. A missing
            // phone-state permission surfaces as SecurityException.
            String id = subscriber ? tm.getSubscriberId() : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getSystemService may return null, which is checked before reading the connection info.
        return wm == null ? null : wm.getConnectionInfo();
    }

    public static String getMacAddress_new(Context context) {
        WifiInfo info = getWifiInfo(context);
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    public static String getMachineID_new(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 当前网络的IPv4地址，没有网络时返回""
     */
    public static String getHostIpAddress(Context context) {
        WifiInfo info = getWifiInfo(context);
        // Wifi reports 0 when it has no address. The wifi address is only reported while some
        // network is active.
        if (!isNetworkConnected(context) || info == null || info.getIpAddress() == 0) {
            return "";
        }
        int ip = info.getIpAddress();
        // The int holds the first octet in its lowest byte, so shifts of 0, 8, 16 and 24 give
        // dotted order. For example, 0x0F0200C0 becomes 192.0.2.15. The & 0xff also drops the sign
        // bits that >> copies in when the last octet is 128 or more.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network yields null, which counts as disconnected.
        return info != null && info.isConnected();
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Each field comes from its own lookup, so every entry follows that lookup's empty-value
     * rules. "network" is a boolean, not a string.
     */
    public static String getDeviceInfo(Context context) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", getDeviceName());
            obj.put("os", Build.VERSION.RELEASE);
            obj.put("uuid", getUUID(context));
            obj.put("imei", getIMEI(context));
            obj.put("imsi", getIMSI(context));
            obj.put("mac", getMacAddress_new(context));
            obj.put("machineId", getMachineID_new(context));
            obj.put("ip", getHostIpAddress(context));
            obj.put("network", isNetworkConnected(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public static String getChannel(Context context) {
        return new IHSConfig().findChannle(context);
    }

    public static String getSDCardDocPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // mkdirs does nothing when the directory already exists, so repeated calls return the same
        // path.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void installNewApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 把图片加入系统相册并通知媒体扫描，文件读不了时返回false
     */
    public static boolean saveImgToSystemGallery(Context context, String path, String name) {
        File file = new File(path);
        // An unreadable path fails before anything is inserted into the media store.
        if (!file.canRead()) {
            return false;
        }
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, name, null);
        } catch (Exception e) {
            return false;
        }
        // The scan broadcast goes out only after a successful insert.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    public static String getFileMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            in.close();
            // Signum 1 makes BigInteger treat the 16 digest bytes as unsigned, and %032x pads
            // leading zeros to 32 lowercase hex digits. For example, "abc" gives
            // 900150983cd24fb0d6963f7d28e17f72.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 图片保存到SD卡，返回路径；图片为空或保存失败时返回""
     */
    public static String save2File(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return "";
        }
        // A .png suffix is appended, and the file sits in the external storage root, replacing any
        // file of the same name.
        File file = new File(Environment.getExternalStorageDirectory(), name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is passed, but PNG is lossless and ignores it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is always JPEG at quality 85, whatever format the bitmap came from.
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        // Recycling waits until compress has used the pixels. When needRecycle is true, the caller
        // must not touch bmp afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
