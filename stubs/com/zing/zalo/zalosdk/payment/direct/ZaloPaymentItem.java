package com.zing.zalo.zalosdk.payment.direct;

/** Stand-in for the Zalo SDK's payment order line. */
public class ZaloPaymentItem {
    public String itemID;
    public String itemName;
    public long itemPrice;
    public long itemQuantity;
}
