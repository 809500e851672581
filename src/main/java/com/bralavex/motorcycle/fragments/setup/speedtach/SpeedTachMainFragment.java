/*
 * Builds the speed/tach setup screen for a connected unit, chosen by the model number stored in
 * preferences. configItems creates every row, with listeners that send Dakota commands when the
 * user changes a value and that update rows when reply codes arrive, then picks the rows, the read
 * requests and the help text for that model. start posts a chain on mainThreadHandler that sends
 * the read requests one by one, and stop cancels it. configItems must run before start, because it
 * fills populateRequests, which start needs to be non-null.
 */
package com.bralavex.motorcycle.fragments.setup.speedtach;

import android.app.Activity;
import android.content.SharedPreferences;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.config.IntPickerConfig;
import com.bralavex.motorcycle.config.SwitchConfig;
import com.bralavex.motorcycle.config.TextConfig;
import com.bralavex.motorcycle.fragments.BaseFragment;
import com.bralavex.motorcycle.fragments.setup.SetupFragment;
import com.bralavex.motorcycle.util;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeedTachMainFragment extends SetupFragment {
    private final Logger logger = LoggerFactory.getLogger(this.getClass().getSimpleName());

    /**
     * Overwritten in configItems by the stored "modelNum", which defaults to "DEFAULT"; that
     * matches no known model, so the screen falls back to the "No Model Found" rows.
     */
    private String model = "MLX-XXXX";

    private TextConfig noModelFound;
    private TextConfig blankLine;
    private SwitchConfig serviceOn;
    private IntPickerConfig serviceMiles;
    private SwitchConfig units;
    private TextConfig tachLabel;
    private TextConfig speedLbl;
    private TextConfig speedAdjLbl;
    private IntPickerConfig tachCylnders;
    private SwitchConfig tachInputType;
    private IntPickerConfig tachHighWarn;

    /**
     * Last service interval value, from the picker when the switch is turned on or from a VSR
     * message with a non-zero value.
     */
    private int serviceMilesCurValue;
    private boolean mbm;
    /**
     * Becomes true when km/h is selected or a VSU message carries anything other than "M", and
     * false for mph.
     */
    private boolean isKPH;

    // help data
    private final String helpStr_SpeedTachTitle = "<b>SPEED/TACH SETUP</b><br><br>";
    private final String helpStr_SpeedLbl = "<b><u>Speed</u></b><br><br>";
    private final String helpStr_ServiceOn = "<b>Service Warn:</b><br>Enable service interval.<br><br>";
    private final String helpStr_ServiceMiles = "<b>Service:</b><br>Select service interval.<br><br>";
    private final String helpStr_Unit = "<b>Unit:</b><br>Select unit to be displayed on gauge display.<br><br>";
    private final String helpStr_TachLbl = "<b><u>Tach</u></b><br><br>";
    private final String helpStr_TachCylinder = "<b>Cylinder:</b><br>Select the number of engine cylinders.<br><br>";
    private final String helpStr_TachInputType = "<b>Input Type:</b><br>Select the input type.<br><br>";
    private final String helpStr_TachHiWarn = "<b>High Warning:</b><br>Selectable RPM high warning set point.<br>";
    private final String helpStr_noModelfound = "No Model Found.";
    /**
     * Filled per model in configItems and appended after the title by helpText.
     */
    private String helpStr_Items;

    /**
     * Read commands that start sends in list order; the fallback branch of configItems never
     * assigns it.
     */
    private ArrayList<String> populateRequests;
    /**
     * Position of the next request to send; start resets it to 0.
     */
    private int populateReqIndex = 0;
    // The runnable that sends the next read request; stop() cancels it.
    private Runnable populateNext;

    @Override
    public String getScreenTitle() {
        return "speed/tach setup";
    }

    @Override
    protected ArrayList<BaseConfig> configItems() {
        // Preferences are read on every call, so a model stored since the last call changes the
        // rows that get built.
        SharedPreferences prefs = MainActivity.instance.getPreferences(Activity.MODE_PRIVATE);
        model = prefs.getString("modelNum", "DEFAULT");

        noModelFound = new TextConfig("noModel", "No Model Found");
        blankLine = new TextConfig("blankLine", "");

        speedLbl = new TextConfig("speedlabel", "speed");
        // Passes no key code and sends its own commands instead. Turning it on sends the picker's
        // current value padded to two digits, so 6 gives "SSR06"; off sends "SSR0". Off leaves the
        // picker enabled, and only a VSR message with 0 disables it.
        serviceOn = new SwitchConfig("serviceOn", "service warn", "on", "1", "off", "W", true, null,
                new SwitchConfig.ChangeListener() {
                    @Override
                    public void onChanged(SwitchConfig config, boolean on) {
                        if (on) {
                            serviceMilesCurValue = serviceMiles.getCurrentValue();
                            String cmd = "SSR" + BaseFragment.zeroPad(serviceMilesCurValue, 2);
                            Dakota.getInstance().sendMessage(cmd);
                            serviceMiles.setEnabled(true);
                            serviceMiles.update();
                        } else {
                            Dakota.getInstance().sendMessage("SSR0");
                        }
                    }
                }, null);
        // Range 1 to 15 in steps of 1, default 1. The 500 multiplier becomes 804.672 in km mode,
        // which is 500 × 1.609344, the same distance in kilometres.
        serviceMiles = new IntPickerConfig("serviceMiles", "service", 1, 15, 1, 1, "miles", 500f,
                new IntPickerConfig.ChangeListener() {
                    @Override
                    public void onChanged(IntPickerConfig config, int index, int value) {
                        // The picker value is padded to two digits, so 12 gives "SSR12".
                        String cmd = "SSR" + BaseFragment.zeroPad(value, 2);
                        Dakota.getInstance().sendMessage(cmd);
                    }
                }, new BaseConfig.MessageListener<IntPickerConfig>() {
                    @Override
                    public void onMessage(IntPickerConfig config, String code, String value, String message) {
                        // only care about the serviceMiles messages
                        if (code.equals("VSR")) {

                            int val = util.parseInt(value);

                            // 0 means off, so need to update the service switch and turn the picker off
                            if (val == 0) {
                                serviceOn.setOn(false);
                                serviceOn.update();

                                // change string to off and disable spinner if value == 0
                                config.setStringOverrideValue("off");
                                config.setEnabled(false);
                            } else {
                                // set the switch on
                                serviceMilesCurValue = val;
                                serviceOn.setOn(true);
                                serviceOn.update();

                                // Clearing the override lets the numeric value show again after an
                                // earlier "off".
                                config.setCurrentValue(serviceMilesCurValue);
                                config.setStringOverrideValue(null);
                            }
                            config.update();
                        }
                    }
                });

        // "On" means mph, sent as "M", and "off" means km/h, sent as "K", under key code "SU".
        // Both listeners below set the same units and multiplier, so the picker matches whether
        // the change came from the user or from the unit.
        units = new SwitchConfig("unit", "unit", "mph", "M", "km/h", "K", true, "SU", new SwitchConfig.ChangeListener() {
            @Override
            public void onChanged(SwitchConfig config, boolean on) {
                if (on) {
                    serviceMiles.setUnits("miles");
                    serviceMiles.setMultiplier(500f);
                    isKPH = false;
                } else {
                    serviceMiles.setUnits("km");
                    serviceMiles.setMultiplier(804.672f);
                    isKPH = true;
                }
                serviceMiles.update();
            }
        }, new BaseConfig.MessageListener<SwitchConfig>() {
            @Override
            public void onMessage(SwitchConfig config, String code, String value, String message) {
                // update serviceMiles units depending on which we are in
                if (code.equals("VSU")) {
                    // Any value other than "M" is taken as km.
                    if (value.equals("M")) {
                        serviceMiles.setUnits("miles");
                        serviceMiles.setMultiplier(500f);
                        isKPH = false;
                    } else  {
                        serviceMiles.setUnits("km");
                        serviceMiles.setMultiplier(804.672f);
                        isKPH = true;
                    }
                }
                // Runs for every message this row receives, not only VSU.
                serviceMiles.update();
            }
        });
        tachLabel = new TextConfig("tachlabel", "tach");
        // These two rows get key codes ("TC", "TT") in place of listeners.
        tachCylnders = new IntPickerConfig("cylinder", "cylinder", 1, 16, 1, 1, "", 1f, "TC");
        tachInputType = new SwitchConfig("tachInputType", "input type", "12V High", "H", "5V Low", "L", true, "TT");
        // Range 22 to 84, default 55, with a multiplier of 100; the value is padded to three
        // digits, so 55 gives "STW055".
        tachHighWarn = new IntPickerConfig("tachHighWarn", "High Warn", 22, 84, 1, 55, "RPM", 100f,
                new IntPickerConfig.ChangeListener() {
                    @Override
                    public void onChanged(IntPickerConfig config, int index, int value) {
                        String cmd = "STW" + BaseFragment.zeroPad(value, 3);
                        Dakota.getInstance().sendMessage(cmd);
                    }
                }, new BaseConfig.MessageListener<IntPickerConfig>() {
            @Override
            public void onMessage(IntPickerConfig config, String code, String value, String message) {
                if (code.equals("VTW")) {

                    int val = util.parseInt(value);

                    config.setCurrentValue(val);
                    config.update();
                }
            }
        });

        ArrayList<BaseConfig> configItems;
        // set items based on what model is connected
        if (model.equals("MLX-3004") || model.equals("MLX-3012") || model.equals("MLX-2004")
                || model.equals("MLX-2011") || model.equals("MLX-8604") || model.equals("MLX-8414")) {
            populateRequests = new ArrayList<>(Arrays.asList(
                    "RSR", "RSU", "RTW"));
            helpStr_Items = helpStr_SpeedLbl +
                    helpStr_ServiceOn +
                    helpStr_ServiceMiles +
                    helpStr_Unit +
                    helpStr_TachLbl +
                    helpStr_TachHiWarn;
            configItems = new ArrayList<>(Arrays.asList(
                    speedLbl,
                    serviceOn,
                    serviceMiles,
                    units,
                    blankLine,
                    tachLabel,
                    tachHighWarn
            ));
        } else if (model.equals("MLX-3000") || model.equals("MLX-2000") || model.equals("MLX-8696")) {
            populateRequests = new ArrayList<>(Arrays.asList(
                    "RSR", "RSU", "RTC", "RTT", "RTW"));
            helpStr_Items = helpStr_SpeedLbl +
                    helpStr_ServiceOn +
                    helpStr_ServiceMiles +
                    helpStr_Unit +
                    helpStr_TachLbl +
                    helpStr_TachCylinder +
                    helpStr_TachInputType +
                    helpStr_TachHiWarn;
            configItems = new ArrayList<>(Arrays.asList(
                    speedLbl,
                    serviceOn,
                    serviceMiles,
                    units,
                    blankLine,
                    tachLabel,
                    tachCylnders,
                    tachInputType,
                    tachHighWarn
            ));
        } else {
            helpStr_Items = helpStr_noModelfound;
            // The same blankLine instance appears twice in this list.
            configItems = new ArrayList<>(Arrays.asList(
                    noModelFound,
                    blankLine,
                    blankLine
            ));
        }
        return configItems;
    }

    @Override
    protected void start() {
        // ask for data one at a time....
        populateReqIndex = 0;

        // Skips the chain when configItems set no request list.
        if (populateRequests != null) {
            // The runnable is kept in populateNext so that stop can remove it.
            mainThreadHandler.post(populateNext = new Runnable() {
                @Override
                public void run() {
                    // Each run sends one request, then reposts itself 60 ms later until the list
                    // is used up. For five requests, sends go out at about 0, 60, 120, 180 and 240
                    // ms.
                    Dakota.getInstance().sendMessage(populateRequests.get(populateReqIndex));
                    populateReqIndex++;
                    if (populateReqIndex < populateRequests.size()) {
                        mainThreadHandler.postDelayed(this, 60);
                    }
                }
            });
        }
    }

    @Override
    protected void stop() {
        super.stop();
        // A start after this one begins the list again, so the old chain must not go on beside it.
        mainThreadHandler.removeCallbacks(populateNext);
    }

    @Override
    protected String helpText() {
        // The title is always shown, followed by the help for the model's rows, or by "No Model
        // Found."
        return helpStr_SpeedTachTitle + helpStr_Items;
    }
}
