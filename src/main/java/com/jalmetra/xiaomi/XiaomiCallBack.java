/*
 * Callback contract reporting login and payment result codes to a listener.
 */
package com.jalmetra.xiaomi;

public interface XiaomiCallBack {
    public void onXiaomiLogin(int result, String error_msg);

    public void onXiaoMiPay(int result);

}
