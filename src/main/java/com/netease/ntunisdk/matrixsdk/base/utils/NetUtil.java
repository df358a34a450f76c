/*
 * HTTPQueue uses these on every connection: 10 s to connect and 15 s per read.
 */
package com.netease.ntunisdk.matrixsdk.base.utils;

/**
 * 网络请求超时（毫秒）
 */
public class NetUtil {
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int SO_TIMEOUT = 15000;
}
