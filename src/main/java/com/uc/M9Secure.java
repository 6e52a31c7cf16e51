/*
 * Loads the m9secure native library at class initialization and exposes m9Encode over it.
 */
package com.uc;

public class M9Secure {
    static {
        System.loadLibrary("m9secure");
    }
    public native static byte[] m9Encode(byte[] context);
}
