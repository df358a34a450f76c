package com.obbedex.services.api.network;

/**
 * Receives the result of a ServiceApi request: the parsed envelope, or the failure that kept the
 * request from getting one.
 */
public interface NetworkCallback {
    void onSuccess(Object result);

    void onFailure(Exception e);
}
