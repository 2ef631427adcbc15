/*
 * Declares the app's own C2D_MESSAGE permission name as a string constant for use from code.
 */
package com.pridaren.userVersion;

public final class Manifest {

    public final static class permission {

        /**
         * com.pridaren.userVersion.permission.C2D_MESSAGE
         */
        public static final java.lang.String C2D_MESSAGE = "com.pridaren.userVersion.permission.C2D_MESSAGE";
    }
}
