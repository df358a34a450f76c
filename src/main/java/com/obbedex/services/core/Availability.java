/*
 * Declares one boolean query that implementers answer to say whether they are usable.
 */
package com.obbedex.services.core;

// 对外API可用性
public interface Availability {

    boolean isAvailable();
}
