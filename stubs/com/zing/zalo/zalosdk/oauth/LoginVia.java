package com.zing.zalo.zalosdk.oauth;

/** Stand-in for the Zalo SDK's login channels. */
public enum LoginVia {
    APP
}
