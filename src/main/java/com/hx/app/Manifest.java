/*
 * Declares the permission name string used by this app package.
 */
package com.hx.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.hx.app.permission.C2D_MESSAGE";
    }
}
