/*
 * Base of the tests: it runs them under Robolectric, resets the stub SDKs' answers and the
 * game-call record before each test, and stops the CommService worker after it. start sets the SIM
 * operator and then builds the activity; notifications and await let subclasses watch what the
 * worker posts.
 */
package com.dormetra.pkx;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;

import com.dormetra.pkx.jni.ShadowSpCallback;
import com.unicom.dcLoader.Utils;

import java.util.function.BooleanSupplier;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** Does the host's and the game's part around MainActivity for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost
{
    @Before
    public void clearRecords()
    {
        ShadowSpCallback.calls.clear();
        // Each test starts from an empty call record, with all three stub SDKs answering unpaid,
        // whatever the previous test set.
        Purchase.answer = Utils.answer = EgamePay.answer = "unpaid";
    }

    @After
    public void stopWorker()
    {
        // Only the binder of the activity started last; tests that start several activities cancel
        // the earlier ones themselves.
        MainActivity.getCommBinder().cancel();
    }

    static ActivityController<MainActivity> start(String sim)
    {
        // Must come before the activity is built, because onCreate reads the operator.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator(sim);
        // setup drives create, start and resume; by return the service binder is connected, as
        // StartTest checks.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static ShadowNotificationManager notifications()
    {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    /** Lets the worker run its passes and the main thread handle what they post, for up to 5 s. */
    static void await(BooleanSupplier done) throws InterruptedException
    {
        // At most 50 rounds of 100 ms; it returns early once done holds and returns quietly on
        // timeout, so callers assert afterwards.
        for(int i = 0; i < 50 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
