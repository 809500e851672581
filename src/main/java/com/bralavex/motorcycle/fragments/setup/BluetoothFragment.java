/*
 * Builds the Bluetooth setup screen as a list of config rows: an availability picker, an
 * auto-connect switch, an editable name for the connected device and a disconnect button. The
 * switch and the button act on the connection through Dakota. The device name is kept in the
 * activity's private preferences, keyed by the current device's name. start() sends a single RHT
 * request, and since this screen defines no request sequence, every reply and other message
 * reaches the rows through SetupFragment.messageReceived.
 */
package com.bralavex.motorcycle.fragments.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.comm.BluetoothClassicManager;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.config.ButtonConfig;
import com.bralavex.motorcycle.config.InputConfig;
import com.bralavex.motorcycle.config.StringPickerConfig;
import com.bralavex.motorcycle.config.SwitchConfig;
import com.bralavex.motorcycle.config.TextConfig;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class BluetoothFragment extends SetupFragment {

    private final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * Preferences key for the user-defined name: the current device's name, read in configItems().
     * When BluetoothClassicManager has no instance, the key keeps whatever value it held before.
     */
    private String deviceIdKey = "";
    /**
     * Saved user-defined name loaded in configItems(); it seeds the name input.
     */
    private String deviceNameStr = "";

    private StringPickerConfig availability;
    private SwitchConfig autoConnectSw;
    private InputConfig userDefNameCfg;
    private TextConfig deviceNameHeader;
    private TextConfig blankLineTxt;
    private ButtonConfig disconnectBtn;

    @Override
    public String getScreenTitle() {
        return "bluetooth setup";
    }

    /**
     * Drops from each edit every character that isCharAllowed rejects and keeps the rest in order;
     * for example, typing "a;b" inserts "ab".
     */
    private class NameInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Stays true only while every character passes. An edit with nothing removed therefore
            // returns null, which the InputFilter contract takes as accepting the source
            // unchanged.
            boolean keepOriginal = true;
            StringBuilder sb = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isCharAllowed(c)) {
                    sb.append(c);
                } else {
                    keepOriginal = false;
                }
            }
            if (keepOriginal) {
                return null;
            } else {
                // When the source carries styling, its spans over start to end are copied onto the
                // filtered text from offset 0, so the formatting is not lost.
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString(sb);
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                    return sp;
                } else {
                    return sb;
                }
            }
        }
    }

    /**
     * Rejects a fixed set of thirteen punctuation characters and allows everything else, including
     * letters, digits and spaces.
     */
    private boolean isCharAllowed(char c) {
        return !(c == ';' || c == '$' || c == '@' || c == '{' || c == '}' || c == '#' || c == '^' || c == '=' || c == '\\' || c == '|' || c == '<' || c == '>' || c == '\'');
    }

    @Override
    protected ArrayList<BaseConfig> configItems() {

        // New row objects are built on every call, so the key and the saved name are read again
        // from the current device and the preferences.
        if (BluetoothClassicManager.getInstance() != null) deviceIdKey = BluetoothClassicManager.getInstance().currentDevice.getName();
        SharedPreferences sharedPref = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
        deviceNameStr = sharedPref.getString(deviceIdKey, "");
        blankLineTxt = new TextConfig("blankLine", "");
        // The choice codes S and N pair by position with the labels "setup only" and "always on".
        availability = new StringPickerConfig("availablity", "availablity", new String[]{"S", "N"}, new String[]{"setup only", "always on"}, 1, "HT");
        // The switch's first choice, its "on" in SwitchConfig terms, is labelled "off" here: it
        // starts there exactly when no device is saved. Choosing "off" clears the saved device and
        // choosing "on" saves the current one.
        autoConnectSw = new SwitchConfig("conn", "auto connect", "off", "S", "on", "N", !Dakota.getInstance().haveSavedDevice(), null, new SwitchConfig.ChangeListener() {
            @Override
            public void onChanged(SwitchConfig sw, boolean on) {
                if (on) {
                    Dakota.getInstance().clearSavedDevice();
                } else {
                    Dakota.getInstance().saveDevice();
                }
            }
        },
        null);

        // The header names the device the name belongs to; for example, a device named DEV1 shows
        // "DEV1 Name:".
        deviceNameHeader = new TextConfig("deviceNameHeader", deviceIdKey + " Name:");
        InputFilter filter = new NameInputFilter();
        // Each change is written straight to preferences under deviceIdKey. commit() writes
        // synchronously before returning, so the name is stored before configItems() next reads
        // it.
        userDefNameCfg = new InputConfig("userDefNameCfg", "", deviceNameStr, filter, null, new InputConfig.ChangeListener() {
            @Override
            public void onChanged(InputConfig config, String value) {
                SharedPreferences sharedPref = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(deviceIdKey, value);
                editor.commit();
            }
        },
        null);
        // Caps the name at 12 characters; the filter only removes characters and sets no length
        // limit.
        userDefNameCfg.setMaxLength(12);

        disconnectBtn = new ButtonConfig("disconnect", "disconnect", new ButtonConfig.ClickListener() {
            @Override
            public void onClicked(ButtonConfig config) {
                // Nothing changes until the user confirms. Then the switch is shown off (its first
                // choice), the saved device is cleared and the link is dropped, in that order.
                showOkCancelPrompt("Do you really want to disconnect from gauge system?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        autoConnectSw.setOn(true);
                        Dakota.getInstance().clearSavedDevice();
                        Dakota.getInstance().disconnect();
                    }
                }, null);
            }
        }
        );
        // Row order here is the order on screen. The single blankLineTxt row is listed three times
        // as a spacer between groups.
        return new ArrayList(Arrays.asList(
                availability, blankLineTxt,
                autoConnectSw, blankLineTxt,
                deviceNameHeader, userDefNameCfg, blankLineTxt,
                disconnectBtn));
    }

    /**
     * Replaces SetupFragment.start() without calling it: no sequence runs, and the reply to RHT is
     * handed to every row.
     */
    @Override
    protected void start() {

        Dakota.getInstance().sendMessage("RHT");
    }

    /**
     * Left empty because SetupFragment.stop() only clears reqRespRunning, which this screen never
     * sets.
     */
    @Override
    protected void stop() {

    }

    /**
     * HTML that HelpFragment shows when the help button is tapped; returning non-null also keeps
     * that button visible.
     */
    @Override
    protected String helpText() {
        return "<b>BLUETOOTH SETUP</b>" +
                "<br><br>" +
                "<b>Availability:</b><br>" +
                "Select whether the system Bluetooth should always be accessible or only while in setup mode." +
                "<br><br>" +
                "<b>Auto Connect:</b><br>" +
                "Lock and save the current system Bluetooth ID to the app. " +
                "When this setting is set to ‘ON’ the app will only search for the Bluetooth ID that is saved to the app. " +
                "To reset, or connect to other devices turn the setting to ‘OFF’." +
                "<br><br>" +
                "<b>Device Name:</b><br>" +
                "Use this to enter a user-defined name to make the current gauge system easily recognizable in the Select Device screen. " +
                "This name is stored on this phone/tablet only." +
                "<br><br>" +
                "<b>Disconnect:</b><br>" +
                "Disconnect from the current gauge system. This will also turn off <i>AUTO CONNECT</i> if currently set to ON.";
    }
}
