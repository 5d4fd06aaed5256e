package com.zing.zalo.zalosdk.payment.direct;

import java.util.List;

/** Stand-in for the Zalo SDK's payment order. */
public class ZaloPaymentInfo {
    public long appID;
    public String appTranxID;
    public long appTime;
    public String appUser;
    public long amount;
    public long suggestAmount;
    public List<ZaloPaymentItem> items;
    public String description;
    public String embedData;
    public String displayInfo;
    public String displayName;
    public String skuID;
    public String mac;
}
