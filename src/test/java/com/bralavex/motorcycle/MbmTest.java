/*
 * Checks the MBM setup screens against a simulated gauge. Each warning screen shows its title, a
 * module line and a value read with an RB request, and its ▼ row sends an S request ending in N
 * and then shows the next value. The letters of the BP reply decide which device buttons the MBM
 * menu enables. The GPS SNR and temperature screens only display their reading.
 */
package com.bralavex.motorcycle;

import android.view.View;
import android.widget.ListView;

import com.bralavex.motorcycle.fragments.setup.mbm.MBMMainFragment;
import com.bralavex.motorcycle.gauge.Start;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MbmTest extends AppTest {

    @Test
    public void boostHighWarningStepsOnTap() throws Exception {
        connect("MLX-2004");
        tap("setup", "mbm", "Boost Hi Warn");
        assertEquals(Arrays.asList("High warning", "MBM-09 Boost", "12.0 PSI", "▼"), texts());
        assertTrue(sent().contains("RBHB"));
        tap("▼");
        // One tap sends one step request; here the value moves from 12.0 to 12.5 PSI.
        assertEquals(Collections.singletonList("SBHBN"), sent());
        assertShows("12.5 PSI");
    }

    @Test
    public void presenceFlagsEnableTheDeviceButtons() throws Exception {
        connect("MLX-8604");
        gauge.set("BP", "B-F-T");
        tap("setup", "mbm");
        assertTrue(sent().contains("RBP"));
        // BP holds one position per device, B, C, F, R, T, with a dash where a device is absent,
        // so B-F-T enables boost, front and temperature and leaves GPS SNR (C) and both rear
        // buttons off.
        assertEquals(Arrays.asList(true, false, true, false, false, true, true),
                Arrays.asList(enabled("Boost Hi Warn"), enabled("GPS SNR"), enabled("Temperature"),
                        enabled("Rear Lo Warn"), enabled("Rear Hi Warn"), enabled("Front Lo Warn"), enabled("Front Hi Warn")));
        tap("GPS SNR");
        // Tapping the disabled GPS SNR button leaves the MBM menu on top.
        assertTrue(top() instanceof MBMMainFragment);
    }

    @Test
    public void warningScreensShowTheirModuleReadAndStep() throws Exception {
        connect("MLX-2004");
        // 300 is the boost value that Boost Hi Warn reads later, where a single ▼ step turns it to
        // NONE.
        gauge.set("BHB", "300");
        tap("setup", "mbm", "Rear Hi Warn");
        assertEquals(Arrays.asList("High warning", "MBM-19 Rear Air", "42 PSI", "▼"), texts());
        assertTrue(sent().contains("RBHR"));
        tap("back", "Front Lo Warn");
        assertEquals(Arrays.asList("Low warning", "MBM-19 Front Air", "28 PSI", "▼"), texts());
        assertTrue(sent().contains("RBWF"));
        tap("▼");
        assertEquals(Collections.singletonList("SBWFN"), sent());
        assertShows("29 PSI");
        // boost past its highest level reads NONE
        tap("back", "Boost Hi Warn", "▼");
        assertShows("NONE");
    }

    /** NONE with spaces around it is still NONE, on boost and on the other warnings. */
    @Test
    public void noneWithSpacesShowsNone() throws Exception {
        connect("MLX-2004");
        gauge.set("BHB", "NONE ");
        gauge.set("BWR", " NONE");
        tap("setup", "mbm", "Boost Hi Warn");
        assertShows("NONE");
        tap("back", "Rear Lo Warn");
        assertShows("NONE");
    }

    @Test
    public void gpsSnrAndTemperatureOnlyShow() throws Exception {
        connect("MLX-2004");
        gauge.set("BP", "BCFRT");
        gauge.set("BVT", "72");
        tap("setup", "mbm", "GPS SNR");
        assertEquals(Arrays.asList("GPS SNR", "MBM-17 Compass", "NONE"), texts());
        assertTrue(sent().contains("RBWC"));
        tapNextRow();
        assertEquals(Collections.emptyList(), sent());
        tap("back", "Temperature");
        assertEquals(Arrays.asList("Temperature", "MBM-17 Temperature", "72 "), texts());
        assertTrue(sent().contains("RBVT"));
        tapNextRow();
        assertEquals(Collections.emptyList(), sent());
    }

    private boolean enabled(String text) {
        return Start.find(Start.roots(activity), View.class, text).isEnabled();
    }

    /** Taps the row under the value, the one a warning screen steps on. */
    private void tapNextRow() throws Exception {
        ListView list = activity.findViewById(R.id.list_view);
        // Position 3 is the fourth row, under the title, module line and value; it is clicked
        // through the ListView so its item listener runs, then settled before sent() is checked.
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        Start.settle();
    }
}
