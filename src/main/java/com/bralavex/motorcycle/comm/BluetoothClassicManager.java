package com.bralavex.motorcycle.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The Bluetooth Classic link to the gauge: an RFCOMM socket on the serial-port UUID, one ASCII
 * message a line. One thread per link connects and then reads the gauge's lines; the app's lines
 * are written on the caller's thread. Everything that happens is told to Dakota.
 */
public class BluetoothClassicManager {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static BluetoothClassicManager instance;

    private final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    private Context context;

    /**
     * The device of the last link that came up; kept after it drops.
     */
    public BluetoothDevice currentDevice;

    private BluetoothSocket socket;
    private OutputStream output;
    /**
     * The thread of the link in use; a thread that is no longer this one reports nothing.
     */
    private Thread link;
    private volatile boolean connected;

    /**
     * Made by the app at start. A later call keeps the existing link and takes the new context.
     */
    public static BluetoothClassicManager create(Context context) {
        if (instance == null) {
            instance = new BluetoothClassicManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Null until create() is called.
     */
    public static BluetoothClassicManager getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The paired devices; empty when the phone has no Bluetooth or none is paired.
     */
    public List<BluetoothDevice> getDevices() {
        ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
        if (bonded != null) {
            devices.addAll(bonded);
        }
        return devices;
    }

    /**
     * Opens a link to the device on a new thread, dropping any link there was.
     */
    synchronized void connect(final BluetoothDevice device) {
        closeLink();
        link = new Thread(new Runnable() {
            @Override
            public void run() {
                runLink(device);
            }
        }, "gauge-link");
        link.start();
    }

    /**
     * Drops the link; its thread ends without reporting.
     */
    synchronized void disconnect() {
        closeLink();
    }

    /**
     * Writes one line, "\r\n" terminated.
     *
     * @throws IOException when there is no link or the write fails
     */
    synchronized void write(String line) throws IOException {
        if (!connected || output == null) throw new IOException("not connected");
        output.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
        output.flush();
    }

    private void closeLink() {
        connected = false;
        output = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                logger.debug("close: {}", e.getMessage());
            }
            socket = null;
        }
        if (link != null && link != Thread.currentThread()) {
            // A read blocked on the socket ends with an interrupt where closing does not end it.
            link.interrupt();
        }
        link = null;
    }

    /**
     * Closes the link when the thread is still its own; false when it was dropped or replaced.
     */
    private synchronized boolean endLink(Thread thread) {
        if (link != thread) return false;
        closeLink();
        return true;
    }

    private void runLink(BluetoothDevice device) {
        Thread self = Thread.currentThread();
        InputStream input;
        try {
            BluetoothSocket linkSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            synchronized (this) {
                if (link != self) return;
                socket = linkSocket;
            }
            linkSocket.connect();
            input = new BufferedInputStream(linkSocket.getInputStream());
            synchronized (this) {
                if (link != self) return;
                output = linkSocket.getOutputStream();
                currentDevice = device;
                connected = true;
                logger.info("connected to {}", device.getAddress());
                Dakota.getInstance().linkUp();
            }
        } catch (IOException e) {
            logger.warn("connect to {} failed: {}", device.getAddress(), e.getMessage());
            if (endLink(self)) {
                Dakota.getInstance().linkFailed(e.getMessage() == null ? "connect failed" : e.getMessage());
            }
            return;
        }
        readLines(input, self);
    }

    /**
     * Hands each line to Dakota without its line end, until the link ends.
     */
    private void readLines(InputStream input, Thread self) {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int b;
            while ((b = input.read()) != -1) {
                if (b == '\n') {
                    Dakota.getInstance().lineReceived(new String(line.toByteArray(), StandardCharsets.US_ASCII));
                    line.reset();
                } else if (b != '\r') {
                    line.write(b);
                }
            }
        } catch (IOException e) {
            logger.debug("read: {}", e.getMessage());
        }
        if (endLink(self)) {
            logger.info("link dropped");
            Dakota.getInstance().linkDropped();
        }
    }
}
