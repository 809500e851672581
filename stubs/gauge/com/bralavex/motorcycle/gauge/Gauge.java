/*
 * STAND-IN for the gauge system itself (a device): not the device rebuilt, only a plain stand-in
 * that lets the app's link run under Robolectric. It answers the app's lines from a table of
 * settings (gauge.properties beside this file) by the few rules of the protocol the screens use.
 */
package com.bralavex.motorcycle.gauge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.robolectric.Shadows.shadowOf;

/**
 * The gauge stand-in. pair() registers a paired "MLX Gauge" and starts one thread that serves the
 * app's RFCOMM socket until close(): it reads the app's lines and writes the gauge's replies. Once
 * the app has closed a link, the next connect gets a fresh socket, as a real gauge takes a new one.
 */
public class Gauge {

    public static final String NAME = "MLX Gauge";
    public static final String ADDRESS = "00:1A:7D:4C:20:04";

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String[] LIVE = {"SV", "TV", "VV", "WV", "OV", "FV", "BVB", "BVC", "BVF", "BVR", "BVT"};
    private static final long LIVE_PERIOD_MS = 200;

    /**
     * The warning levels SB<code>N steps: lowest, highest and step. Past the highest comes NONE,
     * after NONE the lowest. BHB is in tenths of a psi.
     */
    private static final Map<String, int[]> STEPS = new HashMap<String, int[]>();

    static {
        STEPS.put("BHB", new int[]{50, 300, 5});
        STEPS.put("BHF", new int[]{20, 60, 1});
        STEPS.put("BHR", new int[]{20, 60, 1});
        STEPS.put("BWF", new int[]{10, 40, 1});
        STEPS.put("BWR", new int[]{10, 40, 1});
    }

    private final String model;
    private final Map<String, String> values = new HashMap<String, String>();
    private final List<String> received = new ArrayList<String>();

    private BluetoothDevice device;
    private volatile BluetoothSocket socket;
    private Thread thread;
    private volatile boolean running;
    private boolean live;

    public Gauge() {
        this(System.getProperty("gauge.model", "MLX-2004"));
    }

    public Gauge(String model) {
        this.model = model;
        reset();
    }

