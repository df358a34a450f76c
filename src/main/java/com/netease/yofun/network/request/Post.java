package com.netease.yofun.network.request;

import com.netease.yofun.network.data.Response;

/**
 * Subclass it (anonymously or by name) with a concrete response type: Request reads the type
 * from the generic superclass.
 */
public class Post<T extends Response> extends Request<T> {

    /**
     * A plain new Post<X>(url) loses X to erasure, so subclass it instead, e.g. new
     * Post<UserResponse>(url) {}.
     */
    public Post(String url) {
        super(url, POST);
    }
}
