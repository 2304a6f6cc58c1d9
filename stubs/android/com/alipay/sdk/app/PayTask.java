package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (the payment service can't be had here). pay() takes no
 * money and answers unpaid, in the form the real service answers: resultStatus={..};result={..};memo={..}.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (orderInfo == null || orderInfo.length() == 0) {
			return "resultStatus={4001};result={};memo={订单参数错误}";
		}
		return "resultStatus={4000};result={};memo={订单支付失败：支付服务不可用}";
	}
}
