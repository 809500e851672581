/*
 * Checks the preset odometer screen. It sends RSU, RMR and RMC on opening and accepts up to six
 * typed digits. It asks for confirmation, and on Yes it sends the value as a six-digit SMC request
 * followed by RHV, then returns to the setup menu. In kilometres, the shown and typed values are
 * converted to and from miles.
 */
package com.bralavex.motorcycle;

import android.app.Dialog;
import android.view.View;

import com.bralavex.motorcycle.fragments.setup.SetupMenuFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PresetOdoTest extends SetupAppTest {

    @Test
    public void presetOdoSavesTheMilesTyped() throws Exception {
        open("MLX-2004", "preset odo");
        assertEquals(Arrays.asList("RSU", "RMR", "RMC"), sent());
        assertShows("12345");
        assertTrue(enabled("miles"));
        assertFalse(enabled("save"));
        tap("type:100", "save");
        assertShows("Is 100 miles the correct mileage?");
        tap("Yes");
        assertEquals(Arrays.asList("SMC000100", "RHV"), sent());
        assertTrue(wasShown("SAVING"));
        // The saving dialog has been shown and closed again by the time this runs, so only the
        // record of shown dialogs still holds it.
        assertFalse(texts().contains("SAVING"));
        assertTrue(top() instanceof SetupMenuFragment);
    }

    /** Whether a dialog showed that text at some time (the gauge may already have closed it). */
    private boolean wasShown(String text) {
        ArrayList<View> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Searches the content view of every dialog shown; because all matches go into one
            // list, a match in any dialog counts.
            dialog.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    /** Kilometres are shown × 1.6094 and saved back in miles, rounded up. */
    @Test
    public void kilometresAreConvertedBothWays() throws Exception {
        connect("MLX-8604");
        gauge.set("SU", "K");
        tap("setup", "preset odo");
        assertShows("kilometers");
        // 12345 miles × 1.6094 = 19868.04, shown as 19868; later 160 km ÷ 1.6094 = 99.4, rounded
        // up to 100 and sent as SMC000100.
        assertShows("19868");
        sent();
        tap("type:160", "save");
        assertShows("Is 160 kilometers the correct mileage?");
        tap("Yes");
        assertEquals(Arrays.asList("SMC000100", "RHV"), sent());
    }

    @Test
    public void aClosedPresetWindowDisablesTheMiles() throws Exception {
        connect("MLX-2004");
        gauge.set("MR", "NONE");
        tap("setup", "preset odo");
        assertFalse(enabled("miles"));
        assertFalse(enabled("save"));
    }

    @Test
    public void theInputTakesSixDigitsOnly() throws Exception {
        open("MLX-2004", "preset odo");
        tap("type:12a");
        assertShows("12345");
        assertFalse(enabled("save"));
        tap("type:1234567", "save");
        assertShows("Is 123456 miles the correct mileage?");
    }
}
