package com.zing.zalo.zalosdk.core.exception;

/** Stand-in for the Zalo SDK's error when the SDK is used before it is set up. */
public class InitializedException extends Exception {
}
