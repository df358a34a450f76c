/*
 * Stand-in, not product code: the aggregator host SDK's JuHeConstants, the role data types the
 * game submits.
 */
package com.gartavia.utils;

public class JuHeConstants {
    public static final String JUHE_DATA_CREATE_ROLE = "createRole";
    public static final String JUHE_DATA_ROLE_LEVELUP = "roleLevelUp";
    public static final String JUHE_DATA_ROLE_LOGIN = "roleLogin";
}
