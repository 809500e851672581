/*
 * Builds the display setup screen for a connected unit, choosing which rows appear from the model
 * number and firmware sub-versions saved in preferences. configItems picks the rows, the read
 * commands and the help text together. start then sends those read commands to Dakota one at a
 * time, 60 ms apart, and stop cancels that chain. The preset and reset buttons ask for
 * confirmation, then raise a flag and send a command. messageReceived waits for the matching
 * reply, then clears the flag and either shows "Saved" or reruns start after a reset.
 */
package com.bralavex.motorcycle.fragments.setup.display;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.config.ButtonConfig;
import com.bralavex.motorcycle.config.SwitchConfig;
import com.bralavex.motorcycle.config.TextConfig;
import com.bralavex.motorcycle.fragments.setup.SetupFragment;
import com.bralavex.motorcycle.util;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A setup screen whose rows vary by model; mainThreadHandler, push, showMessage and
 * showOkCancelPrompt are inherited from SetupFragment, and configItems, start, stop and helpText
 * are its hooks overridden here.
 */
public class DisplayMainFragment extends SetupFragment {

    private final Logger logger = LoggerFactory.getLogger(this.getClass().getSimpleName());
    protected boolean loading = false;

    // modelNum
    private String model = "MLX-XXXX";
    /**
     * A notice row shown only with spacers when the saved model matches none of the known strings,
     * including the "DEFAULT" value used when no model has been saved.
     */
    private TextConfig noModelFound;

    /**
     * These hold the number after the last dot of the saved softRev00 and softRev01 strings and
     * gate the gear preset rows; each keeps its earlier value (0 at first) when the saved string
     * is "XXX.XX".
     */
    private int subVersion00 = 0;
    private int subVersion01 = 0;

    /**
     * A single spacer object reused for every blank row, sometimes twice in one list.
     */
    private TextConfig blankLine;

    private TextConfig speedPerformanceLbl;
    private SwitchConfig speedUpperSw;
    private SwitchConfig speedLowerSw;
    private TextConfig tachPerformanceLbl;
    private SwitchConfig tachUpperSw;
    private SwitchConfig tachLowerSw;

    private TextConfig gearsHeader;
    private ButtonConfig trikeGearPresetBtn;
    private TextConfig presetGearsHeader;
    private ButtonConfig sport1200GearPresetBtn;
    private ButtonConfig sport883GearPresetBtn;

    private TextConfig peripheralGaugesHeader;
    private ButtonConfig gaugeSetupBtn;

    private TextConfig factorySettingsHeader;
    private ButtonConfig resetToDefaultBtn;

    /**
     * These are set when a confirmed reset or gear preset has been sent, so that messageReceived
     * knows which reply to wait for; each is cleared only when "VDFOK" or "VGPOK" arrives.
     */
    private boolean resetting = false;
    private boolean presettingGears = false;

    /**
     * The read commands that configItems chose for the current model; start walks this list, with
     * populateReqIndex pointing at the next command to send.
     */
    private ArrayList<String> populateRequests;
    private int populateReqIndex = 0;
    // The runnable that sends the next read request; stop() cancels it.
    private Runnable populateNext;

    /**
     * The help fragments are HTML snippets; configItems joins the ones matching the visible rows
     * into helpStr_Items, and helpText puts the title in front.
     */
    private final String helpStr_DisplaySetpTitle = "<b>DISPLAY SETUP</b><br><br>";
    private final String helpStr_SpeedPerfLbl = "<b><u>Speed Performance</u></b><br><br>";
    private final String helpStr_SpeedUpperMsg = "<b>Upper Msg</b><br>Select whether to Show or Hide the Upper Speed Message.<br>";

    private final String helpStr_SpeedLowerMsg = "<b>Lower Msg</b><br>Select whether to Show or Hide the Lower Speed Message<br><br>";
    private final String helpStr_TachPerfLbl = "<b><u>Tach Performance</u></b><br><br>";
    private final String helpStr_TachUpperMsg = "<b>Upper Msg</b><br>Select whether to Show or Hide the Upper Tach Message.<br>";
    private final String helpStr_TachLowerMsg = "<b>Lower Msg</b><br>Select whether to Show or Hide the Lower Tach Message<br><br>";

