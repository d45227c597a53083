// Stand-in for China Mobile's analytics agent: logs each call it gets.
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

public class MobileAgent
{
    public static void onPause(Context context)
    {
        Log.d("MobileAgent", "onPause " + context);
    }

    public static void onResume(Context context)
    {
        Log.d("MobileAgent", "onResume " + context);
    }
}
