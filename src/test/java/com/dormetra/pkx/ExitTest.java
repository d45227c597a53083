/*
 * Checks the back-key exit path per carrier. China Telecom's tryExit returns 0 and shows
 * CheckTool's dialog, and only its Exit button sends nativeExitCallback(0) to the game. China
 * Mobile and China Unicom return -1, show no dialog and send nothing. ShadowSpCallback.calls
 * records what the game received.
 */
package com.dormetra.pkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.dormetra.pkx.jni.ShadowSpCallback;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExitTest extends GameHost
{
    /**
     * Fails unless tryExit returns 0 and a dialog is showing; it presses the button, runs what the
     * click queued, and returns the dialog so the caller can check that it closed.
     */
    private static AlertDialog backAndAnswer(int button)
    {
        assertEquals(0, MainActivity.getServiceProvider().tryExit());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void telecomExitDialogReachesTheGameOnExitOnly()
    {
        start("46003");
        assertFalse(backAndAnswer(AlertDialog.BUTTON_NEGATIVE).isShowing());
        // Cancel closes the dialog but tells the game nothing.
        assertTrue(ShadowSpCallback.calls.isEmpty());
        assertFalse(backAndAnswer(AlertDialog.BUTTON_POSITIVE).isShowing());
        assertEquals(Arrays.asList("nativeExitCallback(0)"), ShadowSpCallback.calls);
    }

    @Test
    public void mobileAndUnicomLeaveTheExitToTheGame()
    {
        for(String sim : new String[] {"46000", "46001"})
        {
            start(sim);
            // Each start makes a new binder, and the after-test cleanup reaches only the last one,
            // so this one is stopped here.
            MainActivity.getCommBinder().cancel();
            assertEquals(sim, -1, MainActivity.getServiceProvider().tryExit());
            assertNull(sim, ShadowAlertDialog.getLatestAlertDialog());
        }
        assertTrue(ShadowSpCallback.calls.isEmpty());
    }
}
