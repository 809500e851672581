package com.bralavex.motorcycle;

import android.os.Build;

/**
 * Small helpers the screens share: reading the gauge's numbers, and telling an emulator apart.
 */
public class util {

    /**
     * Reads a whole number from a gauge value. Surrounding spaces and NUL padding are ignored.
     *
     * @throws NumberFormatException when the value holds no number
     */
    public static int parseInt(String value) {
        if (value == null) throw new NumberFormatException("null");
        // trim() drops every character up to a space, NUL included.
        return Integer.parseInt(value.trim());
    }

    /**
     * Reads a decimal number from a gauge value, as parseInt does.
     *
     * @throws NumberFormatException when the value holds no number
     */
    public static float parseFloat(String value) {
        if (value == null) throw new NumberFormatException("null");
        return Float.parseFloat(value.trim());
    }

    /**
     * True on an Android emulator, told by its build fingerprint; false on a phone.
     */
    public static boolean isEmulator() {
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        return fingerprint.startsWith("generic")
                || fingerprint.contains("emulator")
                || fingerprint.contains("sdk_gphone");
    }
}
