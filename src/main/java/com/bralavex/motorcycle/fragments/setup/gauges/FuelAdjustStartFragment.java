/*
 * Builds the fuel setup screen as a list of config rows whose set and order depend on the stored
 * model number, and keeps those rows in step with a device reached through Dakota. configItems
 * reads the model, creates every row with listeners that send short command strings and call
 * reload, then picks the rows, the help text and the read requests for that model. start sends
 * those read requests one at a time, 60 ms apart, and messages with the codes VFT and VFR set the
 * pickers, the switch and the flags customInput and rangeResetEnabled. isEnabled uses those flags
 * and fixed row positions to gate the tank size, start and reset rows, so it depends on the row
 * order chosen in configItems. The start button hands the chosen tank size to a FuelAdjustFragment
 * pushed on top of this screen.
 */
package com.bralavex.motorcycle.fragments.setup.gauges;

import android.content.Context;
import android.content.DialogInterface;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.config.ButtonConfig;
import com.bralavex.motorcycle.config.FloatPickerConfig;
import com.bralavex.motorcycle.config.FuelTankConfig;
import com.bralavex.motorcycle.config.StringPickerConfig;
import com.bralavex.motorcycle.config.SwitchConfig;
import com.bralavex.motorcycle.config.TextConfig;
import com.bralavex.motorcycle.fragments.setup.SetupFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuelAdjustStartFragment extends SetupFragment {
    private final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * configItems overwrites this from the stored preference, so the starting value matters only
     * to code that reads the model before configItems runs.
     */
    private String model = "MLX-XXXX";
    /**
     * Tank size in gallons that the start button passes to FuelAdjustFragment. Only the tank size
     * picker sets it, and configItems does not reset it, so each rebuilt picker starts at the last
     * size chosen.
     */
    private float tankSize = 1.0f;
    /**
     * True while range to empty is on. The switch's change listener and VFR messages both set it,
     * and isEnabled uses it to enable the range learn reset row.
     */
    private boolean rangeResetEnabled = false;
    /**
     * True when the Custom entry of the fuel input picker on screen is chosen. Each picker's two
     * listeners set it, and it enables the tank size and start rows and shows the instruction and
     * note texts.
     */
    private boolean customInput = false;

    /**
     * Read requests that start sends. Each configItems call builds a new list, and the list stays
     * null until the first call, so start sends nothing before then.
     */
    private ArrayList<String> populateRequests;
    /**
     * Position of the next request in populateRequests. start resets it to 0 and the runnable
     * moves it forward after each send.
     */
    private int populateReqIndex = 0;
    /**
     * The runnable that sends the next populate request; stop() cancels it.
     */
    private Runnable populateNext;

    @Override
    public String getScreenTitle() {
        return "Fuel Setup";
    }

    //*** CONFIG ***
    private TextConfig blankLine;
    private TextConfig fuelCalLabel;
    /**
     * The five fuel input pickers differ only in their entries, and configItems shows exactly one
     * of them, chosen by model. Each picker sends SFT followed by the value string of the chosen
     * entry and reads VFT messages that carry the same value as two digits.
     */
    private StringPickerConfig fuelInputSel_HD08UP_Custom;
    private StringPickerConfig fuelInputSel_HD2011_Custom_HD2018;
    private StringPickerConfig fuelInputSel_HD9607_HD08UP_Custom;
    private StringPickerConfig fuelInputSel_Sports_Dyna0407_Dyna08up_Custom;
    private StringPickerConfig fuelInputSel_Sports_Dyna_Custom;
    private TextConfig intstructions;
    private FloatPickerConfig tankSizeSel;
    private ButtonConfig startBtn;
    private TextConfig noteTxt;
    private TextConfig fuelRangeLabel;
    private SwitchConfig warnLightSw;
    private SwitchConfig rangeToEmptySw;
    private ButtonConfig fuelRangeReset;
    @Override
    protected ArrayList<BaseConfig> configItems() {
        // Read from the activity's private preferences. When "modelNum" is missing, the value
        // "DEFAULT" matches no model below and falls through to the last branch.
        model = MainActivity.instance
                .getPreferences(Context.MODE_PRIVATE)
                .getString("modelNum", "DEFAULT");

        // Empty text row that separates the calibration group from the range group.
        blankLine = new TextConfig("blankLine","");

        fuelCalLabel = new TextConfig("fuelCalLabel", "Fuel Calibration");

        fuelInputSel_HD08UP_Custom = new StringPickerConfig("fuelInputSel_HD08UP_Custom", "fuel input",
                new String[]{ "1", "2" },
                new String[]{ "HD 08-UP", "Custom" },
                0,
                new StringPickerConfig.ChangeListener() {
                    @Override
                    public void onChanged(StringPickerConfig config, int idx, String val) {
                        // Only the Custom entry, index 1 here, sets customInput. The flag is set
                        // before reload is called, so whatever reload redraws sees the new state.
                        switch (idx) {
                            case 0:
                                customInput = false;
                                Dakota.getInstance().sendMessage("SFT1");
                                break;
                            case 1:
                                customInput = true;
                                Dakota.getInstance().sendMessage("SFT2");
                                break;
                        }
                        reload();
                    }
                }, new BaseConfig.MessageListener<StringPickerConfig>() {
                    @Override
                    public void onMessage(StringPickerConfig config, String code, String msg, String fullLine) {
                        // Messages with any other code are ignored here, and no reload is called
                        // for them.
                        if (!code.equals("VFT"))
                            return;
                        // The message is the two-digit form of the value: "01" selects row 0 and
                        // "02" selects the Custom row 1. Any other text leaves the index and
                        // customInput unchanged but still calls reload.
                        if (msg.equals("01")) {
                            customInput = false;
                            config.setCurrentIndex(0);
                        } else if (msg.equals("02")) {
                            customInput = true;
                            config.setCurrentIndex(1);
                        }
                        reload();
                    }
                }
        );

        // Three entries with Custom in the middle at index 1. Index 2 therefore sends SFT3 and
        // clears customInput, just as index 0 does.
        fuelInputSel_HD2011_Custom_HD2018 = new StringPickerConfig("fuelInputSel_HD2011_Custom_HD2018", "fuel input",
                new String[]{ "1", "2", "3" },
                new String[]{ "HD 2011", "Custom", "HD 2018" },
                0,
                new StringPickerConfig.ChangeListener() {
                    @Override
                    public void onChanged(StringPickerConfig config, int idx, String val) {
                        switch (idx) {
                            case 0:
                                customInput = false;
                                Dakota.getInstance().sendMessage("SFT1");
                                break;
                            case 1:
                                customInput = true;
                                Dakota.getInstance().sendMessage("SFT2");
                                break;
                            case 2:
                                customInput = false;
                                Dakota.getInstance().sendMessage("SFT3");
                                break;
                        }
                        reload();
                    }
                }, new BaseConfig.MessageListener<StringPickerConfig>() {
                    @Override
                    public void onMessage(StringPickerConfig config, String code, String msg, String fullLine) {
                        if (!code.equals("VFT"))
                            return;
                        if (msg.equals("01")) {
                            customInput = false;
                            config.setCurrentIndex(0);
                        } else if (msg.equals("02")) {
                            customInput = true;
                            config.setCurrentIndex(1);
                        } else if (msg.equals("03")) {
                            customInput = false;
                            config.setCurrentIndex(2);
                        }

                        reload();
                    }
                }
        );

        // Same scheme, but the values start at 0: index 0 sends SFT0 and VFT "00" selects it
        // again. Custom is index 2, which sends SFT2.
        fuelInputSel_HD9607_HD08UP_Custom = new StringPickerConfig("fuelInputSel_HD9607_HD08UP_Custom", "fuel input",
                new String[]{ "0", "1", "2" },
                new String[]{ "HD 96-07", "HD 08-UP", "Custom" },
                0,
                new StringPickerConfig.ChangeListener() {
                    @Override
                    public void onChanged(StringPickerConfig config, int idx, String val) {
                        switch (idx) {
                            case 0:
                                customInput = false;
                                Dakota.getInstance().sendMessage("SFT0");
                                break;
                            case 1:
                                customInput = false;
                                Dakota.getInstance().sendMessage("SFT1");
                                break;
                            case 2:
                                customInput = true;
                                Dakota.getInstance().sendMessage("SFT2");
                                break;
                        }
                        reload();
                    }
                }, new BaseConfig.MessageListener<StringPickerConfig>() {
                    @Override
                    public void onMessage(StringPickerConfig config, String code, String msg, String fullLine) {
                        if (!code.equals("VFT"))
                            return;
                        if (msg.equals("00")) {
                            customInput = false;
                            config.setCurrentIndex(0);
                        } else if (msg.equals("01")) {
                            customInput = false;
                            config.setCurrentIndex(1);
                        } else if (msg.equals("02")) {
                            customInput = true;
                            config.setCurrentIndex(2);
                        }

                        reload();
                    }
                }
        );

        // Four entries, and only index 3, Custom, sets customInput. That index sends SFT3, and VFT
        // "03" selects it again.
        fuelInputSel_Sports_Dyna0407_Dyna08up_Custom = new StringPickerConfig("fuelInputSel_Sports_Dyna0407_Dyna08up_Custom", "fuel input",
                new String[]{ "0", "1", "2", "3" },
                new String[]{ "Sportster", "Dyna 04-07", "Dyna 08-Up", "Custom" },
                0,
                new StringPickerConfig.ChangeListener() {
                    @Override
                    public void onChanged(StringPickerConfig config, int idx, String val) {
                        switch (idx) {
                            case 0:
                                customInput = false;
                                Dakota.getInstance().sendMessage("SFT0");
                                break;
                            case 1:
                                customInput = false;
                                Dakota.getInstance().sendMessage("SFT1");
                                break;
                            case 2:
                                customInput = false;
                                Dakota.getInstance().sendMessage("SFT2");
                                break;
                            case 3:
                                customInput = true;
                                Dakota.getInstance().sendMessage("SFT3");
                                break;
                        }
                        reload();
                    }
                }, new BaseConfig.MessageListener<StringPickerConfig>() {
                    @Override
                    public void onMessage(StringPickerConfig config, String code, String msg, String fullLine) {
                        if (!code.equals("VFT"))
                            return;
                        if (msg.equals("00")) {
                            customInput = false;
                            config.setCurrentIndex(0);
                        } else if (msg.equals("01")) {
                            customInput = false;
                            config.setCurrentIndex(1);
                        } else if (msg.equals("02")) {
                            customInput = false;
                            config.setCurrentIndex(2);
                        } else if (msg.equals("03")) {
                            customInput = true;
                            config.setCurrentIndex(3);
                        }

                        reload();
                    }
                }
        );

        // Three entries starting at 0 with Custom at index 2. Its codes match
        // fuelInputSel_HD9607_HD08UP_Custom, but its labels differ.
        fuelInputSel_Sports_Dyna_Custom = new StringPickerConfig("fuelInputSel_Sports_Dyna_Custom", "fuel input",
                new String[]{ "0", "1", "2" },
                new String[]{ "Sportster", "Dyna", "Custom" },
                0,
                new StringPickerConfig.ChangeListener() {
                    @Override
                    public void onChanged(StringPickerConfig config, int idx, String val) {
                        switch (idx) {
                            case 0:
                                customInput = false;
                                Dakota.getInstance().sendMessage("SFT0");
                                break;
                            case 1:
                                customInput = false;
                                Dakota.getInstance().sendMessage("SFT1");
                                break;
                            case 2:
                                customInput = true;
                                Dakota.getInstance().sendMessage("SFT2");
                                break;
                        }
                        reload();
                    }
                }, new BaseConfig.MessageListener<StringPickerConfig>() {
                    @Override
                    public void onMessage(StringPickerConfig config, String code, String msg, String fullLine) {
                        if (!code.equals("VFT"))
                            return;
                        if (msg.equals("00")) {
                            customInput = false;
                            config.setCurrentIndex(0);
                        } else if (msg.equals("01")) {
                            customInput = false;
                            config.setCurrentIndex(1);
                        } else if (msg.equals("02")) {
                            customInput = true;
                            config.setCurrentIndex(2);
                        }

                        reload();
                    }
                }
        );

        // Created with the instruction text, but isEnabled empties that text whenever customInput
        // is false.
        intstructions = new TextConfig("instruction", intstructionsStr);

        // The label reads in gallons; the picker starts at tankSize, and a change is copied into it.
        tankSizeSel = new FloatPickerConfig("tanksize", "tank size (gal)",
                1.0f, 20.0f, 0.5f, tankSize, "gal", 1.0f,
                new FloatPickerConfig.ChangeListener() {
                    @Override
                    public void onChanged(FloatPickerConfig config, int idx, float val) {
                        tankSize = val;
                    }
                }, null
        );

        // Opens the calibration screen for the tank size held at the moment of the click. tankSize
        // is a float copied into the call, so later changes to the picker do not reach that
        // fragment.
        startBtn = new ButtonConfig("start", "start",
                new ButtonConfig.ClickListener() {
                    @Override
                    public void onClicked(ButtonConfig config) {
                        //goto fuelAdjustFragment, and attach to this fragment
                        FuelAdjustFragment fuelAdj = new FuelAdjustFragment();
                        // These three models start the FuelAdjustFragment at one third full and
                        // every other model starts at full. The two branches differ only in that
                        // level, and both push the fragment before sending SFC0.
                        if (   model.equals("MLX-8604")
                            || model.equals("MLX-8414")
                            || model.equals("MLX-8696")) {
                            fuelAdj.setPercentage(FuelTankConfig.FuelLevel.OneThird);
                            fuelAdj.setTankSize(tankSize);
                            push(fuelAdj);
                            Dakota.getInstance().sendMessage("SFC0");
                        } else {
                            fuelAdj.setPercentage(FuelTankConfig.FuelLevel.Full);
                            fuelAdj.setTankSize(tankSize);
                            push(fuelAdj);
                            Dakota.getInstance().sendMessage("SFC0");
                        }
                    }
                }
        );

        // Note text that isEnabled empties while customInput is false.
        noteTxt = new TextConfig("note", noteStr);

        fuelRangeLabel = new TextConfig("fuelRangeLabel", "Fuel Range");

        // No listener is given in this class, so toggling this switch changes no flag here and
        // never calls reload. It is left out of the rows for MLX-8604, MLX-8696 and MLX-8414.
        warnLightSw = new SwitchConfig("warnLightSw", "Warn Light",
                "on", "N", "off", "F", true,"FW");

        // Turning the switch on sends SFRN and turning it off sends SFRF. The flag set alongside
        // decides whether the reset row is enabled.
        rangeToEmptySw = new SwitchConfig("rangeToEmptySw", "Range to Empty",
                "on", "N", "off", "F", true,
                new SwitchConfig.ChangeListener() {
                    @Override
                    public void onChanged(SwitchConfig config, boolean on) {
                        if (on) {
                            Dakota.getInstance().sendMessage("SFRN");
                            rangeResetEnabled = true;
                        } else {
                            Dakota.getInstance().sendMessage("SFRF");
                            rangeResetEnabled = false;
                        }
                        reload();
                    }
                },
                new BaseConfig.MessageListener<SwitchConfig>() {
                    @Override
                    public void onMessage(SwitchConfig config, String code, String msg, String fullLine) {
                        // Only VFR messages count here. Both "N" and "R" mean on and "F" means
                        // off; any other text leaves the switch and the flag unchanged but still
                        // calls reload.
                        if (!code.equals("VFR"))
                            return;
                        if (msg.equals("N") || msg.equals("R")) {
                            rangeToEmptySw.setOn(true);
                            rangeResetEnabled = true;
                        } else if (msg.equals("F")) {
                            rangeToEmptySw.setOn(false);
                            rangeResetEnabled = false;
                        }
                        reload();
                    }
                }
        );

        // SFRR is sent only when the prompt's OK button is pressed. Cancel has no listener, so it
        // sends nothing.
        fuelRangeReset = new ButtonConfig("rangeresetbutton","range learn reset",
                new ButtonConfig.ClickListener() {
                    @Override
                    public void onClicked(ButtonConfig config) {
                        showOkCancelPrompt("Do you really want to reset?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Dakota.getInstance().sendMessage("SFRR");
                                }
                            }, null);
                    }
                }
        );

        // Picks the rows, help text and read requests by model. isEnabled relies on row positions,
        // counted from 0: tank size is row 3 and start is row 5 in every list, while the reset
        // button is row 10 in the eleven-row lists and row 9 in the ten-row lists that drop
        // warnLightSw.
        ArrayList<BaseConfig> items;
        // MLX-3004 shows the four-entry picker, whose codes run from SFT0 to SFT3.
        if (model.equals("MLX-3004")) {
            populateRequests = new ArrayList<String>(Arrays.asList(
                    "RFT", "RFW", "RFR"
            ));
            // The help items follow the same order as the rows shown, one entry for each row with
            // a help text.
            helpStr_Items = helpStr_FuelCalibrationLbl
                    + helpStr_FuelInput
                    + helpStr_TankSize
                    + helpStr_Start
                    + helpStr_FuelRangeLbl
                    + helpStr_WarnLight
                    + helpStr_RangeToEmpty
                    + helpStr_RangeLearnReset;
            items = new ArrayList<BaseConfig>(Arrays.asList(
                    fuelCalLabel, fuelInputSel_Sports_Dyna0407_Dyna08up_Custom, intstructions, tankSizeSel, noteTxt, startBtn,
                    blankLine, fuelRangeLabel, warnLightSw, rangeToEmptySw, fuelRangeReset
            ));
        } else if (model.equals("MLX-3012")) {
            populateRequests = new ArrayList<String>(Arrays.asList(
                    "RFT", "RFW", "RFR"
            ));
            helpStr_Items = helpStr_FuelCalibrationLbl
                    + helpStr_FuelInput
                    + helpStr_TankSize
                    + helpStr_Start
                    + helpStr_FuelRangeLbl
                    + helpStr_WarnLight
                    + helpStr_RangeToEmpty
                    + helpStr_RangeLearnReset;
            items = new ArrayList<BaseConfig>(Arrays.asList(
                    fuelCalLabel, fuelInputSel_Sports_Dyna_Custom, intstructions, tankSizeSel, noteTxt, startBtn,
                    blankLine, fuelRangeLabel, warnLightSw, rangeToEmptySw, fuelRangeReset
            ));
        } else if (model.equals("MLX-2004")) {
            populateRequests = new ArrayList<String>(Arrays.asList(
                    "RFT", "RFW", "RFR"
            ));
            helpStr_Items = helpStr_FuelCalibrationLbl
                    + helpStr_FuelInput
                    + helpStr_TankSize
                    + helpStr_Start
                    + helpStr_FuelRangeLbl
                    + helpStr_WarnLight
                    + helpStr_RangeToEmpty
                    + helpStr_RangeLearnReset;
            items = new ArrayList<BaseConfig>(Arrays.asList(
                    fuelCalLabel, fuelInputSel_HD9607_HD08UP_Custom, intstructions, tankSizeSel, noteTxt, startBtn,
                    blankLine, fuelRangeLabel, warnLightSw, rangeToEmptySw, fuelRangeReset
            ));
        } else if (model.equals("MLX-2011")) {
            populateRequests = new ArrayList<String>(Arrays.asList(
                    "RFT", "RFW", "RFR"
            ));
            helpStr_Items = helpStr_FuelCalibrationLbl
                    + helpStr_FuelInput
                    + helpStr_TankSize
                    + helpStr_Start
                    + helpStr_FuelRangeLbl
                    + helpStr_WarnLight
                    + helpStr_RangeToEmpty
                    + helpStr_RangeLearnReset;
            items = new ArrayList<BaseConfig>(Arrays.asList(
                    fuelCalLabel, fuelInputSel_HD2011_Custom_HD2018, intstructions, tankSizeSel, noteTxt, startBtn,
                    blankLine, fuelRangeLabel, warnLightSw, rangeToEmptySw, fuelRangeReset
            ));
        } else if (model.equals("MLX-8604")
                || model.equals("MLX-8696")){
            // These two models have no warn light row, so RFW is not requested and the warn light
            // help is left out.
            populateRequests = new ArrayList<String>(Arrays.asList(
                    "RFT", "RFR"
            ));
            helpStr_Items = helpStr_FuelCalibrationLbl
                    + helpStr_FuelInput
                    + helpStr_TankSize
                    + helpStr_Start
                    + helpStr_FuelRangeLbl
                    + helpStr_RangeToEmpty
                    + helpStr_RangeLearnReset;
            items = new ArrayList<BaseConfig>(Arrays.asList(
                    fuelCalLabel, fuelInputSel_HD9607_HD08UP_Custom, intstructions, tankSizeSel, noteTxt, startBtn,
                    blankLine, fuelRangeLabel, rangeToEmptySw, fuelRangeReset
            ));
        } else if (model.equals("MLX-8414")) {
            // Same as the branch above except that it shows the two-entry picker, whose codes
            // start at 1.
            populateRequests = new ArrayList<String>(Arrays.asList(
                    "RFT", "RFR"
            ));
            helpStr_Items = helpStr_FuelCalibrationLbl
                    + helpStr_FuelInput
                    + helpStr_TankSize
                    + helpStr_Start
                    + helpStr_FuelRangeLbl
                    + helpStr_RangeToEmpty
                    + helpStr_RangeLearnReset;
            items = new ArrayList<BaseConfig>(Arrays.asList(
                    fuelCalLabel, fuelInputSel_HD08UP_Custom, intstructions, tankSizeSel, noteTxt, startBtn,
                    blankLine, fuelRangeLabel, rangeToEmptySw, fuelRangeReset
            ));
        } else {
            // Any model not named above, including "DEFAULT", gets the full eleven-row list with
            // the three-entry picker whose codes start at 0.
            populateRequests = new ArrayList<String>(Arrays.asList(
                    "RFT", "RFW", "RFR"
            ));
            helpStr_Items = helpStr_FuelCalibrationLbl
                    + helpStr_FuelInput
                    + helpStr_TankSize
                    + helpStr_Start
                    + helpStr_FuelRangeLbl
                    + helpStr_WarnLight
                    + helpStr_RangeToEmpty
                    + helpStr_RangeLearnReset;
            items = new ArrayList<BaseConfig>(Arrays.asList(
                    fuelCalLabel, fuelInputSel_HD9607_HD08UP_Custom, intstructions, tankSizeSel, noteTxt, startBtn,
                    blankLine, fuelRangeLabel, warnLightSw, rangeToEmptySw, fuelRangeReset
            ));
        }
        return items;
    }

    @Override
    protected void start() {
        // Each start begins again at the first request, so every time the screen starts the full
        // state is asked for again.
        populateReqIndex = 0;
        // Null means configItems has not run yet, so there is nothing to ask for.
        if (populateRequests != null) {
            // The runnable posts itself again 60 ms later until every request has been sent. With
            // three requests it sends at about 0, 60 and 120 ms and then stops.
            mainThreadHandler.post(populateNext = new Runnable() {
                @Override
                public void run() {
                    // Every branch of configItems builds a list of two or three requests, so index
                    // 0 is in range on the first run.
                    Dakota.getInstance().sendMessage(populateRequests.get(populateReqIndex));
                    populateReqIndex++;
                    if (populateReqIndex < populateRequests.size())
                        mainThreadHandler.postDelayed(this, 60);
                }
            });
        }
    }

    @Override
    protected void stop() {
        // super.stop runs first. Removing the runnable then drops any pending send, so no request
        // goes out after the screen stops.
        super.stop();
        // A start after this one begins the list again, so the old chain must not go on beside it.
        mainThreadHandler.removeCallbacks(populateNext);
    }

    /**
     * Returns whether a row can be used, judged by its fixed position. On every call, whatever the
     * row, it also sets the instruction and note texts.
     */
    @Override
    public boolean isEnabled(int configRow) {
        boolean enabled = true;
        // The two texts follow customInput, so with a non-custom input both rows show an empty
        // string.
        if (customInput) {
            intstructions.setText(intstructionsStr);
            noteTxt.setText(noteStr);
        } else {
            intstructions.setText("");
            noteTxt.setText("");
        }

        //if custom, enable tanksize and start
        if (   model.equals("MLX-8604")
            || model.equals("MLX-8414")
            || model.equals("MLX-8696")) {
            // Ten-row layout for these models: tank size at 3 and start at 5 need customInput, and
            // reset at 9 needs rangeResetEnabled. Every other row stays enabled.
            switch (configRow) {
                case 3: enabled = customInput; break;//tanksize
                case 5: enabled = customInput; break;//start

                case 9: enabled = rangeResetEnabled; break; //reset button
                default:
                    break;
            }
        } else {
            // Eleven-row layout: the reset button is at 10, one row later than above, because
            // warnLightSw sits at 8.
            switch (configRow) {
                case 3: enabled = customInput; break;//tanksize
                case 5: enabled = customInput; break;//start

                case 10: enabled = rangeResetEnabled; break; //reset button
            }
        }
        // Rows not named in the switch, labels and switches included, return true.
        return enabled;
    }

    //*** HELP ***
    private final String helpStr_FuelSetupTitle = "<b>FUEL SETUP</b><br><br>";
    /**
     * configItems sets this for the chosen model, and helpText reads it.
     */
    private String helpStr_Items;  //varies with model
    private final String helpStr_FuelCalibrationLbl = "<b><u>Fuel Calibration</u></b><br><br>";
    private final String helpStr_FuelInput = "<b>Fuel Input:</b><br>"
            + "Select sensor type. Select <i>CUSTOM</i> within the list to allow calibration of a custom fuel sensor.<br><br>";
    private final String helpStr_TankSize = "<b>Tank Size:</b><br>"
            + "Select tank size (available only when <i>CUSTOM</i> Input is selected).<br><br>";
    private final String helpStr_Start = "<b>Start:</b><br>"
            + "To complete the calibration procedure you must start with an empty fuel tank and have the ability to fill the tank with fuel. Press ‘Start’ to proceed (available only when <i>CUSTOM</i> Input is selected).<br><br>";
    private final String helpStr_FuelRangeLbl = "<b><u>Fuel Range</u></b><br><br>";
    private final String helpStr_WarnLight = "<b>Warn Light:</b><br>"
            + "Enable or disable the fuel range warning light.<br><br>";

    private final String helpStr_RangeToEmpty = "<b>Range to Empty:</b><br>"
            + "Enable or disable fuel range functionality.<br><br>";
    private final String helpStr_RangeLearnReset = "<b>Range learn reset:</b><br>"
            + "Clear distance to empty calculator to relearn the fuel usage rate. Begin with a full tank of gas and do not refill it until it gets below ¼ tank of gas (available only when <i>RANGE TO EMPTY</i> is <i>ON</i>).";

    /**
     * Shown in the instruction row only while customInput is true.
     */
    private final String intstructionsStr = "To calibrate a Custom sender, start with an empty fuel tank.";

    /**
     * Shown in the note row only while customInput is true, just above the start button, which is
     * enabled under the same condition.
     */
    private final String noteStr = "With the tank empty, press 'start'.";

    /**
     * The title followed by the help items, so the text matches the rows from the most recent
     * configItems call.
     */
    @Override
    protected String helpText() {
        return helpStr_FuelSetupTitle
                + helpStr_Items;
    }
}
