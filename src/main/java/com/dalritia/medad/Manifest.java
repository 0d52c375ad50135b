/*
 * Holds one permission name string for this package's C2D messages.
 */
package com.dalritia.medad;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalritia.medad.permission.C2D_MESSAGE";
    }
}
