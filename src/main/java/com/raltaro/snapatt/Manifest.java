package com.raltaro.snapatt;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * GCM convention: the package name plus .permission.C2D_MESSAGE.
         */
        public static final String C2D_MESSAGE="com.raltaro.snapatt.permission.C2D_MESSAGE";
    }
}
