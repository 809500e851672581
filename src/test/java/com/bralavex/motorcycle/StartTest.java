/*
 * Starts the app with a paired MLX-2004 gauge and checks that the device list shows it by name.
 */
package com.bralavex.motorcycle;

import com.bralavex.motorcycle.fragments.SelectDeviceFragment;
import com.bralavex.motorcycle.gauge.Gauge;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void startListsThePairedGauge() throws Exception {
        start("MLX-2004");
        assertTrue(top() instanceof SelectDeviceFragment);
        assertShows(Gauge.NAME);
    }
}
