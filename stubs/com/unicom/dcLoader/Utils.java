// Stand-in for China Unicom's pay SDK, which cannot be had here. No carrier is reached: every
// order is answered unpaid unless a test sets answer to "paid" or "cancelled".
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils
{
    private static final int PAID = 1;
    private static final int UNPAID = 2;
    private static final int CANCELLED = 3;

    /** Set by tests only. */
    public static String answer = "unpaid";

    private static Utils instance;

    public interface UnipayPayResultListener
    {
        void PayResult(String paycode, int status, int type, String desc);
    }

    public static Utils getInstances()
    {
        if(instance == null)
        {
            instance = new Utils();
        }
        return instance;
    }

    public void initSDK(Context context, UnipayPayResultListener listener)
    {
        Log.d("Utils", "initSDK " + context);
    }

    public void onPause(Context context)
    {
        Log.d("Utils", "onPause " + context);
    }

    public void onResume(Context context)
    {
        Log.d("Utils", "onResume " + context);
    }

    public void pay(Context context, String paycode, UnipayPayResultListener listener)
    {
        Log.d("Utils", "pay " + paycode);
        if("paid".equals(answer))
        {
            listener.PayResult(paycode, PAID, 0, "");
        }
        else if("cancelled".equals(answer))
        {
            listener.PayResult(paycode, CANCELLED, 0, "cancelled");
        }
        else
        {
            listener.PayResult(paycode, UNPAID, 0, "unpaid");
        }
    }
}
