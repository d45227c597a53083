// Stand-in for the game's native library, which implements SpCallback's native methods: a
// Robolectric shadow (declared in robolectric.properties) that records and prints each call.
package com.dormetra.pkx.jni;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SpCallback.class)
public class ShadowSpCallback
{
    public static final List<String> calls = new ArrayList<String>();

    private static void record(String call)
    {
        System.out.println("game: " + call);
        calls.add(call);
    }

    @Implementation
    public static void nativePayResultCallback(int code, String msg)
    {
        record("nativePayResultCallback(" + code + ", \"" + msg + "\")");
    }

    @Implementation
    public static void nativeExitCallback(int code)
    {
        record("nativeExitCallback(" + code + ")");
    }
}
