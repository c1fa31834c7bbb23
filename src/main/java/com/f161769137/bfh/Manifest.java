/*
 * Holds a permission name as a String constant for lookups in code.
 */
package com.f161769137.bfh;

public final class Manifest {

    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
