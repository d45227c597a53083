/*
 * Tests CommService, the notification scheduler that MainActivity binds: notifyAt(tag, text, epoch
 * seconds) queues an entry in the "comm" preferences, and a background worker posts it once due.
 * Each test starts the activity with a China Mobile SIM, waits through GameHost.await while the
 * worker runs, then checks the posted notifications and the stored EVT_ keys. GameHost cancels the
 * activity's worker after each test.
 */
package com.dormetra.pkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dormetra.pkx.mm.xiaomi.R;
import com.dormetra.pkx.service.CommService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CommServiceTest extends GameHost
{
    /**
     * Whole seconds, the unit notifyAt takes.
     */
    private static long now()
    {
        return System.currentTimeMillis() / 1000;
    }

    private static SharedPreferences comm()
    {
        // The same preferences file the service keeps its queue in, so tests can read the entry
        // count and tags.
        return RuntimeEnvironment.getApplication().getSharedPreferences("comm", Context.MODE_PRIVATE);
    }

    private static String shownText() throws InterruptedException
    {
        await(() -> notifications().size() > 0);
        // await gives up silently after 5 s, so this returns null rather than failing on an empty
        // list.
        return notifications().size() == 0 ? null
            : notifications().getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Gives the worker two passes and handles what they post. */
    private static void letWorkerRun() throws InterruptedException
    {
        // Used where a test expects nothing to happen, since await would have no condition to stop
        // on.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dueEntryIsPostedAndOpensMainActivity() throws Exception
    {
        start("46000");
        // An hour ahead, so it stays queued while the due entry is shown.
        MainActivity.getCommBinder().notifyAt("later", "not yet", now() + 3600);
        MainActivity.getCommBinder().notifyAt("daily", "Your reward is ready", now() - 1);
        assertEquals("Your reward is ready", shownText());
        Notification posted = notifications().getNotification(0);
        assertEquals("Your reward is ready", posted.tickerText.toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
            posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.nify, posted.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
            shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // After more passes there is still one notification, so the posted entry is not shown a
        // second time.
        letWorkerRun();
        assertEquals(1, notifications().size());
        assertEquals("Your reward is ready", shownText());
    }

    @Test
    public void repeatedTagUpdatesTheEntry() throws Exception
    {
        start("46000");
        MainActivity.getCommBinder().notifyAt("daily", "first", now() + 3600);
        // Same tag, so this replaces "first" in place; once posted, EVT_num drops to 0, showing
        // that no second entry was queued.
        MainActivity.getCommBinder().notifyAt("daily", "second", now() - 1);
        assertEquals("second", shownText());
        await(() -> comm().getInt("EVT_num", -1) == 0);
        assertEquals(0, comm().getInt("EVT_num", -1));
    }

    @Test
    public void quietModeDropsDueEntriesUnshown() throws Exception
    {
        start("46000");
        // In quiet mode a due entry leaves the queue (EVT_num 0) without being shown.
        MainActivity.getCommBinder().setQuietMode(true);
        assertTrue(MainActivity.getCommBinder().getQuietMode());
        MainActivity.getCommBinder().notifyAt("daily", "quiet", now() - 1);
        // Waits until the worker has written the count at all.
        await(() -> comm().contains("EVT_num"));
        assertEquals(0, comm().getInt("EVT_num", -1));
        assertEquals(0, notifications().size());
    }

    @Test
    public void emptyTagIsRefused() throws Exception
    {
        start("46000");
        // An empty tag stores nothing, not even EVT_num, and shows nothing.
        MainActivity.getCommBinder().notifyAt("", "nothing", now() - 1);
        letWorkerRun();
        assertEquals(0, notifications().size());
        assertFalse(comm().contains("EVT_num"));
    }

    @Test
    public void entriesAreKeptForANewService() throws Exception
    {
        start("46000");
        // Three seconds ahead, so it is still queued when this service is cancelled, yet within
        // await's 5 s for the next one.
        MainActivity.getCommBinder().notifyAt("daily", "kept", now() + 3);
        await(() -> comm().getInt("EVT_num", 0) == 1);
        MainActivity.getCommBinder().cancel();
        assertEquals("daily", comm().getString("EVT_tag_0", ""));
        // A fresh service reads the kept queue on create and posts the entry once due.
        CommService service = Robolectric.buildService(CommService.class).create().get();
        try
        {
            assertEquals("kept", shownText());
        }
        finally
        {
            ((CommService.CommBinder)service.onBind(null)).cancel();
        }
    }

    @Test
    public void cancelClearsAndStartResumes() throws Exception
    {
        start("46000");
        CommService.CommBinder binder = MainActivity.getCommBinder();
        binder.notifyAt("daily", "before", now() - 1);
        assertEquals("before", shownText());
        // Cancel removes shown notifications, and entries added while cancelled wait until start
        // resumes the worker.
        binder.cancel();
        assertTrue(binder.isCancelled());
        await(() -> notifications().size() == 0);
        assertEquals(0, notifications().size());
        binder.notifyAt("daily", "after", now() - 1);
        letWorkerRun();
        assertEquals(0, notifications().size());
        binder.start();
        assertEquals("after", shownText());
        assertFalse(binder.isCancelled());
    }
}
