// Stand-in for China Mobile's MM purchase SDK, which cannot be had here. No carrier is reached:
// every order is answered unpaid unless a test sets answer to "paid".
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Purchase
{
    private static final int PAID = 102;
    private static final int UNPAID = -1;

    /** Set by tests only. */
    public static String answer = "unpaid";

    private static Purchase instance;
    private static int orders = 0;

    private String appId;

    public static Purchase getInstance()
    {
        if(instance == null)
        {
            instance = new Purchase();
        }
        return instance;
    }

    public static String getReason(int status)
    {
        return status == PAID ? "paid" : "unpaid (" + status + ")";
    }

    public void setAppInfo(String appId, String appKey, int mode) throws Exception
    {
        this.appId = appId;
    }

    public void init(Context context, OnPurchaseListener listener) throws Exception
    {
        Log.d("Purchase", "init " + appId);
        listener.onInitFinish(0);
    }

    public String order(Context context, String paycode, OnPurchaseListener listener) throws Exception
    {
        String tradeId = appId + "-" + (++orders);
        Log.d("Purchase", "order " + paycode + " trade " + tradeId);
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("Paycode", paycode);
        info.put("TradeID", tradeId);
        listener.onBillingFinish("paid".equals(answer) ? PAID : UNPAID, info);
        return tradeId;
    }
}
