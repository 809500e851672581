/*
 * Drives the app against a test gauge of model MLX-2004. It checks the lines the app sends and the
 * texts it shows for the Bluetooth setup screen, and for the message log that a long press on home
 * opens.
 */
package com.bralavex.motorcycle;

import android.content.Context;

import com.bralavex.motorcycle.comm.BluetoothClassicManager;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.fragments.SelectDeviceFragment;
import com.bralavex.motorcycle.gauge.Gauge;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs: Bluetooth setup, and the message log a long press on home shows.
 */
public class BluetoothSetupTest extends AppTest {

    /**
     * Every entry gets a trailing newline, so a pattern ending in "\n" also matches the last line
     * of an entry.
     */
    private boolean logShows(String lines) {
        return texts().stream().anyMatch(t -> (t + "\n").contains(lines));
    }

    @Test
    public void bluetoothSetupSetsAvailabilityAutoConnectAndName() throws Exception {
        connect("MLX-2004");
        tap("setup", "bluetooth");
        // Opening the screen reads the availability setting with RHT.
        assertTrue(sent().contains("RHT"));
        assertShows("always on");
        tap("always on", "setup only");
        // Choosing "setup only" sends exactly SHTS.
        assertEquals(Arrays.asList("SHTS"), sent());
        assertShows("setup only");

        // The "on" and "off" choices save and forget the device for automatic connection. The test
        // ends on "on", so the later check shows that disconnecting forgets the device too.
        tap("on");
        assertTrue(Dakota.getInstance().haveSavedDevice());
        tap("off");
        assertFalse(Dakota.getInstance().haveSavedDevice());
        tap("on");

        // The test expects the typed name to lose ';', '<' and '>', be cut to 12 characters, and
        // be stored under the Gauge.NAME preference.
        tap("type:My;Bike<>Name12345");
        assertShows("MyBikeName12");
        assertEquals("MyBikeName12", activity.getPreferences(Context.MODE_PRIVATE).getString(Gauge.NAME, null));

        tap("disconnect");
        assertShows("Do you really want to disconnect from gauge system?");
        tap("Ok");
        assertTrue(top() instanceof SelectDeviceFragment);
        // The device list names the gauge with the new name in brackets.
        assertShows("MLX Gauge (MyBikeName12)");
        assertFalse(BluetoothClassicManager.getInstance().isConnected());
        assertFalse(Dakota.getInstance().haveSavedDevice());
    }

    @Test
    public void longPressOnHomeShowsTheLinesSentAndReceived() throws Exception {
        connect("MLX-2004");
        tap("setup", "bluetooth", "long:home");
        assertShows("message log");
        // In the log, "> " marks a line sent and "< " a line received.
        assertTrue(texts().toString(), logShows("> RHT\n") && logShows("< VHTN\n"));
        tap("Ok", "home", "realtime gauges", "long:home");
        assertShows("message log");
        assertTrue(texts().toString(), logShows("> R+?\n"));
    }
}
