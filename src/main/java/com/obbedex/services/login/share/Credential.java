/*
 * Wraps one string value given at construction.
 */
package com.obbedex.services.login.share;

/**
 * 凭证
 */
public class Credential {

    public Credential(String value) {
        this.value = value;
    }

    private String value;
}