    private final String helpStr_GearsHeader = "<b><u>Gears</u></b><br><br>";
    private final String helpStr_PresetGearsHeader = "<b><u>Preset Gears</u></b><br><br>";
    private final String helpStr_PresetGears = "<b>Preset:</b><br>Preset Gears to factory setting.<br><br>";
    private final String helpStr_PresetSportster1200 = "<b>Sportster 1200:</b><br>Preset Gears to Sportster 1200 factory setting.<br>";
    private final String helpStr_PresetSportster883 = "<b>Sportster 883:</b><br>Preset Gears to Sportster 883 factory setting.<br><br>";

    private final String helpStr_PeripheralGaugesHeader = "<b><u>Peripheral Gauges</u></b><br><br>";
    private final String helpStr_Gauges = "<b>Gauge Setup:</b><br>Select to enter Gauge Readings menu in order to select the items to be displayed on small individual peripheral gauges.<br><br>";

    private final String helpStr_FactorySettingsHeader = "<b><u>Factory Settings</u></b><br><br>";
    private final String helpStr_ResetToDefaults = "<b>Reset to Default:</b><br>Reset all system settings (except Preset Odo and MBM) to default. This includes Bluetooth, Speed/Tach, Gauges, Lighting, and Display settings.<br><br>";

    private final String helpStr_noModelfound = "No Model Found.";
    /**
     * This stays null until configItems runs.
     */
    private String helpStr_Items;

    @Override
    public String getScreenTitle() {
        return "display setup";
    }

