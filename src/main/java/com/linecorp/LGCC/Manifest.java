/*
 * Exposes one permission-name constant, C2D_MESSAGE, as a compile-time string.
 */
package com.linecorp.LGCC;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.linecorp.LGCC.permission.C2D_MESSAGE";
    }
}
