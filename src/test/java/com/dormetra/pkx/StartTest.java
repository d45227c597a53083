/*
 * Checks what starting MainActivity does: the SIM operator code picks the provider ID, a long
 * toast appears, and the service binder is connected with its worker running. It also checks that
 * one pause and one resume reach the matching carrier analytics stub, in that order.
 */
package com.dormetra.pkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Toast;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends GameHost
{
    @Test
    public void unicomSimStartsSpUnicomWithToastAndBoundService()
    {
        start("46001");
        assertEquals(2, MainActivity.getServiceProvider().getID());
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertNotNull(MainActivity.getCommBinder());
        assertFalse(MainActivity.getCommBinder().isCancelled());
    }

    @Test
    public void simOperatorPicksTheProvider()
    {
        // Each pair is an operator code and the expected ID; an empty code, as with no SIM, gives
        // China Mobile's 1.
        String[][] cases = {{"46001", "2"}, {"46006", "2"}, {"46009", "2"}, {"46003", "3"}, {"46005", "3"},
            {"46011", "3"}, {"46000", "1"}, {"", "1"}};
        for(String[] c : cases)
        {
            start(c[0]);
            // Stops this activity's worker before the next start replaces the static binder.
            MainActivity.getCommBinder().cancel();
            assertEquals(c[0], Integer.parseInt(c[1]), MainActivity.getServiceProvider().getID());
        }
    }

    @Test
    public void pauseAndResumeReachTheCarrierAnalytics()
    {
        String[][] cases = {{"46000", "MobileAgent"}, {"46001", "Utils"}, {"46003", "EgameAgent"}};
        for(String[] c : cases)
        {
            ActivityController<MainActivity> controller = start(c[0]);
            MainActivity.getCommBinder().cancel();
            // Clears the start-up logs, so only the pause and resume calls are counted.
            ShadowLog.clear();
            controller.pause().resume();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(c[1]);
            // Exactly one log line per hook; for China Unicom the pay SDK's Utils class takes the
            // hooks.
            assertEquals(c[1], 2, logs.size());
            assertTrue(logs.get(0).msg.startsWith("onPause"));
            assertTrue(logs.get(1).msg.startsWith("onResume"));
        }
    }
}
