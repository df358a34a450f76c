/*
 * Holds the receive permission name as a string constant inside a nested holder class.
 */
package com.dalrira.qk2dgame;

public final class Manifest {

    /** 存放所有permission常量的地方 */
    public static final class permission {
        public static final String RECEIVE = "com.hyrj.yofun.permission.xenv.RECEIVE";


    }
}
