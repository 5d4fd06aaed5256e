package com.zing.zalo.zalosdk.payment.direct;

/** Stand-in for the Zalo SDK's payment options; the payment stand-in offers no methods to exclude. */
public class ZaloPaymentOption {

    public void addExcludePaymentMethodType(ZaloPaymentService.PaymentMethodType type) {
    }
}
