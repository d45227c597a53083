// Stand-in for China Telecom's eGame analytics agent: logs each call it gets.
package cn.egame.terminal.sdk.log;

import android.content.Context;
import android.util.Log;

public class EgameAgent
{
    public static void onPause(Context context)
    {
        Log.d("EgameAgent", "onPause " + context);
    }

    public static void onResume(Context context)
    {
        Log.d("EgameAgent", "onResume " + context);
    }
}
