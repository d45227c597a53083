/*
 * Drives pay through each carrier's stub SDK. buy sends an item number under "ord_pay_type",
 * assertOrdered looks for the resulting paycode in the stub's log, and assertResults compares the
 * results the game received, in order. The codes seen are 3 for paid, -1 for unpaid and -2 for
 * cancelled.
 */
package com.dormetra.pkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.egame.terminal.paysdk.EgamePay;

import com.dormetra.pkx.jni.ShadowSpCallback;
import com.unicom.dcLoader.Utils;

import java.util.Arrays;
import java.util.HashMap;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PayTest extends GameHost
{
    private static void buy(String item)
    {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("ord_pay_type", item);
        // The order ID embeds the item; the amounts 1 and 10 are arbitrary.
        MainActivity.getServiceProvider().pay("order-" + item, 1, 10, data);
    }

    private static void assertOrdered(String tag, String paycode)
    {
        // The leading space anchors the paycode's start within a log line such as "order <paycode>
        // trade ...".
        assertTrue(ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(" " + paycode)));
    }

    private static void assertResults(String... results)
    {
        assertEquals(Arrays.asList(results), ShadowSpCallback.calls);
    }

    @Test
    public void chinaMobilePaidAndUnpaid()
    {
        start("46000");
        Purchase.answer = "paid";
        buy("5");
        Purchase.answer = "unpaid";
        buy("12");
        // Items 5 and 12 give China Mobile codes ending in 05 and 12.
        assertOrdered("Purchase", "30000877853805");
        assertOrdered("Purchase", "30000877853812");
        assertResults("nativePayResultCallback(3, \"\")", "nativePayResultCallback(-1, \"\")");
    }

    @Test
    public void chinaUnicomPaidAndCancelled()
    {
        start("46001");
        Utils.answer = "paid";
        buy("5");
        Utils.answer = "cancelled";
        buy("1");
        // For China Unicom, item 5 gives 004 and item 1 gives 001.
        assertOrdered("Utils", "004");
        assertOrdered("Utils", "001");
        assertResults("nativePayResultCallback(3, \"\")", "nativePayResultCallback(-2, \"\")");
    }

    @Test
    public void chinaTelecomPaidCancelledAndUnpaid()
    {
        start("46003");
        EgamePay.answer = "paid";
        buy("5");
        EgamePay.answer = "cancelled";
        buy("2");
        EgamePay.answer = "unpaid";
        buy("3");
        // For China Telecom, item 5 gives 5170233 and item 2 gives 5170231; item 3's code is not
        // checked.
        assertOrdered("EgamePay", "5170233");
        assertOrdered("EgamePay", "5170231");
        assertResults("nativePayResultCallback(3, \"\")", "nativePayResultCallback(-2, \"\")",
            "nativePayResultCallback(-1, \"\")");
    }

    @Test
    public void missingOrNonNumericItemOrdersNothing()
    {
        for(String sim : new String[] {"46000", "46001", "46003"})
        {
            start(sim);
            // Stops this activity's worker and clears the log, so only this SIM's pay attempts are
            // checked.
            MainActivity.getCommBinder().cancel();
            ShadowLog.clear();
            // Both a missing item and a non-numeric one leave every SDK untouched and send the
            // game no result, as the empty assertResults below confirms.
            MainActivity.getServiceProvider().pay("order-x", 1, 10, new HashMap<String, String>());
            buy("five");
            assertTrue(sim, ShadowLog.getLogsForTag("Purchase").isEmpty());
            assertTrue(sim, ShadowLog.getLogsForTag("Utils").isEmpty());
            assertTrue(sim, ShadowLog.getLogsForTag("EgamePay").isEmpty());
        }
        assertResults();
    }
}
