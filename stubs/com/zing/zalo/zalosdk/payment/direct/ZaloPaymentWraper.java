package com.zing.zalo.zalosdk.payment.direct;

/** Stand-in for the Zalo SDK's completed payment. */
public class ZaloPaymentWraper {
}
