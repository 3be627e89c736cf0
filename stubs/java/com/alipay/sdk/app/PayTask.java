/*
 * Stand-in for Alipay's pay task (com.alipay.sdk.app), a billing service that cannot be had here:
 * it never pays. See README.md.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers 4000 (failed) for an order without text or sign, otherwise 6001 (the person left unpaid). */
    public String pay(String orderInfo, boolean showLoading) {
        boolean signed = !TextUtils.isEmpty(orderInfo) && !orderInfo.contains("sign=\"\"") && !orderInfo.contains("sign=\"null\"");
        String status = signed ? "6001" : "4000";
        String memo = signed ? "用户中途取消" : "订单参数错误";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
