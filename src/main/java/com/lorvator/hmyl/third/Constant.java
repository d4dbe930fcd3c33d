/*
 * Payway string values; the shown pay methods compare only against PAY_IAP.
 */
package com.lorvator.hmyl.third;

public class Constant {
	public static final String PAY_IAP = "iap";
	public static final String PAY_WX = "wx";
	public static final String PAY_UNION = "union";
	public static final String PAY_ALIPAY = "alipay";
}
