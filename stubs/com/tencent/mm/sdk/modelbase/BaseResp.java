/*
 * Stand-in, not product code: the WeChat SDK's BaseResp (a result WeChat sends back), with only
 * the members this project reads.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