    /**
     * Rebuilds every row object on each call, then picks the rows, the read commands and the help
     * text from the saved model and firmware sub-versions, so the three stay in step.
     */
    @Override
    protected ArrayList<BaseConfig> configItems() {

        // The model and firmware strings come from MainActivity's private preferences; if
        // "modelNum" is missing, "DEFAULT" matches no branch below and the unknown-model rows are
        // shown.
        SharedPreferences sharedPref = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
        model = sharedPref.getString("modelNum", "DEFAULT");
        noModelFound = new TextConfig("noModel", "No Model Found");

        String softRev00 = sharedPref.getString("softRev00", "XXX.XX");
        String softRev01 = sharedPref.getString("softRev01", "XXX.XX");

        // Only the part after the last dot is used, e.g. "2.06" passes "06" to util.parseInt; a
        // string with no dot is passed whole, because lastIndexOf gives -1 and the substring then
        // starts at 0.
        if (!softRev00.equals("XXX.XX")) {
            subVersion00 = util.parseInt(softRev00.substring(softRev00.lastIndexOf(".") + 1));
        }
        if (!softRev01.equals("XXX.XX")) {
            subVersion01 = util.parseInt(softRev01.substring(softRev01.lastIndexOf(".") + 1));
        }

        blankLine = new TextConfig("blankLbl", "");

        speedPerformanceLbl = new TextConfig("speedPerformanceLbl", "speed performance");
        // Each switch's last argument is a code, and the read commands listed below are that code
        // with "RD" in front, e.g. "DSTP" and "RDSTP".
        speedUpperSw = new SwitchConfig("speedUpper", "upper msg",
                "show", "S", "hide", "H", true, "DSTP");
        speedLowerSw = new SwitchConfig("speedLower", "lower msg",
                "show", "S", "hide", "H", true, "DSBP");

        tachPerformanceLbl = new TextConfig("tachPerformanceLbl", "tach performance");
        tachUpperSw = new SwitchConfig("tachUpper", "upper msg",
                "show", "S", "hide", "H", true, "DTTP");
        tachLowerSw = new SwitchConfig("tachLower", "lower msg",
                "show", "S", "hide", "H", true, "DTBP");

        gearsHeader = new TextConfig("gearsHeader", "Gears");
        // This single preset button is used by MLX-2011, MLX-8604 and MLX-8414 on new enough
        // firmware, and it sends "SGT".
        trikeGearPresetBtn = new ButtonConfig("trikeGearPresetBtn", "preset",
                new ButtonConfig.ClickListener() {
                    @Override
                    public void onClicked(ButtonConfig config) {
                        // Nothing is sent until the user confirms; only the first listener does
                        // any work, and null is passed for the other.
                        showOkCancelPrompt("Preset Gears?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The work runs 100 ms later through the main thread handler,
                                // after the dialog callback has returned.
                                mainThreadHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The flag is raised before the command goes out, so that
                                        // a "VGPOK" reply handled in messageReceived finds it set
                                        // and shows "Saved".
                                        presettingGears = true;
                                        showMessage("Presetting");
                                        Dakota.getInstance().sendMessage("SGT");
                                    }
                                }, 100);
                            }
                        }, null);
                    }
                });

        presetGearsHeader = new TextConfig("presetGearsHeader", "Preset Gears");
        // The Sportster 1200 and 883 buttons follow the same confirm, delay and flag steps as the
        // trike button and differ only in the command sent ("SGS" or "SG8"); only MLX-3004 and
        // MLX-3012 on new enough firmware show them.
        sport1200GearPresetBtn = new ButtonConfig("sport1200GearPresetBtn", "sportster 1200",
                new ButtonConfig.ClickListener() {
                    @Override
                    public void onClicked(ButtonConfig config) {
                        showOkCancelPrompt("Preset Gears?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mainThreadHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        presettingGears = true;
                                        showMessage("Presetting");
                                        Dakota.getInstance().sendMessage("SGS");
                                    }
                                }, 100);
                            }
                        }, null);
                    }
                });
        sport883GearPresetBtn = new ButtonConfig("sport883GearPresetBtn", "sportster 883",
                new ButtonConfig.ClickListener() {
                    @Override
                    public void onClicked(ButtonConfig config) {
                        showOkCancelPrompt("Preset Gears?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mainThreadHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        presettingGears = true;
                                        showMessage("Presetting");
                                        Dakota.getInstance().sendMessage("SG8");
                                    }
                                }, 100);
                            }
                        }, null);
                    }
                });

        peripheralGaugesHeader = new TextConfig("peripheralGaugesHeader", "Peripheral Gauges");
        gaugeSetupBtn = new ButtonConfig("gaugeSetupBtn", "Gauge Setup",
                new ButtonConfig.ClickListener() {
                    @Override
                    public void onClicked(ButtonConfig config) {
                        // Opens the gauge readings screen by name; only the models that also read
                        // the tach switches list this button.
                        push("display.DisplayGaugesFragment");
                    }
                }
        );

        factorySettingsHeader = new TextConfig("factorySettingsHeader", "Factory Settings");
        // Reset asks for confirmation, then after 100 ms sets resetting and sends "SDFRESET"; the
        // matching "VDFOK" in messageReceived triggers a reread of the settings.
        resetToDefaultBtn = new ButtonConfig("resetToDefaultBtn", "reset to default",
                new ButtonConfig.ClickListener() {
                    @Override
                    public void onClicked(ButtonConfig config) {
                        showOkCancelPrompt("Do you really want to reset?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mainThreadHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetting = true;
                                        Dakota.getInstance().sendMessage("SDFRESET");
                                    }
                                }, 100);
                            }
                        }, null);
                    }
                });

        ArrayList<BaseConfig> result;

        // MLX-3000, MLX-2000 and MLX-2004 get only the speed switches and reset, with no firmware
        // check.
        if (
                (
                        model.equals("MLX-3000") || model.equals("MLX-2000")
                ) || model.equals("MLX-2004")
        ) {
            // Models without a tach read only the two speed values.
            populateRequests = new ArrayList<>(Arrays.asList(
                    "RDSTP", "RDSBP"
            ));
            helpStr_Items = helpStr_SpeedPerfLbl + helpStr_SpeedUpperMsg + helpStr_SpeedLowerMsg +

                    helpStr_FactorySettingsHeader + helpStr_ResetToDefaults;

            result = new ArrayList<>(Arrays.asList(
                    speedPerformanceLbl, speedUpperSw, speedLowerSw,
                    blankLine,
                    factorySettingsHeader, resetToDefaultBtn
            ));
        } else if (model.equals("MLX-3004")) {
            populateRequests = new ArrayList<>(Arrays.asList(
                    "RDSTP", "RDSBP"
            ));
            // Both sub-versions must reach their minimum (softRev00 at least 6, softRev01 at least
            // 4) for the preset rows to appear; if either is below, they are hidden, e.g. 6 and 3
            // gives the short list.
            if ((subVersion00 < 6) || (subVersion01 < 4)) {
                helpStr_Items = helpStr_SpeedPerfLbl + helpStr_SpeedUpperMsg + helpStr_SpeedLowerMsg +

                        helpStr_FactorySettingsHeader + helpStr_ResetToDefaults;

                result = new ArrayList<>(Arrays.asList(
                        speedPerformanceLbl, speedUpperSw, speedLowerSw,
                        blankLine, blankLine,
                        factorySettingsHeader, resetToDefaultBtn
                ));
            } else {
                helpStr_Items = helpStr_SpeedPerfLbl + helpStr_SpeedUpperMsg + helpStr_SpeedLowerMsg +

                        helpStr_PresetGearsHeader + helpStr_PresetSportster1200 + helpStr_PresetSportster883 +

                        helpStr_FactorySettingsHeader + helpStr_ResetToDefaults;

                result = new ArrayList<>(Arrays.asList(
                        speedPerformanceLbl, speedUpperSw, speedLowerSw,
                        blankLine,
                        presetGearsHeader, sport1200GearPresetBtn, sport883GearPresetBtn,
                        blankLine,
                        factorySettingsHeader, resetToDefaultBtn
                ));
            }
        } else if (model.equals("MLX-3012")) {
            populateRequests = new ArrayList<>(Arrays.asList(
                    "RDSTP", "RDSBP"
            ));
            // The same rule applies with minimums of 11 and 12, e.g. 12 and 11 still hides the
            // presets because softRev01 is below 12.
            if ((subVersion00 < 11) || (subVersion01 < 12)) {
                helpStr_Items = helpStr_SpeedPerfLbl + helpStr_SpeedUpperMsg + helpStr_SpeedLowerMsg +

                        helpStr_FactorySettingsHeader + helpStr_ResetToDefaults;

                result = new ArrayList<>(Arrays.asList(
                        speedPerformanceLbl, speedUpperSw, speedLowerSw,
                        blankLine, blankLine,
                        factorySettingsHeader, resetToDefaultBtn
                ));
            } else {
                helpStr_Items = helpStr_SpeedPerfLbl + helpStr_SpeedUpperMsg + helpStr_SpeedLowerMsg +

                        helpStr_PresetGearsHeader + helpStr_PresetSportster1200 + helpStr_PresetSportster883 +

                        helpStr_FactorySettingsHeader + helpStr_ResetToDefaults;

                result = new ArrayList<>(Arrays.asList(
                        speedPerformanceLbl, speedUpperSw, speedLowerSw,
                        blankLine,
                        presetGearsHeader, sport1200GearPresetBtn, sport883GearPresetBtn,
                        blankLine,
                        factorySettingsHeader, resetToDefaultBtn
                ));
            }
        } else if (model.equals("MLX-2011")) {
            populateRequests = new ArrayList<>(Arrays.asList(
                    "RDSTP", "RDSBP"
            ));
            // The minimums here are 17 and 18; above them this model gets the single trike preset
            // button instead of the Sportster pair.
            if ((subVersion00 < 17) || (subVersion01 < 18)) {
                helpStr_Items = helpStr_SpeedPerfLbl + helpStr_SpeedUpperMsg + helpStr_SpeedLowerMsg +

                        helpStr_FactorySettingsHeader + helpStr_ResetToDefaults;

                result = new ArrayList<>(Arrays.asList(
                        speedPerformanceLbl, speedUpperSw, speedLowerSw,
                        blankLine, blankLine,
                        factorySettingsHeader, resetToDefaultBtn
                ));
            } else {
                helpStr_Items = helpStr_SpeedPerfLbl + helpStr_SpeedUpperMsg + helpStr_SpeedLowerMsg +

                        helpStr_GearsHeader + helpStr_PresetGears +

                        helpStr_FactorySettingsHeader + helpStr_ResetToDefaults;

                result = new ArrayList<>(Arrays.asList(
                        speedPerformanceLbl, speedUpperSw, speedLowerSw,
                        blankLine,
                        gearsHeader, trikeGearPresetBtn,
                        blankLine,
                        factorySettingsHeader, resetToDefaultBtn
                ));
            }
        } else if (model.equals("MLX-8604")) {
            // Models with a tach read all four switch values, speed first and then tach, in this
            // order.
            populateRequests = new ArrayList<>(Arrays.asList(
                    "RDSTP", "RDSBP", "RDTTP", "RDTBP"
            ));
            // Only softRev01 is checked here, so softRev00 does not affect which rows appear; a
            // value of 9 or more shows the preset row.
            if (subVersion01 < 9) {
                helpStr_Items = helpStr_SpeedPerfLbl + helpStr_SpeedUpperMsg + helpStr_SpeedLowerMsg +

                        helpStr_TachPerfLbl + helpStr_TachUpperMsg + helpStr_TachLowerMsg +

                        helpStr_PeripheralGaugesHeader + helpStr_Gauges +

                        helpStr_FactorySettingsHeader + helpStr_ResetToDefaults;

                result = new ArrayList<>(Arrays.asList(
                        speedPerformanceLbl, speedUpperSw, speedLowerSw,
                        tachPerformanceLbl, tachUpperSw, tachLowerSw,
                        blankLine,
                        peripheralGaugesHeader, gaugeSetupBtn,
                        blankLine,
                        factorySettingsHeader, resetToDefaultBtn
                ));
            } else {
                helpStr_Items = helpStr_SpeedPerfLbl + helpStr_SpeedUpperMsg + helpStr_SpeedLowerMsg +

                        helpStr_TachPerfLbl + helpStr_TachUpperMsg + helpStr_TachLowerMsg +

                        helpStr_GearsHeader + helpStr_PresetGears +

                        helpStr_PeripheralGaugesHeader + helpStr_Gauges +

                        helpStr_FactorySettingsHeader + helpStr_ResetToDefaults;

                // The newer-firmware list has no spacers between its sections.
                result = new ArrayList<>(Arrays.asList(
                        speedPerformanceLbl, speedUpperSw, speedLowerSw,
                        tachPerformanceLbl, tachUpperSw, tachLowerSw,
                        gearsHeader, trikeGearPresetBtn,
                        peripheralGaugesHeader, gaugeSetupBtn,
                        factorySettingsHeader, resetToDefaultBtn
                ));
            }
        } else if (model.equals("MLX-8414")) {
            populateRequests = new ArrayList<>(Arrays.asList(
                    "RDSTP", "RDSBP", "RDTTP", "RDTBP"
            ));
            // Both sub-versions need to be at least 18 for the preset row.
            if ((subVersion00 < 18) || (subVersion01 < 18)) {
                helpStr_Items = helpStr_SpeedPerfLbl + helpStr_SpeedUpperMsg + helpStr_SpeedLowerMsg +

                        helpStr_TachPerfLbl + helpStr_TachUpperMsg + helpStr_TachLowerMsg +

                        helpStr_PeripheralGaugesHeader + helpStr_Gauges +

                        helpStr_FactorySettingsHeader + helpStr_ResetToDefaults;

                result = new ArrayList<>(Arrays.asList(
                        speedPerformanceLbl, speedUpperSw, speedLowerSw,
                        tachPerformanceLbl, tachUpperSw, tachLowerSw,
                        blankLine,
                        peripheralGaugesHeader, gaugeSetupBtn,
                        blankLine,
                        factorySettingsHeader, resetToDefaultBtn
                ));
            } else {
                helpStr_Items = helpStr_SpeedPerfLbl + helpStr_SpeedUpperMsg + helpStr_SpeedLowerMsg +

                        helpStr_TachPerfLbl + helpStr_TachUpperMsg + helpStr_TachLowerMsg +

                        helpStr_GearsHeader + helpStr_PresetGears +

                        helpStr_PeripheralGaugesHeader + helpStr_Gauges +

                        helpStr_FactorySettingsHeader + helpStr_ResetToDefaults;

                result = new ArrayList<>(Arrays.asList(
                        speedPerformanceLbl, speedUpperSw, speedLowerSw,
                        tachPerformanceLbl, tachUpperSw, tachLowerSw,
                        gearsHeader, trikeGearPresetBtn,
                        peripheralGaugesHeader, gaugeSetupBtn,
                        factorySettingsHeader, resetToDefaultBtn
                ));
            }
        } else if (model.equals("MLX-8696")) {
            // This model shows the tach and gauge rows but never the gear presets, whatever the
            // firmware.
            populateRequests = new ArrayList<>(Arrays.asList(
                    "RDSTP", "RDSBP", "RDTTP", "RDTBP"
            ));
            helpStr_Items = helpStr_SpeedPerfLbl + helpStr_SpeedUpperMsg + helpStr_SpeedLowerMsg +

                    helpStr_TachPerfLbl + helpStr_TachUpperMsg + helpStr_TachLowerMsg +

                    helpStr_PeripheralGaugesHeader + helpStr_Gauges +

                    helpStr_FactorySettingsHeader + helpStr_ResetToDefaults;

            result = new ArrayList<>(Arrays.asList(
                    speedPerformanceLbl, speedUpperSw, speedLowerSw,
                    blankLine,
                    tachPerformanceLbl, tachUpperSw, tachLowerSw,
                    blankLine,
                    peripheralGaugesHeader, gaugeSetupBtn,
                    blankLine,
                    factorySettingsHeader, resetToDefaultBtn
            ));
        } else {
            // For an unknown model only the notice and spacers are shown. This branch leaves
            // populateRequests unset.
            helpStr_Items = helpStr_noModelfound;
            result = new ArrayList<>(Arrays.asList(
                    noModelFound, blankLine, blankLine
            ));
        }
        // A new list and new row objects are built on each call, and the fields point at the
        // latest ones.
        return result;
    }

    /**
     * Sends each read command once, starting from the first, through the handler; nothing is sent
     * while configItems has not set populateRequests.
     */
    @Override
    protected void start() {
        // Resetting the index lets a later call, such as the one after a factory reset, begin
        // again from the first command.
        populateReqIndex = 0;
        if (populateRequests != null) {
            // Send the read requests one after another, spaced apart
            mainThreadHandler.post(populateNext = new Runnable() {
                @Override
                public void run() {
                    // The index is raised after each send, so with four commands the sends go out
                    // at about 0, 60, 120 and 180 ms, and the chain ends after the fourth.
                    Dakota.getInstance().sendMessage(populateRequests.get(populateReqIndex));

                    populateReqIndex++;
                    // The runnable reschedules itself only while commands remain; because the same
                    // object is reposted, stop can cancel it through populateNext.
                    if (populateReqIndex < populateRequests.size()) {
                        mainThreadHandler.postDelayed(this, 60);
                    }
                }
            });
        }
    }

    @Override
    protected void stop() {
        // A start after this one begins the list again, so the old chain must not go on beside it.
        mainThreadHandler.removeCallbacks(populateNext);
    }

    /**
     * The result depends on configItems having set helpStr_Items for the current model.
     */
    @Override
    protected String helpText() {
        return helpStr_DisplaySetpTitle + helpStr_Items;
    }

    /**
     * Passes each message to the superclass first, then checks the reset and preset flags on the
     * main thread, where the button runnables set them.
     */
    @Override
    public void messageReceived(final String message, final String code, final String value) {
        super.messageReceived(message,code,value);
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resetting) {
                    // Only "VDFOK" ends a reset; any other message leaves the flag set and is
                    // ignored here.
                    if (message.equals("VDFOK")) {
                        resetting = false;
                        // Waits one second, then calls start so that the read commands go out
                        // again after the reset.
                        mainThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                start();
                            }
                        }, 1000);
                    }
                }

                if (presettingGears){
                    // "VGPOK" clears the preset flag whichever of the three preset commands was
                    // sent, and "Saved" is shown after the earlier "Presetting".
                    if (message.equals("VGPOK")){
                        presettingGears = false;
                        showMessage("Saved");
                    }
                }
            }
        });
    }
}
