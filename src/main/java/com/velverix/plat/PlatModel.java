/*
 * Base class for one third-party platform module. HSMgr creates a subclass by reflection, fills it
 * through initModel from a config entry, then routes login, pay and share requests and Activity
 * lifecycle calls to it. Subclasses must implement the three request methods; the lifecycle and
 * exit hooks do nothing unless overridden.
 */
package com.velverix.plat;

import android.content.Intent;

public abstract class PlatModel {
    /**
     * Codes sent as the "result" field by HSMgr.onResult; Result_Cancel and Result_UnSupport share
     * 3, so the receiver cannot tell them apart.
     */
    public static final int Result_Success = 1;
    public static final int Result_Fail = 2;
    public static final int Result_Cancel = 3;  //或者代表着不支持的操作
    public static final int Result_UnSupport = 3;

    protected String mPlatModel = "";   // 功能
    /**
     * HSMgr compares this with the platid of each request JSON.
     */
    protected int mPlatID = 0;          // 平台ID
    protected String mPlatData = "";    // 平台数据
    protected int mCallback = -1;       // 回调函数

    /** 初始化，ID，Model，数据等等
     * @param info 平台配置
     */
    public void initModel(Model info) {
        mPlatModel = info.platModel;
        mPlatID = info.platID;
        mPlatData = info.platData;
        // HSMgr.initPlatform leaves Model.callback unset, so this receives Model's default 0
        // rather than -1.
        mCallback = info.callback;
    }

    /**
     * 登录
     */
    public abstract void login(String info, int callback);

    /**
     * 支付
     */
    public abstract void pay(String info, int callback);

    /**
     * 分享
     */
    public abstract void show(String info, int callback);

    /**
     * 当前AcTivity的onStart中调用
     */
    public void onStart() {
       
    }

    /**
     * 当前AcTivity的onStop中调用
     */
    public void onStop() {
       
    }

    /**
     * 当前AcTivity的onDestroy中调用
     */
    public void onDestroy() {
        
    }

    /**
     * 当前AcTivity的onResume中调用
     */
    public void onResume() {
       
    }

    /**
     * 当前AcTivity的onPause中调用
     */
    public void onPause() {
       
    }

    /**
     * 退出游戏的时候调用
     */

    public void thirdExitGame() {

    }

    /**
     * 当前AcTivity的onActivityResult中调用
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }

    @Override
    public String toString() {
        return "platModel = " + mPlatModel + " platID = " + mPlatID + " platData = " + mPlatData;
    }

}
