/*
 * Checks that each setup screen's help button opens text for that screen and model, and that a
 * screen without help text shows no button. help() taps help, takes the first text of the help
 * screen and goes back, so its calls can sit between the navigation taps.
 */
package com.bralavex.motorcycle;

import android.view.View;

import com.bralavex.motorcycle.gauge.Start;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HelpTest extends SetupAppTest {

    /** Opens the screen's help, returns its text and goes back to the screen. */
    private String help() throws Exception {
        tap("help");
        String text = texts().get(0);
        tap("back");
        return text;
    }

    @Test
    public void eachSetupScreensHelpButtonOpensItsHelpText() throws Exception {
        open("MLX-2004", "speed/tach");
        String speedTach = help();
        assertTrue(speedTach.startsWith("SPEED/TACH SETUP"));
        // The Cylinder section appears only for MLX-3000, as theHelpTextFollowsTheModel checks.
        assertFalse(speedTach.contains("Cylinder:"));
        tap("back", "gauges");
        assertTrue(help().startsWith("GAUGES SETUP"));
        tap("Fuel Setup");
        assertTrue(help().contains("Warn Light:"));
        // Two backs leave Fuel Setup and then gauges, reaching the setup list again.
        tap("back", "back", "preset odo");
        assertTrue(help().startsWith("PRESET ODOMETER"));
    }

    @Test
    public void aScreenWithoutHelpTextShowsNoHelpButton() throws Exception {
        open("MLX-2004", "gauges", "Fuel Setup");
        pick("fuel input", "Custom");
        tap("start");
        // Start.find returns null when no View carries the help label.
        assertNull(Start.find(Start.roots(activity), View.class, "help"));
    }

    @Test
    public void theHelpTextFollowsTheModel() throws Exception {
        open("MLX-3000", "speed/tach");
        assertTrue(help().contains("Cylinder:"));
        tap("back", "gauges");
        assertFalse(help().contains("Fuel"));
        reopen("MLX-8604", "gauges", "Fuel Setup");
        assertFalse(help().contains("Warn Light:"));
        reopen("MLX-9999", "gauges");
        // For an unknown model, both the gauges and speed/tach help end with this line.
        assertTrue(help().endsWith("No Model Found."));
        tap("back", "speed/tach");
        assertTrue(help().endsWith("No Model Found."));
    }
}
