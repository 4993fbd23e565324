/*
 * Exposes an API key from the native library "mt", which is loaded once when the class
 * initializes.
 */
package com.mt.starpoll.utils;

public class NativeWrapper {

    static {
        System.loadLibrary("mt");
    }

    public native String getApiKey();
}
