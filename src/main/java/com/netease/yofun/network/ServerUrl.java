package com.netease.yofun.network;

public final class ServerUrl {
    /**
     * Signed POST that creates a hub order; the answer feeds the MuMu payment.
     */
    public static String getCreateOrderUrl() {
        // Uses the same host as the user post in UserApi, so change both together.
        return "https://api.example/api/v1/order";
    }
}
