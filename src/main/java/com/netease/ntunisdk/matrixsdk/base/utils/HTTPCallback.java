package com.netease.ntunisdk.matrixsdk.base.utils;

/**
 * HTTPQueue 请求结果回调，在队列线程上执行。
 * result 为响应内容（无响应时为 ""），errorDetail 为出错说明（成功时为 ""）；
 * 返回 true 表示要求在剩余重试次数内重发请求。
 */
public interface HTTPCallback {
    /**
     * Returning true asks for another send, but it is sent only while leftRetry is above zero.
     */
    boolean processResult(String result, String errorDetail);
}
