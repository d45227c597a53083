// The start command: runs MainActivity under Robolectric, its host here, and does the host's and
// the game's part from -D properties (sim, buy, notify, exit; see the README). Not a test.
package com.dormetra.pkx;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.os.Looper;

import com.dormetra.pkx.jni.IServiceProvider;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void run() throws Exception
    {
        // Sends android.util.Log output to standard output, so the stub SDKs' init, order and
        // analytics lines show up beside the printed results.
        ShadowLog.stream = System.out;
        // Without the sim property the operator is empty, which MainActivity treats as China
        // Mobile.
        ActivityController<MainActivity> controller = GameHost.start(System.getProperty("sim", ""));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        IServiceProvider provider = MainActivity.getServiceProvider();
        System.out.println("provider: " + provider.getID());
        // MainActivity forwards this pause and this resume to the provider's analytics hooks.
        controller.pause().resume();

        int order = 0;
        // buy is a comma-separated list of item numbers; "5,12" orders item 5 as order-1 and item
        // 12 as order-2.
        for(String item : System.getProperty("buy", "").split(","))
        {
            // An unset buy splits to one empty string, and "5,,12" has one in the middle; skipping
            // them keeps the order counter to real items.
            if(item.isEmpty()) continue;
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("ord_pay_type", item);
            System.out.println("buy: item " + item + ", order order-" + (++order));
            // The provider's answer reaches the game through SpCallback and is printed as a
            // "game:" line.
            provider.pay("order-" + order, 0, 0, data);
        }

        String what = System.getProperty("notify");
        if(what != null)
        {
            // The due time is in epoch seconds and one second past, so the entry is due at once.
            MainActivity.getCommBinder().notifyAt("start", what, System.currentTimeMillis() / 1000 - 1);
            GameHost.await(() -> GameHost.notifications().size() > 0);
            Notification posted = GameHost.notifications().getAllNotifications().get(0);
            System.out.println("notification: title '" + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                + "', text '" + posted.extras.getCharSequence(Notification.EXTRA_TEXT) + "', tap opens "
                + shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        String exit = System.getProperty("exit");
        if(exit != null)
        {
            // Per ExitTest, 0 means the provider showed its own exit dialog (China Telecom), and
            // -1 means it leaves the exit to the game.
            System.out.println("back: tryExit() = " + provider.tryExit());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if(dialog != null)
            {
                System.out.println("exit dialog: answering " + exit);
                // Only "yes" presses Exit; any other value presses Cancel.
                dialog.getButton("yes".equals(exit) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                // Runs what the click queued on the main looper before the worker is stopped.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        MainActivity.getCommBinder().cancel();
    }
}
