// The start command: runs MainActivity under Robolectric, its host here, and does the host's and
// the game's part from -D properties (sim, buy, notify, exit; see the README). Not a test.
package com.dormetra.pkx;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dormetra.pkx.jni.IServiceProvider;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void run() throws Exception
    {
        ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
            .setSimOperator(System.getProperty("sim", ""));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        IServiceProvider provider = MainActivity.getServiceProvider();
        System.out.println("provider: " + provider.getID());
        controller.pause().resume();

        int order = 0;
        for(String item : System.getProperty("buy", "").split(","))
        {
            if(item.isEmpty()) continue;
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("ord_pay_type", item);
            System.out.println("buy: item " + item + ", order order-" + (++order));
            provider.pay("order-" + order, 0, 0, data);
        }

        String what = System.getProperty("notify");
        if(what != null)
        {
            MainActivity.getCommBinder().notifyAt("start", what, System.currentTimeMillis() / 1000 - 1);
            ShadowNotificationManager notifications = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
            for(int i = 0; i < 50 && notifications.size() == 0; i++)
            {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Notification posted = notifications.getAllNotifications().get(0);
            System.out.println("notification: title '" + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                + "', text '" + posted.extras.getCharSequence(Notification.EXTRA_TEXT) + "', tap opens "
                + shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        String exit = System.getProperty("exit");
        if(exit != null)
        {
            System.out.println("back: tryExit() = " + provider.tryExit());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if(dialog != null)
            {
                System.out.println("exit dialog: answering " + exit);
                dialog.getButton("yes".equals(exit) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        MainActivity.getCommBinder().cancel();
    }
}
