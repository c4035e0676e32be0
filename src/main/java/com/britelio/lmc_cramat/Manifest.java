package com.britelio.lmc_cramat;

public final class Manifest {
    /**
     * Permission name constants, prefixed with the application's package name.
     */
    public static final class permission {
        // Manifest permission to avoid third party applications to receive the messages 
        public static final String C2D_MESSAGE="com.britelio.lmc_cramat.permission.C2D_MESSAGE";
    }

}
