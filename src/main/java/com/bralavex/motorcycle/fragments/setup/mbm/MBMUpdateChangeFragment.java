/*
 * Shows one MBM setting as four rows: a header with the module's display name, a spacer, a
 * current-value row and a row below it. Callers must set updateType and MbmSetup before it is
 * shown, because the title, the item list and start() all read them. start() sends the read
 * request chosen by updateType, messageReceived writes the reply into the current row, and
 * selecting row 3 sends a set message for the five warning types.
 */
package com.bralavex.motorcycle.fragments.setup.mbm;

import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.config.SpacerConfig;
import com.bralavex.motorcycle.config.TextConfig;
import com.bralavex.motorcycle.fragments.setup.SetupFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBMUpdateChangeFragment extends SetupFragment {
    private final Logger logger;
    private TextConfig mbmName;
    private TextConfig current;
    private TextConfig next;
    public MBMMainFragment.MbmSetup MbmSetup;
    public MBMMainFragment.UpdateType updateType;

    public MBMUpdateChangeFragment() {
        logger = LoggerFactory.getLogger(this.getClass().getSimpleName());
    }

    /**
     * The warning types share titles by level (high or low). A null updateType makes the switch
     * throw, so it must be set first.
     */
    @Override
    public String getScreenTitle() {
        String title = "";
        switch (updateType) {
            case boostWarnHigh:
            case frontAirWarnHigh:
            case rearAirWarnHigh:
                title = "High warning";
                break;
            case frontAirWarnLow:
            case rearAirWarnLow:
                title = "Low warning";
                break;
            case compassSnr:
                title = "GPS SNR";
                break;
            case temperature:
                title = "Temperature";
                break;
        }

        return title;
    }

    @Override
    protected ArrayList<BaseConfig> configItems() {

        // Rows are ordered name 0, spacer 1, current 2, next 3; selected() depends on next being
        // at index 3.
        this.mbmName = new TextConfig("name", MbmSetup.displayName());
        this.current = new TextConfig("current", "");
        this.current.setDecorator(TextConfig.Decorator.Selected);
        this.next = new TextConfig("next", "");
        this.next.setDecorator(TextConfig.Decorator.Down);

        return new ArrayList<>(Arrays.asList(mbmName, new SpacerConfig("spacer", 15), current, next));
    }

    /**
     * Each request sent here is answered by a code in messageReceived's list that swaps the
     * leading R for V, e.g. "RBHB" is answered by "VBHB". The two read-only types also clear the
     * decorator on the next row, which means configItems must already have created next.
     */
    @Override
    protected void start() {
        switch (updateType) {
            case compassSnr:
                Dakota.getInstance().sendMessage("RBWC");
                next.setDecorator(TextConfig.Decorator.None);
                break;
            case temperature:
                Dakota.getInstance().sendMessage("RBVT");
                next.setDecorator(TextConfig.Decorator.None);
                break;
            case frontAirWarnLow:
                Dakota.getInstance().sendMessage("RBWF");
                break;
            case rearAirWarnLow:
                Dakota.getInstance().sendMessage("RBWR");
                break;
            case boostWarnHigh:
                Dakota.getInstance().sendMessage("RBHB");
                break;
            case frontAirWarnHigh:
                Dakota.getInstance().sendMessage("RBHF");
                break;
            case rearAirWarnHigh:
                Dakota.getInstance().sendMessage("RBHR");
                break;
        }
    }

    @Override
    protected void stop() {

    }

    @Override
    protected void selected(int index) {
        // Index 3 is the next row. The compass and temperature types have no case here, so
        // selecting that row sends nothing for them.
        if (index == 3) {
            if (!next.getText().equals("not allowed")) {

                switch (updateType) {
                    case boostWarnHigh:
                        Dakota.getInstance().sendMessage("SBHBN");
                        break;
                    case frontAirWarnHigh:
                        Dakota.getInstance().sendMessage("SBHFN");
                        break;
                    case rearAirWarnHigh:
                        Dakota.getInstance().sendMessage("SBHRN");
                        break;
                    case frontAirWarnLow:
                        Dakota.getInstance().sendMessage("SBWFN");
                        break;
                    case rearAirWarnLow:
                        Dakota.getInstance().sendMessage("SBWRN");
                        break;
                }
            }
        }
    }

    @Override
    protected String helpText() {
        return null;
    }

    @Override
    public void messageReceived(String message, final String code, final String value) {
        super.messageReceived(message, code, value);


        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any of these codes is accepted whatever updateType is, and the current row shows
                // whichever reply arrives.
                if (code.equals("VBHB") || code.equals("VBWF") || code.equals("VBHF") || code.equals("VBWR") || code.equals("VBHR") || code.equals("VBWC") || code.equals("VBVT")) {
                    String valueString = value.trim();

                    // "NONE" is compared against the trimmed value. Anything else must parse as
                    // a number after trimming, or the parse throws on the main thread.
                    if (updateType == MBMMainFragment.UpdateType.boostWarnHigh && !valueString.equals("NONE")) {
                        Float valFloat = Float.parseFloat(valueString);
                        // Boost is reported in tenths, so a value of "125" displays as "12.5 PSI".
                        valFloat = valFloat / 10;

                        current.setText(Float.toString(valFloat) + " " + MbmSetup.unit);
                    } else {

                        if (!valueString.equals("NONE")) {
                            // Other types show the integer followed by their unit, e.g. "30" on an
                            // air-bag screen gives "30 PSI".
                            int intVal = Integer.valueOf(valueString);
                            current.setText(String.format("%d %s", intVal, MbmSetup.unit));
                        } else {
                            current.setText("NONE");
                        }
                    }
                    current.update();
                }

            }
        });
    }
}
