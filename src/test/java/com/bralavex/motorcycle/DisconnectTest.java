/*
 * Drives the disconnect job against the gauge that AppTest's connect sets up. The test checks the
 * prompt, then shows that Cancel leaves both the link and the saved device in place while Ok drops
 * both and returns to the device list. Picking the gauge from that list reconnects, which the
 * first line sent afterwards, RIM, shows.
 */
package com.bralavex.motorcycle;

import com.bralavex.motorcycle.comm.BluetoothClassicManager;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.fragments.DisconnectFragment;
import com.bralavex.motorcycle.fragments.MainMenuFragment;
import com.bralavex.motorcycle.fragments.SelectDeviceFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: disconnect from the main menu, asked first; the gauge can be picked again after.
 */
public class DisconnectTest extends AppTest {

    @Test
    public void okDropsTheLinkAndTheSavedDeviceCancelChangesNothing() throws Exception {
        connect("MLX-2004");
        // The device is saved first so the test can show that Cancel keeps it and Ok clears it.
        Dakota.getInstance().saveDevice();
        tap("disconnect", "disconnect");
        assertShows("Do you really want to disconnect from MLX system?");
        tap("Cancel");
        assertTrue(top() instanceof DisconnectFragment);
        assertTrue(BluetoothClassicManager.getInstance().isConnected());
        assertTrue(Dakota.getInstance().haveSavedDevice());

        tap("disconnect", "Ok");
        assertTrue(top() instanceof SelectDeviceFragment);
        assertShows("MLX Gauge (MLX-2004)");
        assertFalse(BluetoothClassicManager.getInstance().isConnected());
        assertFalse(Dakota.getInstance().haveSavedDevice());
        // A disconnect the user asked for must not raise the connection error message on the
        // device list.
        assertFalse(texts().contains("Error connecting to device."));
        // sent() drains what the gauge received, so the next check sees only what the reconnect
        // sends.
        sent();

        tap("MLX Gauge (MLX-2004)");
        assertTrue(top() instanceof MainMenuFragment);
        assertEquals("RIM", sent().get(0));
    }
}
