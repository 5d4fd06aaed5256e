package com.zing.zalo.zalosdk.payment.direct;

import android.app.Activity;

/**
 * Stand-in for the Zalo SDK's payment service. No payment is made here: every order is kept in
 * lastOrder and answered unpaid (onCancel); only tests set paid.
 */
public class ZaloPaymentService {

    public enum PaymentMethodType {
        SMS, GOOGLE_WALLET
    }

    public static final ZaloPaymentService Instance = new ZaloPaymentService();

    public ZaloPaymentInfo lastOrder;
    public boolean paid = false;

    public void pay(Activity activity, ZaloPaymentInfo info, ZaloPaymentOption option, ZaloPaymentListener listener) {
        lastOrder = info;
        if (paid) {
            listener.onComplete(new ZaloPaymentWraper());
        } else {
            listener.onCancel();
        }
    }

    public void pay(Activity activity, PaymentMethodType type, ZaloPaymentInfo info, ZaloPaymentListener listener) {
        pay(activity, info, new ZaloPaymentOption(), listener);
    }
}
