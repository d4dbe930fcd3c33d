/*
 * Starts the system camera or image picker for Lua and reports the outcome. openCamera and pickImg
 * first read storagePath from the JSON param into _path, or report failure at once if the JSON is
 * bad. The host must then forward its activity results to onActivityResult. That method checks the
 * camera's file or copies the picked image to _path, and notify sends result and path to the
 * function in _func.
 */
package com.velverix.plat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge to the system camera and image picker. The image ends up in the file named by
 * param's storagePath, and the result goes once to the Lua function set by setFunc.
 */
public class sdk_photo {
	public static final int REQUEST_CAMERA = 2001;
	public static final int REQUEST_PICK = 2002;
	/**
	 * notify resets this to -1 after every report, so setFunc has to be called before each
	 * request.
	 */
	private static int _func = -1;
	private static String _path = null;

	public static void setFunc(int func) {
		_func = func;
	}

	public static void openCamera(String param) {
		if (readPath(param)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(_path)));
			HSMgr.getCtx().startActivityForResult(intent, REQUEST_CAMERA);
		}
	}

	public static void pickImg(String param) {
		if (readPath(param)) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			HSMgr.getCtx().startActivityForResult(intent, REQUEST_PICK);
		}
	}

	private static boolean readPath(String param) {
		try {
			_path = new JSONObject(param).getString("storagePath");
			return true;
		} catch (JSONException e) {
			Log.e("sdk_photo", "param err: " + param);
			notify(PlatModel.Result_Fail);
			return false;
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes belong to other modules and are ignored without
		// touching _func.
		if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_PICK) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			notify(PlatModel.Result_Cancel);
		} else if (requestCode == REQUEST_CAMERA ? new File(_path).length() > 0 : copyPicked(data)) {
			notify(PlatModel.Result_Success);
		} else {
			notify(PlatModel.Result_Fail);
		}
	}

	// 把选中的图片复制到storagePath
	private static boolean copyPicked(Intent data) {
		// A missing intent or URI counts as failure rather than throwing.
		if (data == null || data.getData() == null) {
			return false;
		}
		try {
			InputStream in = HSMgr.getCtx().getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(_path);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			Log.e("sdk_photo", "copy err: " + e);
			return false;
		}
	}

	// 结果只回调一次
	private static void notify(int result) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("result", result);
		// The path is sent only with success. Cancel and fail send an empty string.
		map.put("path", result == PlatModel.Result_Success ? _path : "");
		GNative.notifyEventByObject(map, _func);
		_func = -1;
	}
}
