/*
 * Lets the user preset the odometer from the app. start() sends RSU, and each reply sends the next
 * request. VSU picks miles or kilometers and sends RMR. VMR decides whether presetting is still
 * allowed and sends RMC. VMC or VSM then fills the input with the current reading. The entered
 * value is held in the display units and converted to miles only when it is sent with SMC, and the
 * VMC that follows a save closes the screen.
 */
package com.bralavex.motorcycle.fragments.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;

import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.config.ButtonConfig;
import com.bralavex.motorcycle.config.IntInputConfig;
import com.bralavex.motorcycle.config.TextConfig;
import com.bralavex.motorcycle.util;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PresetODOFragment extends SetupFragment {

    private final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * Current reading in the displayed units: kilometers when kilometers is true, despite the
     * field's name.
     */
    private int miles;

    private IntInputConfig input;

    /**
     * True from a confirmed save until VMC arrives; while it is set, messageReceived waits only
     * for that VMC.
     */
    private boolean saving = false;
    /**
     * Set from the VSU reply; chooses the input's label and whether values are converted.
     */
    private boolean kilometers = false;
    /**
     * Starts true, so the input and save rows stay disabled until a VMR reply not starting with
     * NONE clears it.
     */
    private boolean expired = true;
    /**
     * Set by the first user edit; the save button stays disabled until then.
     */
    private boolean changed = false;

    /**
     * Accepts digits only, at most six at a time; the input's maximum length keeps the whole
     * field to six, to match the six-digit field in the save message.
     */
    private class MilesInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            for (int i = start; i < end; i++) {

                char c = source.charAt(i);
                // A single non-digit rejects the whole insertion: pasting "12a4" inserts nothing,
                // because the check returns empty text when it reaches the a.
                if (c != '0' && c != '1' && c != '2' && c != '3' && c != '4' && c != '5' && c != '6' && c != '7' && c != '8' && c != '9') return "";
                if (source.length() > 6) return source.subSequence(0, 6);
            }
            return null;
        }
    }

    @Override
    public String getScreenTitle() {
        return "preset odo";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ArrayList<BaseConfig> configItems() {

        InputFilter filter = new MilesInputFilter();

        // Starts at 0; the current reading replaces it once VMC or VSM arrives.
        input = new IntInputConfig("miles", "miles", 0, filter, null,
        new IntInputConfig.ChangeListener() {
            public void onChanged(IntInputConfig cfg, int value) {
                // Keeps the typed number in display units. reload() rebuilds the rows, so
                // isEnabled runs again and the save button turns on.
                miles = value;
                changed = true;
                input.setValue(miles);
                reload();
            }
        },
        new BaseConfig.MessageListener<IntInputConfig>() {

            @Override
            public void onMessage(IntInputConfig cfg, String code, String value, String message) {

                // Readings arrive in miles. In kilometer mode they are converted and truncated:
                // 100 becomes 160.94 and is shown as 160.
                if (code.equals("VSM") || code.equals("VMC")) {
                    int newMiles = util.parseInt(value);
                    if (kilometers) {
                        miles = (int) (newMiles * 1.6094f);
                    } else miles = newMiles;
                    cfg.setValue(miles);
                    cfg.update();
                }
            }
        });
        // Limits the whole field to six characters, matching the six-digit value in the save
        // message.
        input.setMaxLength(6);

        ButtonConfig saveButton = new ButtonConfig("save", "save", new ButtonConfig.ClickListener() {

            @Override
            public void onClicked(ButtonConfig config) {

                AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                // The prompt repeats the number in display units, for example "Is 160 kilometers
                // the correct mileage?".
                alert.setMessage(String.format("Is %d %s the correct mileage?", miles, kilometers ? "kilometers" : "miles"));
                alert.setButton(DialogInterface.BUTTON_POSITIVE,"Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saving = true;
                        showProgress("SAVING");
                        int saveMiles;
                        if (kilometers) {
                            // Rounds up when converting back to miles: 160 km gives 99.42 and is
                            // sent as 100, so the 100-mile reading shown as 160 km and saved
                            // unchanged keeps its value.
                            saveMiles = (int) Math.ceil(miles/1.6094d);
                        } else saveMiles = miles;
                        // No local update follows; the screen waits for the VMC reply handled in
                        // messageReceived.
                        Dakota.getInstance().sendMessage("SMC" + zeroPad(saveMiles, 6));
                    }
                });
                alert.setButton(DialogInterface.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        });

        // Row order fixes the indices isEnabled checks: 0 is the instruction, 1 the input and 2
        // the save button, as long as all three rows are visible.
        return new ArrayList(Arrays.asList(
                new TextConfig("instruction", "set odo can only be adjusted within the first 100 miles/161 kilometers."),
                input,
                saveButton));
    }

    @Override
    protected void start() {

        // Begins the chain by asking for the units; overrides the base start() without calling it,
        // since no request sequence is defined.
        Dakota.getInstance().sendMessage("RSU");
    }

    @Override
    protected void stop() {

    }

    @Override
    protected String helpText() {
        return
        "<b>PRESET ODOMETER</b>" +
        "<br><br>" +
        "Set speedometer units (km/h or mph) (located in setup -> speed)." +
        "<br><br>" +
        "Enter the starting point for odometer." +
        "<br><br>" +
        "This feature is only available during the first 100 miles after installing the system.";
    }

    /**
     * Index 0, the instruction text, is always enabled, and so is any index outside 0 to 2.
     */
    @Override
    public boolean isEnabled(int index) {

        switch (index) {
            case 0: {
                return true;
            }
            case 1: {
                return !expired;
            }
            case 2: {
                return !expired && changed;
            }
        }
        return true;
    }

    @Override
    public void messageReceived(final String message, final String code, final String value) {

        // The base class posts its runnable first. The rows, including the input's VSM and VMC
        // handling, therefore run before the steps below on the main thread.
        super.messageReceived(message, code, value);

        mainThreadHandler.post(new Runnable() {

            @Override
            public void run() {

                if (saving) {

                    // During a save only VMC matters: it ends the save, hides the progress and
                    // leaves the screen.
                    if (code.equals("VMC")) {
                        saving = false;
                        hideProgress();
                        pop();
                    }
                } else {

                    if (code.equals("VSU")) {

                        // Any value other than K means miles.
                        if (value.equals("K")) {
                            kilometers = true;
                            input.setLabel("kilometers");
                        } else {
                            kilometers = false;
                            input.setLabel("miles");
                        }
                        input.update();
                        // Units are set here before RMR and then RMC are sent, so the reading that
                        // arrives with VMC is converted with the right units.
                        Dakota.getInstance().sendMessage("RMR");
                    } else if (code.equals("VMR")) {

                        // A VMR value starting with NONE means presetting is no longer allowed;
                        // reload() then refreshes the rows' enabled state.
                        if (value.startsWith("NONE")) {
                            expired = true;
                        } else {
                            expired = false;
                        }
                        reload();
                        Dakota.getInstance().sendMessage("RMC");
                    }
                }
            }
        });
    }
}
