/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.calbelio.hundou;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.calbelio.hundou.permission.JPUSH_MESSAGE";
    }
}
