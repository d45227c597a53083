/*
 * Native entry points through which providers hand pay and exit results to the game.
 */
package com.dormetra.pkx.jni;

public class SpCallback
{
    public static native void nativePayResultCallback(int code, String msg);

    public static native void nativeExitCallback(int code);
}