    /**
     * Under Robolectric: turns Bluetooth on, pairs the gauge and starts serving the socket the app
     * will get for it.
     */
    public BluetoothDevice pair() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singleton(device)));
        // Robolectric hands every caller one shared socket, so this is the one the app connects.
        socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "gauge-stand-in");
        thread.setDaemon(true);
        thread.start();
        return device;
    }

    public synchronized void set(String code, String value) {
        values.put(code, value);
    }

    public synchronized String get(String code) {
        return values.get(code);
    }

    /**
     * Every line the app sent, in order.
     */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    /**
     * Makes the app's next connect fail. The shared socket stays closed, so it is the last connect
     * of the test.
     */
    public void failNextConnect() throws IOException {
        shadowOf(socket).setConnectException(new IOException("gauge does not answer"));
        socket.close();
    }

    /**
     * Ends the serving thread and the app's link with it: the app reads the end of its stream.
     */
    public void close() throws IOException, InterruptedException {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread.join(1000);
        }
        if (socket != null) {
            shadowOf(socket).getInputStreamFeeder().close();
        }
    }

    private synchronized void reset() {
        Properties table = new Properties();
        try (InputStream in = Gauge.class.getResourceAsStream("gauge.properties")) {
            table.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("gauge.properties", e);
        }
        values.clear();
        for (String code : table.stringPropertyNames()) {
            if (code.indexOf('.') < 0) values.put(code, table.getProperty(code));
        }
        // Lines keyed "MODEL.CODE" hold what that model reports in place of the default.
        for (String key : table.stringPropertyNames()) {
            if (key.startsWith(model + ".")) values.put(key.substring(model.length() + 1), table.getProperty(key));
        }
        values.put("IM", model);
    }

    /**
     * The serving thread: polls the app's lines (a blocking read fails once the app's writing
     * thread has ended) and sends the live values while they are asked for.
     */
    private void serve() {
        PipedInputStream fromApp = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        long nextLive = 0;
        boolean linked = false;
        try {
            while (running) {
                if (socket.isConnected()) {
                    linked = true;
                } else if (linked) {
                    // The app closed its link: the shared socket is dropped, so its next connect
                    // gets a fresh one, served from here on.
                    linked = false;
                    live = false;
                    line.reset();
                    ShadowBluetoothDevice.reset();
                    socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    fromApp = shadowOf(socket).getOutputStreamSink();
                }
                if (fromApp.available() > 0) {
                    int b = fromApp.read();
                    if (b == '\n') {
                        answer(new String(line.toByteArray(), StandardCharsets.US_ASCII));
                        line.reset();
                    } else if (b != '\r') {
                        line.write(b);
                    }
                    continue;
                }
                if (live && System.currentTimeMillis() >= nextLive) {
                    for (String code : LIVE) {
                        send("V" + code + get(code));
                    }
                    nextLive = System.currentTimeMillis() + LIVE_PERIOD_MS;
                }
                Thread.sleep(5);
            }
        } catch (IOException | InterruptedException e) {
            // close() ends the thread
        }
    }

    private void answer(String line) {
        synchronized (received) {
            received.add(line);
        }
        if (line.equals("R+?")) {
            live = true;
        } else if (line.equals("R-?")) {
            live = false;
        } else if (line.startsWith("R")) {
            String code = line.substring(1);
            String value = get(code);
            send("V" + code + (value != null ? value : "\0\0\0\0\0\0\0\0"));
        } else if (line.startsWith("D")) {
            // a preview: the gauge shows it and says nothing
        } else if (line.equals("SDFRESET")) {
            reset();
            send("VDFOK");
        } else if (line.equals("SGT") || line.equals("SGS") || line.equals("SG8")) {
            send("VGPOK");
        } else if (line.startsWith("SLP")) {
            send("VLPOK");
        } else if (line.startsWith("SLA")) {
            send("VLAOK");
        } else if (line.length() == 5 && line.endsWith("N") && STEPS.containsKey(line.substring(1, 4))) {
            String code = line.substring(1, 4);
            send("V" + code + step(code));
        } else if (line.startsWith("S") && knownCode(line.substring(1)) != null) {
            String code = knownCode(line.substring(1));
            String value = fieldWidth(get(code), line.substring(1 + code.length()));
            set(code, value);
            send("V" + code + value);
        } else {
            send("ERROR");
        }
    }

    /**
     * The longest code in the table that the text starts with, or null.
     */
    private synchronized String knownCode(String text) {
        String found = null;
        for (String code : values.keySet()) {
            if (text.startsWith(code) && (found == null || code.length() > found.length())) {
                found = code;
            }
        }
        return found;
    }

    /**
     * A number field keeps its width: "1" stored where "01" was becomes "01".
     */
    private static String fieldWidth(String old, String value) {
        if (old == null || !old.matches("\\d+") || !value.matches("\\d+")) return value;
        StringBuilder padded = new StringBuilder(value);
        while (padded.length() < old.length()) padded.insert(0, '0');
        return padded.toString();
    }

    private synchronized String step(String code) {
        int[] range = STEPS.get(code);
        String value = values.get(code);
        String next;
        if (value == null || value.trim().equals("NONE")) {
            next = String.valueOf(range[0]);
        } else {
            int n = Integer.parseInt(value.trim()) + range[2];
            next = n > range[1] ? "NONE" : String.valueOf(n);
        }
        values.put(code, next);
        return next;
    }

    /**
     * Writes one line to the app; dropped when the app is not reading (no link).
     */
    private void send(String line) {
        PipedOutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        try {
            toApp.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
            toApp.flush();
        } catch (IOException e) {
            live = false;
        }
    }
}
