package com.bralavex.motorcycle.comm;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bralavex.motorcycle.MainActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

/**
 * The app's side of the gauge protocol: connects, sends lines and hands the gauge's lines to its
 * one listener, always on the main thread. It also keeps the device to connect to at start.
 */
public class Dakota {

    private static final String SAVED_DEVICE = "savedDevice";

    private static final Dakota instance = new Dakota();

    private final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    private volatile Listener listener;

    public interface Listener {
        void discovered(boolean inProgress);

        void connected(boolean isConnected);

        void disconnected();

        void connectionError(String error);

        void error(String error);

        void recvMessage(String message);

        void sentMessage(String message);
    }

    public static Dakota getInstance() {
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Ends in connected(true) or connectionError(text).
     */
    public void connect(Context context, BluetoothDevice device) {
        BluetoothClassicManager manager = BluetoothClassicManager.getInstance();
        if (manager == null) {
            manager = BluetoothClassicManager.create(context);
        }
        logger.info("connect to {}", device.getAddress());
        manager.connect(device);
    }

    /**
     * Drops the link and reports disconnected().
     */
    public void disconnect() {
        BluetoothClassicManager manager = BluetoothClassicManager.getInstance();
        if (manager != null) {
            manager.disconnect();
        }
        post(new Event() {
            public void to(Listener l) { l.disconnected(); }
        });
    }

    /**
     * Writes one line to the gauge and reports sentMessage(line); with no link, reports error().
     */
    public void sendMessage(final String message) {
        BluetoothClassicManager manager = BluetoothClassicManager.getInstance();
        try {
            if (manager == null) throw new IOException("not connected");
            manager.write(message);
        } catch (final IOException e) {
            logger.warn("send {}: {}", message, e.getMessage());
            post(new Event() {
                public void to(Listener l) { l.error("Could not send " + message + ": " + e.getMessage()); }
            });
            return;
        }
        post(new Event() {
            public void to(Listener l) { l.sentMessage(message); }
        });
    }

    /**
     * Keeps the current device's address, so the app connects to it at start.
     */
    public void saveDevice() {
        BluetoothDevice device = BluetoothClassicManager.getInstance().currentDevice;
        if (device != null) {
            preferences().edit().putString(SAVED_DEVICE, device.getAddress()).commit();
        }
    }

    public void clearSavedDevice() {
        preferences().edit().remove(SAVED_DEVICE).commit();
    }

    public boolean haveSavedDevice() {
        return preferences().contains(SAVED_DEVICE);
    }

    /**
     * The paired device whose address is kept, or null.
     */
    public BluetoothDevice getSavedDevice() {
        String address = preferences().getString(SAVED_DEVICE, null);
        if (address == null) return null;
        for (BluetoothDevice device : BluetoothClassicManager.getInstance().getDevices()) {
            if (address.equals(device.getAddress())) return device;
        }
        return null;
    }

    private SharedPreferences preferences() {
        return MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
    }

    // Reports from BluetoothClassicManager's link thread.

    void linkUp() {
        post(new Event() {
            public void to(Listener l) { l.connected(true); }
        });
    }

    void linkFailed(final String error) {
        post(new Event() {
            public void to(Listener l) { l.connectionError(error); }
        });
    }

    void lineReceived(final String line) {
        post(new Event() {
            public void to(Listener l) { l.recvMessage(line); }
        });
    }

    void linkDropped() {
        post(new Event() {
            public void to(Listener l) { l.disconnected(); }
        });
    }

    private interface Event {
        void to(Listener listener);
    }

    /**
     * Delivers the event on the main thread to the listener set by then: at once when called
     * there, so a sent line is reported before its reply.
     */
    private void post(final Event event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Listener l = listener;
            if (l != null) event.to(l);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Listener l = listener;
                if (l != null) event.to(l);
            }
        });
    }
}
