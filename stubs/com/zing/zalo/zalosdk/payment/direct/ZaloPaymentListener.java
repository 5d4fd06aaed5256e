package com.zing.zalo.zalosdk.payment.direct;

/** Stand-in for the Zalo SDK's payment listener. */
public interface ZaloPaymentListener {
    void onCancel();

    void onComplete(ZaloPaymentWraper wrapper);

    void onSMSCallBack(String msg);
}
