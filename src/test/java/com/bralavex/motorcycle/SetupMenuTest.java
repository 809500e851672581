/*
 * Checks the setup menu's mode check. Opening setup shows a cancelable checking prompt and sends
 * RHV. An R reply shows a read-only message whose OK returns to the main menu, even when the reply
 * arrives after the user has moved on to a setup screen. On a writable gauge, each menu item opens
 * its screen.
 */
package com.bralavex.motorcycle;

import com.bralavex.motorcycle.fragments.MainMenuFragment;
import com.bralavex.motorcycle.fragments.setup.speedtach.SpeedTachMainFragment;
import com.bralavex.motorcycle.gauge.Start;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SetupMenuTest extends SetupAppTest {

    private static final String CHECKING = "Checking Mode Click\u2B05to Cancel";
    private static final String READ_ONLY = "READ ONLY MODE: TO MODIFY SETTINGS, ENTER SYSTEM SETUP BEFORE "
            + "ACCESSING SETUP THROUGH THE APP.";

    @Test
    public void setupChecksTheModeThenEachItemOpensItsScreen() throws Exception {
        connect("MLX-2004");
        sent();
        Start.tap(activity, "setup");
        // idle runs only what is due now, so the checking prompt is visible before settle lets the
        // gauge reply and close it.
        idle();
        assertShows(CHECKING);
        Start.settle();
        assertEquals(Arrays.asList("RHV"), sent());
        assertFalse(texts().contains(CHECKING));
        String[][] items = {{"bluetooth", "BluetoothFragment"}, {"speed/tach", "SpeedTachMainFragment"},
                {"gauges", "GaugesMainFragment"}, {"lighting", "LightingMainFragment"}, {"mbm", "MBMMainFragment"},
                {"display", "DisplayMainFragment"}, {"preset odo", "PresetODOFragment"}};
        for (String[] item : items) {
            tap(item[0]);
            // Screens are matched by simple class name, so the loop needs no import for each
            // screen class.
            assertEquals(item[1], top().getClass().getSimpleName());
            tap("back");
        }
    }

    @Test
    public void readOnlyModeOnTheMenuGoesBack() throws Exception {
        connect("MLX-8604");
        gauge.set("HV", "R");
        tap("setup");
        assertFalse(texts().contains(CHECKING));
        assertShows(READ_ONLY);
        tap("OK");
        assertTrue(top() instanceof MainMenuFragment);
    }

    /** The user cancels the mode check and opens a screen before the gauge answers. */
    @Test
    public void readOnlyModeOnASetupScreenReturnsToTheMainMenu() throws Exception {
        connect("MLX-2004");
        gauge.set("HV", "R");
        Start.tap(activity, "setup");
        idle();
        // Cancelling the prompt before the reply lets speed/tach open while the answer to RHV is
        // still pending.
        dialog().cancel();
        Start.tap(activity, "speed/tach");
        Start.settle();
        assertTrue(top() instanceof SpeedTachMainFragment);
        assertShows(READ_ONLY);
        tap("OK");
        assertTrue(top() instanceof MainMenuFragment);
    }
}
