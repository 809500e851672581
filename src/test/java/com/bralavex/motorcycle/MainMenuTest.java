/*
 * Drives the app against a simulated gauge of a given model and checks what the main menu stores
 * in the activity's preferences: the model from the reply to RIM, and two software revisions.
 * Depending on the model, each revision is either stored as a fixed value with no request, or read
 * with its own RIV request after RIM, in that order. Each of the menu's five items is then opened
 * and closed again with back.
 */
package com.bralavex.motorcycle;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralavex.motorcycle.fragments.DiagnosticsFragment;
import com.bralavex.motorcycle.fragments.DisconnectFragment;
import com.bralavex.motorcycle.fragments.InformationFragment;
import com.bralavex.motorcycle.fragments.MainMenuFragment;
import com.bralavex.motorcycle.fragments.RealtimeGaugesFragment;
import com.bralavex.motorcycle.fragments.setup.SetupMenuFragment;
import com.bralavex.motorcycle.gauge.Gauge;
import com.bralavex.motorcycle.gauge.Start;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the main menu reads the model (and, per model, the module revisions) and opens its items.
 */
public class MainMenuTest extends AppTest {

    private SharedPreferences prefs() {
        return activity.getPreferences(Context.MODE_PRIVATE);
    }

    /** Connects and waits, bounded, for the revision replies that follow the model's. */
    private void connectAndReadRevisions(String model) throws Exception {
        connect(model);
        // Settles at most ten times and stops as soon as softRev01 is stored, because that
        // revision is read last (RIV01 follows RIV00).
        for (int i = 0; i < 10 && prefs().getString("softRev01", null) == null; i++) Start.settle();
    }

    @Test
    public void mainMenuStoresTheModelShowsItAndOpensEachItem() throws Exception {
        connect("MLX-2004");
        // MLX-2004 gets both revisions fixed and asks for none
        assertEquals(Arrays.asList("RIM"), sent());
        // The model is stored twice: under modelNum and under the gauge name key, whose value the
        // header shows below.
        assertEquals("MLX-2004", prefs().getString("modelNum", null));
        assertEquals("MLX-2004", prefs().getString(Gauge.NAME, null));
        assertEquals("MLX123.01", prefs().getString("softRev00", null));
        assertEquals("MLX456.02", prefs().getString("softRev01", null));

        Object[][] items = {{"setup", SetupMenuFragment.class}, {"realtime gauges", RealtimeGaugesFragment.class},
                {"diagnostics", DiagnosticsFragment.class}, {"information", InformationFragment.class},
                {"disconnect", DisconnectFragment.class}};
        for (Object[] item : items) {
            tap((String) item[0]);
            // The message names the fragment actually on top, so a wrong mapping reports what
            // opened instead.
            assertTrue(item[0] + " opens " + top(), ((Class<?>) item[1]).isInstance(top()));
            tap("back");
            // Back must return to the main menu each time, or the next item's tap would look for
            // its text on another screen.
            assertTrue(top() instanceof MainMenuFragment);
        }
        // the header: the device's name and what is stored under it
        assertShows(Gauge.NAME);
        assertShows("MLX-2004");
    }

    @Test
    public void mlx3004ReadsBothRevisionsInTurn() throws Exception {
        connectAndReadRevisions("MLX-3004");
        assertEquals(Arrays.asList("RIM", "RIV00", "RIV01"), sent());
        // Read revisions are compared with the gauge's own IV00 and IV01 replies rather than with
        // literals.
        assertEquals(gauge.get("IV00"), prefs().getString("softRev00", null));
        assertEquals(gauge.get("IV01"), prefs().getString("softRev01", null));
    }

    @Test
    public void mlx8604HasRevision00FixedAndReadsRevision01() throws Exception {
        connectAndReadRevisions("MLX-8604");
        assertEquals(Arrays.asList("RIM", "RIV01"), sent());
        assertEquals("MLX123.01", prefs().getString("softRev00", null));
        assertEquals(gauge.get("IV01"), prefs().getString("softRev01", null));
    }
}
