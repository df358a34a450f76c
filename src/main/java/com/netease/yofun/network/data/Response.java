package com.netease.yofun.network.data;

/**
 * Base of every response body; JsonBinder creates subclasses through their public no-arg
 * constructor and binds their annotated fields.
 */
public class Response {
}
