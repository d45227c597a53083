// Stand-in for China Telecom's eGame pay SDK, which cannot be had here. No carrier is reached:
// every order is answered unpaid unless a test sets answer to "paid" or "cancelled".
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class EgamePay
{
    /** Set by tests only. */
    public static String answer = "unpaid";

    public static void init(Activity activity)
    {
        Log.d("EgamePay", "init " + activity);
    }

    public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener)
    {
        Log.d("EgamePay", "pay " + params.get("toolsAlias"));
        if("paid".equals(answer))
        {
            listener.paySuccess(params);
        }
        else if("cancelled".equals(answer))
        {
            listener.payCancel(params);
        }
        else
        {
            listener.payFailed(params, -1);
        }
    }
}
