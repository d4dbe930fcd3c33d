/*
 * Singleton that loads third-party platform modules and routes game requests to them. initPlatform
 * stores the current Activity, reads a JSON array from assets and creates one PlatModel per entry
 * by reflection. Login, pay, share and exit requests then pick modules by the integer platid in
 * their JSON. Activity lifecycle calls go to every module in load order. Results come back through
 * onResult, which sends a JSON object to a Lua handle via GNative.toLuaFunC. The Activity, package
 * name and host CallBack are static, so GNative reads them without an instance.
 */
package com.velverix.plat;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.velverix.plat.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSMgr {
    /**
     * Message.what value that the host CallBack receives from openWebView, with the url in
     * msg.obj.
     */
    public static final int MSG_OPEN_WEBVIEW = 1800;
    public static HSMgr _instance = null;
    /**
     * Set by initPlatform and null until then; GNative's Activity-dependent calls read it here.
     */
    public static Activity mCtx = null;//当前上下文
    public static String sPackageName = "";//包名
    /**
     * Filled once by initPlatform in config order. If no config was found it stays empty, and
     * every routed request then finds no module.
     */
    ArrayList<PlatModel> mPlatModelList = new ArrayList<PlatModel>();

    /**
     * Host-side hook that receives Messages such as MSG_OPEN_WEBVIEW.
     */
    public interface CallBack {
        void callback(Message msg);
    }


    public void openWebView(String url) {
        if (mCallback != null) {
            Message msg = new Message();
            msg.what = MSG_OPEN_WEBVIEW;
            msg.obj = url;
            mCallback.callback(msg);
        }
    }

    public static CallBack mCallback;

    public HSMgr() {

    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * instance.
     */
    public static synchronized HSMgr getInstance() {
        if (_instance == null) {
            _instance = new HSMgr();
        }
        return _instance;
    }

    /**
     * 当前Activity上下文
     */
    public static Activity getCtx() {
        return mCtx;
    }

    /**
     * 当前包名
     *
     * @return 包名
     */
    public static String getPackageName() {
        return sPackageName;
    }

    //初始化sdk
    public static void initSdk(Activity activity) {
        sdk_meiqia.init(activity);
    }

    /**
     * Returns false only when neither config asset can be read; a malformed entry is skipped with
     * a stack trace and the rest still load.
     */
    public boolean initPlatform(Activity ctx, CallBack callback) {
        initSdk(ctx);//初始化sdk
        // mCtx must be set before the asset reads below, because they go through getCtx().
        mCtx = ctx;
        // A null callback keeps any CallBack registered earlier.
        if (callback != null) mCallback = callback;
        // Loading happens only while the list is empty, so later calls just refresh the Activity
        // and callback.
        if (mPlatModelList.size() == 0) {
            sPackageName = ctx.getPackageName();
            JSONArray array = null;
            try {
                array = Utils.getJsonArrayFromAssets(getCtx(), "PlatConfig_app.json");
                if (null == array) {
                    Log.e("HSMgr", "PlatConfig_app.json not config!");
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            // PlatConfig_app.json takes priority when present; PlatConfig.json is the fallback.
            if (null == array) {
                array = Utils.getJsonArrayFromAssets(getCtx(), "PlatConfig.json");
            }
            if (null == array) {
                Log.e("HSMgr", "PlatConfig.json not config!");
                return false;
            }
            for (int i = 0; i < array.length(); i++) {
                Model info = new Model();
                try {
                    JSONObject obj = array.getJSONObject(i);
                    info.platModel = obj.getString("PayModel");
                    info.platID = obj.getInt("PlatID");
                    info.platData = obj.getString("PlatData");
                    // PayModel must name a PlatModel subclass with an accessible no-argument
                    // constructor; a class of another type throws ClassCastException, which is not
                    // caught here.
                    Class<?> cla = Class.forName(info.platModel);
                    PlatModel module = (PlatModel) cla.newInstance();
                    module.initModel(info);
                    mPlatModelList.add(module);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            GNative.initClipBoard();
        }
        return true;
    }

    /**
     * 通过平台ID获取平台功能信息
     *
     * @param platID 平台ID
     * @hide
     */
    public Model getModelByPlatID(int platID) {
        // Returns a new Model copying the first module with that id, or null when none matches;
        // changing the copy does not change the module.
        Model ref = null;
        for (int i = 0; i < mPlatModelList.size(); i++) {
            PlatModel module = mPlatModelList.get(i);
            Model info = new Model();
            info.callback = module.mCallback;
            info.platID = module.mPlatID;
            info.platData = module.mPlatData;
            info.platModel = module.mPlatModel;
            if (module.mPlatID == platID) {
                ref = info;
                break;
            }
        }
        return ref;
    }

    /**
     * 支付
     *
     * @param info     {platid:1,...}
     * @param callback 回调函数
     */
    public void thirdPay(String info, int callback) {
        // platID stays -1 when parsing fails, so the failure result reports plat -1. Every module
        // with a matching id receives the request, and with no match nothing is sent back.
        int platID = -1;
        try {
            platID = new JSONObject(info).getInt("platid");
            for (int i = 0; i < mPlatModelList.size(); i++) {
                PlatModel module = mPlatModelList.get(i);
                if (platID == module.mPlatID) {
                    module.pay(info, callback);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            getInstance().onPayResult(PlatModel.Result_Fail, platID, callback, "", "参数有误");
        }

    }

    public void thirdExitGame(String platInfo) {
        // Unlike pay, share and login, a bad platInfo is only logged and sends no result.
        try {
            JSONObject jsonObject = new JSONObject(platInfo);
            int platID = jsonObject.getInt("platid");
            for (int i = 0; i < mPlatModelList.size(); i++) {
                PlatModel module = mPlatModelList.get(i);
                if (platID == module.mPlatID) {
                    module.thirdExitGame();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 分享
     *
     * @param info     {platid:1,url:"",title:"",content:"",imgPath:"",platName:""}
     * @param callback 回调函数
     */
    public void show(String info, int callback) {
        // Same routing as thirdPay, with parse failures reported through onShareResult.
        int platID = -1;
        try {
            platID = new JSONObject(info).getInt("platid");
            for (int i = 0; i < mPlatModelList.size(); i++) {
                PlatModel module = mPlatModelList.get(i);
                if (platID == module.mPlatID) {
                    module.show(info, callback);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            getInstance().onShareResult(PlatModel.Result_Fail, platID, callback, "", "参数有误");
        }

    }

    /**
     * 登陆
     *
     * @param info     {platid:1}
     * @param callback 回调函数
     */
    public void login(String info, int callback) {
        // Same routing as thirdPay, with parse failures reported through onLoginResult.
        int platID = -1;
        try {
            platID = new JSONObject(info).getInt("platid");
            for (int i = 0; i < mPlatModelList.size(); i++) {
                PlatModel module = mPlatModelList.get(i);
                if (platID == module.mPlatID) {
                    module.login(info, callback);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            getInstance().onLoginResult(PlatModel.Result_Fail, platID, callback, "", "参数有误");
        }
    }

    /**
     * 方法在当前Activity的onstart中调用
     */
    public void onStart() {
        for (int i = 0; i < mPlatModelList.size(); i++) {
            PlatModel module = mPlatModelList.get(i);
            module.onStart();
        }
    }

    /**
     * 方法在当前Activity的onstop中调用
     */
    public void onStop() {
        for (int i = 0; i < mPlatModelList.size(); i++) {
            PlatModel module = mPlatModelList.get(i);
            module.onStop();
        }
    }

    public void sdkOnDestroy() {

        sdk_meiqia.onDestroy();
    }


    /**
     * 方法在当前Activity的onDestroy中调用
     */
    public void onDestroy() {
        // Modules are destroyed before the SDK teardown in sdkOnDestroy.
        for (int i = 0; i < mPlatModelList.size(); i++) {
            PlatModel module = mPlatModelList.get(i);
            module.onDestroy();
        }
        sdkOnDestroy();
    }

    /**
     * 方法在当前Activity的onResume中调用
     */
    public void onResume() {
        for (int i = 0; i < mPlatModelList.size(); i++) {
            PlatModel module = mPlatModelList.get(i);
            module.onResume();
        }
    }

    /**
     * 方法在当前Activity的onPause中调用
     */
    public void onPause() {
        for (int i = 0; i < mPlatModelList.size(); i++) {
            PlatModel module = mPlatModelList.get(i);
            module.onPause();
        }
    }

    /**
     * 方法在当前Activity的onActivityResult中调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every module sees every result, whatever its requestCode, and sdk_photo sees it last.
        for (int i = 0; i < mPlatModelList.size(); i++) {
            PlatModel module = mPlatModelList.get(i);
            module.onActivityResult(requestCode, resultCode, data);
        }
        sdk_photo.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 登录结果回调，例如 {result:1,plat:1,data:"",msg:""}
     */
    public void onLoginResult(int result, int platID, int callback, String data, String msg) {
        onResult(result, platID, callback, data, msg);
    }

    /**
     * 支付结果回调，例如 {result:1,plat:1,data:"",msg:""}
     */
    public void onPayResult(int result, int platID, int callback, String data, String msg) {
        onResult(result, platID, callback, data, msg);
    }

    /**
     * 分享结果回调，例如 {result:1,plat:1,data:"",msg:""}
     */
    public void onShareResult(int result, int platID, int callback, String data, String msg) {
        onResult(result, platID, callback, data, msg);
    }

    /**
     * For example, onPayResult(1, 3, 42, "", "ok") sends
     * {"result":1,"plat":3,"data":"","msg":"ok"} to Lua handle 42, which GNative.toLuaFunC then
     * releases. A callback of -1 sends nothing.
     */
    public void onResult(int result, int platID, int callback, String data, String msg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("result", result);
            obj.put("plat", platID);
            obj.put("data", data);
            obj.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("HSMgr", "obj = " + obj.toString());
        GNative.toLuaFunC(callback, obj.toString());
    }

}
