/*
 * Holds the name string of a permission defined under this app's package.
 */
package com.veldavia.pt;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.veldavia.pt.permission.C2D_MESSAGE";
    }
}
