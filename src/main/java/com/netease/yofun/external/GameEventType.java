/*
 * Kinds of game event carried by GameEventInfo: login, role creation, level-up.
 */
package com.netease.yofun.external;

public enum GameEventType {
    LOGIN_SUCCESS, ROLE_CREATE_SUCCESS, ROLE_UPGRADE
}
