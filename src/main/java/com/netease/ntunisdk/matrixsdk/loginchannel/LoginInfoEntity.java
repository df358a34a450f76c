/*
 * Shared static login state, the user id and login token, both empty until set.
 */
package com.netease.ntunisdk.matrixsdk.loginchannel;

public class LoginInfoEntity {

    public static  String loginToken = "";   //登录token
    public static  String userId = "";   //用户id

}
