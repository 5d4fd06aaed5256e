package com.facebook;

/** Stand-in for the Facebook SDK 3 token cache; the Session stand-in keeps its token in the saved state. */
public abstract class TokenCachingStrategy {
}
