/*
 * Holds permission name strings under the com.pellavik package, grouped in a nested permission
 * class.
 */
package com.pellavik;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "com.pellavik.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE = "com.pellavik.permission.MAPS_RECEIVE";


        public static final String CALL_PHONE = "com.pellavik.permission.CALL_PHONE";

    }
}
