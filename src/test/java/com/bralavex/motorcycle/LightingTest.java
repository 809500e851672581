/*
 * Covers the lighting setup screen: the RLN and RLS reads on opening and the radio buttons they
 * check, the set commands its switches send, the factory reset, and which customize screen each
 * model opens.
 */
package com.bralavex.motorcycle;

import android.widget.RadioButton;

import com.bralavex.motorcycle.fragments.setup.lighting.LightingCustomFragment;
import com.bralavex.motorcycle.fragments.setup.lighting.LightingCustomNoBarsFragment;
import com.bralavex.motorcycle.fragments.setup.lighting.LightingMainFragment;
import com.bralavex.motorcycle.fragments.setup.lighting.LightingThemeFragment;
import com.bralavex.motorcycle.gauge.Start;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The lighting setup screen: its reads, switches, factory defaults and the screens it opens.
 */
public class LightingTest extends AppTest {

    @Test
    public void lightingSetupReadsSwitchesResetsAndOpensItsScreens() throws Exception {
        connect("MLX-2004");
        gauge.set("LS", "I");
        tap("setup");
        sent();
        tap("lighting");
        assertEquals(Arrays.asList("RLN", "RLS"), sent());
        assertTrue(checked("Auto") && checked("Invert"));

        tap("off", "Normal");
        // Each switch sends its read code with S in place of R, followed by the choice's letter:
        // off is SLNF, Normal is SLSN.
        assertEquals(Arrays.asList("SLNF", "SLSN"), sent());

        tap("factory defaults");
        assertShows("Do you really want to reset?");
        tap("Ok");
        // The reset sends three set commands and then reads both values again, so the buttons
        // follow the gauge.
        assertEquals(Arrays.asList("SLP0", "SLSI", "SLNA", "RLN", "RLS"), sent());

        tap("theme");
        assertTrue(top() instanceof LightingThemeFragment);
        tap("back", "customize");
        assertTrue(top() instanceof LightingCustomFragment);
    }

    /** Only MLX-8604 and MLX-8696 get the customize screen without bars. */
    @Test
    public void customizeOpensTheNoBarsScreenOnMlx8604() throws Exception {
        connect("MLX-8604");
        tap("setup", "lighting", "customize");
        assertTrue(top() instanceof LightingCustomNoBarsFragment);
        tap("back");
        assertTrue(top() instanceof LightingMainFragment);
    }

    private boolean checked(String text) {
        // Start.find locates the radio button by its text across all of the activity's roots,
        // dialogs included.
        return Start.find(Start.roots(activity), RadioButton.class, text).isChecked();
    }
}
