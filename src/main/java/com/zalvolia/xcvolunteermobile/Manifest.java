/*
 * Holds the JPUSH_MESSAGE permission name as a constant string for use in code.
 */
package com.zalvolia.xcvolunteermobile;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.zalvolia.xcvolunteermobile.permission.JPUSH_MESSAGE";
    }
}
