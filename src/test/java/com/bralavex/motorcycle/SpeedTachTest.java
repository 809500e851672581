/*
 * Checks the speed/tach screen per model. It covers which values are read on opening, the cylinder
 * and tach input rows that MLX-3000 adds, and an unknown model that reads nothing. It also checks
 * how changes to the interval, unit, high warning and service switch are sent.
 */
package com.bralavex.motorcycle;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Speed/tach setup. RowsTest covers the VSU K reply, the mph switch, cylinders and input type.
 */
public class SpeedTachTest extends SetupAppTest {

    @Test
    public void speedTachReadsTheGaugeAndSetsTheServiceIntervalAndUnit() throws Exception {
        open("MLX-2004", "speed/tach");
        // open clears sent lines before its taps, so these are the reads the screen makes on
        // opening.
        assertEquals(Arrays.asList("RSR", "RSU", "RTW"), sent());
        assertEquals("2500 miles", value("service"));
        assertEquals("5500 RPM", value("High Warn"));
        assertFalse(texts().contains("cylinder"));
        pick("2500 miles", "3500 miles");
        pick("unit", "km/h");
        assertEquals(Arrays.asList("SSR07", "SSUK"), sent());
        // After SSUK, the 3500 mile interval is shown converted to kilometres.
        assertEquals("5633 km", value("service"));
    }

    @Test
    public void threeThousandModelsReadAndShowTheTachInput() throws Exception {
        open("MLX-3000", "speed/tach");
        assertEquals(Arrays.asList("RSR", "RSU", "RTC", "RTT", "RTW"), sent());
        assertEquals("2", value("cylinder"));
        assertShows("12V High");
        pick("High Warn", "6000 RPM");
        assertEquals(Arrays.asList("STW060"), sent());
        assertEquals("6000 RPM", value("High Warn"));
    }

    @Test
    public void anUnknownModelShowsNoModelFoundAndReadsNothing() throws Exception {
        open("MLX-9999", "speed/tach");
        assertShows("No Model Found");
        assertEquals(Collections.emptyList(), sent());
    }

    @Test
    public void serviceWarnOffSendsZeroAndOnResendsTheInterval() throws Exception {
        open("MLX-8604", "speed/tach");
        // Drops the opening reads, so only the switch's requests remain.
        sent();
        pick("service warn", "off");
        // Off sends 0 and disables the interval row; on sends the interval again, here 05 for 2500
        // miles.
        assertEquals(Arrays.asList("SSR0"), sent());
        assertEquals("off", value("service"));
        assertFalse(enabled("service"));
        pick("service warn", "on");
        assertEquals(Arrays.asList("SSR05"), sent());
        assertEquals("2500 miles", value("service"));
        assertTrue(enabled("service"));
    }
}
