/*
 * Three role events, and their declaration order fixes each constant's ordinal.
 */
package com.obbedex.services.external;

/**
 * 游戏角色事件类型
 */
public enum MuMuGameEventType {
    LOGIN_SUCCESS,
    ROLE_CREATE_SUCCESS,
    ROLE_UPGRADE
}
