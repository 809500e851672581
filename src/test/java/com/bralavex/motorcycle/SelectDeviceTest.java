/*
 * Checks how the app reaches a gauge at start. The user can tap it in the device list, which shows
 * a progress message until the connection ends. If an address is saved under savedDevice, the app
 * connects straight away. A successful connection leads to the main menu, whose first request is
 * RIM; a failed one keeps the list and shows an error.
 */
package com.bralavex.motorcycle;

import android.content.Context;

import com.bralavex.motorcycle.comm.BluetoothClassicManager;
import com.bralavex.motorcycle.fragments.MainMenuFragment;
import com.bralavex.motorcycle.fragments.SelectDeviceFragment;
import com.bralavex.motorcycle.gauge.Gauge;
import com.bralavex.motorcycle.gauge.Start;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs: pick the gauge from the device list, and the start's auto connect to a saved device.
 */
public class SelectDeviceTest extends AppTest {

    /** The app's preferences before the app has started (MainActivity's own file). */
    static void savePref(String key, String value) {
        // Activity.getPreferences uses a file named after the activity, so writing MainActivity's
        // file before start makes the value visible to it; commit writes synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    @Test
    public void pickingTheGaugeShowsProgressThenTheMainMenu() throws Exception {
        savePref(Gauge.NAME, "My Bike");
        start("MLX-2004");
        // The saved name is shown in brackets after the device's own name.
        Start.tap(activity, "MLX Gauge (My Bike)");
        // Checked before settling, while the connection is still pending.
        assertShows("Connecting to MLX Gauge");
        Start.settle();
        assertTrue(top() instanceof MainMenuFragment);
        assertFalse(texts().contains("Connecting to MLX Gauge"));
        assertTrue(BluetoothClassicManager.getInstance().isConnected());
        assertEquals("RIM", sent().get(0));
    }

    @Test
    public void aFailedConnectHidesTheProgressAndShowsAnError() throws Exception {
        start("MLX-2004");
        gauge.failNextConnect();
        tap(Gauge.NAME);
        assertTrue(top() instanceof SelectDeviceFragment);
        assertShows("Error connecting to device.");
        assertFalse(texts().contains("Connecting to MLX Gauge"));
        assertFalse(BluetoothClassicManager.getInstance().isConnected());
    }

    @Test
    public void aSavedDeviceIsConnectedAtStartWithoutTheList() throws Exception {
        savePref("savedDevice", Gauge.ADDRESS);
        start("MLX-2004");
        assertTrue(top() instanceof MainMenuFragment);
        assertEquals("RIM", sent().get(0));
    }
}
