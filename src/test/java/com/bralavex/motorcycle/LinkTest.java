/*
 * Checks Dakota's link rules through a listener that records each callback as text, marking it
 * with ! when it runs off the main thread, so each expected list also proves the callbacks came on
 * the main thread. The tests connect, send and receive, let the gauge end the link, and check
 * which saved device is connected at start and how saving and clearing it work.
 */
package com.bralavex.motorcycle;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.bralavex.motorcycle.comm.BluetoothClassicManager;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.fragments.SelectDeviceFragment;
import com.bralavex.motorcycle.gauge.Gauge;
import com.bralavex.motorcycle.gauge.Start;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The gauge link's rules: what Dakota reports, on which thread, and the saved device.
 */
public class LinkTest extends AppTest {

    /** What the link told its listener, in order, each marked "!" when not on the main thread. */
    private final List<String> heard = new ArrayList<>();

    private void hear(String event) {
        // A thread with no looper gets null from myLooper, so its callbacks are marked as well.
        heard.add(Looper.myLooper() == Looper.getMainLooper() ? event : "!" + event);
    }

    /**
     * Each callback records only its name and its flag or message, so the checks compare plain
     * strings.
     */
    private final Dakota.Listener recorder = new Dakota.Listener() {
        public void discovered(boolean inProgress) { hear("discovered " + inProgress); }
        public void connected(boolean isConnected) { hear("connected " + isConnected); }
        public void disconnected() { hear("disconnected"); }
        public void connectionError(String error) { hear("connectionError"); }
        public void error(String error) { hear("error"); }
        public void recvMessage(String message) { hear("recv " + message); }
        public void sentMessage(String message) { hear("sent " + message); }
    };

    @Test
    public void theLinkConnectsSendsReceivesAndReportsASendWithNoLink() throws Exception {
        // start leaves the app unconnected, so the test connects Dakota itself to the first device
        // BluetoothClassicManager lists.
        start("MLX-2004");
        Dakota.getInstance().setListener(recorder);
        BluetoothDevice device = BluetoothClassicManager.getInstance().getDevices().get(0);
        Dakota.getInstance().connect(activity, device);
        Start.settle();
        assertTrue(BluetoothClassicManager.getInstance().isConnected());
        assertEquals(Gauge.ADDRESS, BluetoothClassicManager.getInstance().currentDevice.getAddress());

        Dakota.getInstance().sendMessage("RIM");
        Start.settle();
        Dakota.getInstance().disconnect();
        // A send after disconnect reaches the listener as error and never reaches the gauge, so
        // sent() holds only RIM.
        Dakota.getInstance().sendMessage("RSU");
        Start.settle();
        assertEquals(Arrays.asList("connected true", "sent RIM", "recv VIMMLX-2004", "disconnected", "error"), heard);
        assertEquals(Arrays.asList("RIM"), sent());
        assertFalse(BluetoothClassicManager.getInstance().isConnected());
    }

    @Test
    public void theGaugeEndingTheLinkBringsBackTheDeviceList() throws Exception {
        connect("MLX-2004");
        // The link is closed from the gauge's side, not from the app's.
        gauge.close();
        Start.settle();
        assertTrue(top() instanceof SelectDeviceFragment);
        assertFalse(BluetoothClassicManager.getInstance().isConnected());
    }

    @Test
    public void onlyAPairedSavedDeviceIsConnectedAtStart() throws Exception {
        // A saved address that is not a paired device is not connected at start: the device list
        // shows and nothing is sent.
        SelectDeviceTest.savePref("savedDevice", "00:11:22:33:44:55");
        start("MLX-2004");
        assertTrue(top() instanceof SelectDeviceFragment);
        assertTrue(sent().isEmpty());

        tap(Gauge.NAME);
        // Saving after a connect by tap stores the connected gauge's address, and clearing makes
        // getSavedDevice return null.
        Dakota.getInstance().saveDevice();
        assertEquals(Gauge.ADDRESS, Dakota.getInstance().getSavedDevice().getAddress());
        Dakota.getInstance().clearSavedDevice();
        assertNull(Dakota.getInstance().getSavedDevice());
    }
}
