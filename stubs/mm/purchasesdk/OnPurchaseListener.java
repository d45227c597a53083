// Stand-in for China Mobile's MM purchase SDK: the listener that the SDK reports to.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener
{
    void onAfterApply();

    void onAfterDownload();

    void onBeforeApply();

    void onBeforeDownload();

    void onBillingFinish(int status, HashMap arg1);

    void onInitFinish(int status);

    void onQueryFinish(int status, HashMap arg1);

    void onUnsubscribeFinish(int status);
}
