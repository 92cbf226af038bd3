/*
 * Exposes two permission names as string constants in a nested permission class, so code can refer
 * to them without literals.
 */
package com.example.shandi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE = "com.example.shandi.permission.JPUSH_MESSAGE";
    }
}
