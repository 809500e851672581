/*
 * Covers the gauges setup screen. It checks the reads sent on opening for each model, the volt and
 * high temperature warning picks and the commands they send, and the °C display of a high warning
 * the gauge keeps in °F. It also checks which warning rows a sensor's on or off state enables.
 * comingBackWhileReadingStartsTheReadsOnce uses Start.tap and idle so that help opens before the
 * reads have finished.
 */
package com.bralavex.motorcycle;

import com.bralavex.motorcycle.fragments.setup.gauges.FuelAdjustStartFragment;
import com.bralavex.motorcycle.gauge.Start;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GaugesTest extends SetupAppTest {

    @Test
    public void gaugesReadTheGaugeSetTheVoltWarningAndOpenFuelSetup() throws Exception {
        open("MLX-2004", "gauges");
        assertEquals(Arrays.asList("RVW", "RWT", "RWW", "RWU", "ROT", "ROW"), sent());
        assertShows("11.0 v");
        assertEquals("sen-1043", value("Sensor"));
        assertEquals("250 f", value("high warning"));
        pick("11.0 v", "10.5 v");
        pick("high warning", "300 f");
        // The volt warning is sent without its point, 10.5 v as 105; the high warning is sent as
        // the 300 f picked.
        assertEquals(Arrays.asList("SVW105", "SWW300"), sent());
        assertShows("10.5 v");
        assertEquals("300 f", value("high warning"));
        tap("Fuel Setup");
        assertTrue(top() instanceof FuelAdjustStartFragment);
    }

    /** Help and back while the reads still go out: they start again from the first, once. */
    @Test
    public void comingBackWhileReadingStartsTheReadsOnce() throws Exception {
        open("MLX-2004");
        Start.tap(activity, "gauges");
        idle();
        Start.tap(activity, "help");
        idle();
        tap("back");
        // Only RVW had gone out when help opened; on return the reads restart from RVW and run
        // through once, not twice.
        assertEquals(Arrays.asList("RVW", "RVW", "RWT", "RWW", "RWU", "ROT", "ROW"), sent());
    }

    @Test
    public void rowsAndReadsFollowTheModel() throws Exception {
        open("MLX-3000", "gauges");
        // MLX-3000 reads only the volt warning and the unit, and its temperature row is labelled
        // Temperature.
        assertEquals(Arrays.asList("RVW", "RWU"), sent());
        assertShows("Temperature");
        assertFalse(texts().contains("Oil Temp") || texts().contains("Fuel Setup"));
        reopen("MLX-8414", "gauges");
        assertEquals(Arrays.asList("RVW", "RWT", "RWW", "RWU"), sent());
        assertShows("oil Temp");
        assertFalse(texts().contains("oil Pressure"));
        reopen("MLX-8604", "gauges");
        assertEquals(Arrays.asList("RVW", "RWT", "RWW", "RWU", "ROT", "ROW"), sent());
        assertEquals("HD 60", value("oil psi"));
        reopen("MLX-9999", "gauges");
        assertShows("No Model Found");
        // An unknown model sends no reads at all.
        assertEquals(Collections.emptyList(), sent());
    }

    /** The gauge keeps °F; in °C mode the high warning shows and picks °C. */
    @Test
    public void celsiusModeConvertsTheHighWarning() throws Exception {
        connect("MLX-2004");
        gauge.set("WU", "C");
        tap("setup", "gauges");
        // The gauge's 250 f becomes (250 − 32) × 5 / 9 = 121.1, shown as 121 c.
        assertEquals("121 c", value("high warning"));
        List<String> choices = choices("high warning");
        assertEquals(29, choices.size());
        assertEquals(Arrays.asList("107 c", "110 c", "191 c"),
                Arrays.asList(choices.get(0), choices.get(1), choices.get(28)));
        dialog().dismiss();
        sent();
        pick("high warning", "131 c");
        assertEquals(Arrays.asList("SWW265"), sent());
        // Picking 131 c sends 265; 265 f is (265 − 32) × 5 / 9 = 129.4, so the row then shows 129
        // c, not the 131 c picked.
        assertEquals("129 c", value("high warning"));
        pick("unit", "f");
        assertEquals(Arrays.asList("SWUF"), sent());
        // The unit switch sends only SWUF or SWUC; the stored 265 stays and is just shown in the
        // other unit.
        assertEquals("265 f", value("high warning"));
        pick("unit", "c");
        assertEquals(Arrays.asList("SWUC"), sent());
        assertEquals("129 c", value("high warning"));
    }

    /** The warning rows follow their sensors, at each model's own row positions. */
    @Test
    public void warningRowsAreEnabledOnlyWhileTheirSensorIsOn() throws Exception {
        connect("MLX-2004");
        gauge.set("WT", "F");
        gauge.set("OT", "F");
        tap("setup", "gauges");
        // With both sensors off, the high warning and the oil psi warning (10 PSI) are disabled,
        // while the volt warning, which has no sensor, stays enabled.
        assertFalse(enabled("high warning"));
        assertFalse(enabled("10 PSI"));
        assertTrue(enabled("11.0 v"));
        sent();
        pick("Sensor", "sen-1044");
        pick("oil psi", "on");
        pick("10 PSI", "7 PSI");
        // sen-1044 sends SWT4, oil psi on sends SOTN, and 7 PSI sends SOW07; each pick re-enables
        // its warning row.
        assertEquals(Arrays.asList("SWT4", "SOTN", "SOW07"), sent());
        assertTrue(enabled("high warning"));
        assertTrue(enabled("7 PSI"));

        gauge.set("WT", "F");
        gauge.set("OT", "F");
        // The 7 PSI set above stays on the gauge across the reopen, which is why that label is
        // used here.
        reopen("MLX-8604", "gauges");
        assertFalse(enabled("high warning"));
        assertFalse(enabled("7 PSI"));
        sent();
        tap("on");
        pick("oil psi", "DD 75");
        // Tapping the first on switch sends SWTN, and oil psi DD 75 sends SOTD; either turns its
        // sensor back on and enables its warning row.
        assertEquals(Arrays.asList("SWTN", "SOTD"), sent());
        assertTrue(enabled("high warning"));
        assertTrue(enabled("7 PSI"));
    }
}
