/*
 * Builds the MBM setup list. Each of three modules (boost, compass/temperature and air bag) gets a
 * label followed by buttons, and each button opens an MBMUpdateChangeFragment for one setting.
 * start() sets the loading flag and sends "RBP". messageReceived decodes the "VBP" reply into five
 * presence flags, and isEnabled maps row positions to those flags so that buttons for absent
 * modules are disabled. Every button handler posts to mainThreadHandler, fills in the new
 * fragment's updateType and MbmSetup, then pushes it; the pushed fragment reads both fields, so
 * they must be set before push.
 */
package com.bralavex.motorcycle.fragments.setup.mbm;

import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.config.ButtonConfig;
import com.bralavex.motorcycle.config.TextConfig;
import com.bralavex.motorcycle.fragments.setup.SetupFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBMMainFragment extends SetupFragment {
    private final Logger logger;
    public MbmSetup mbmSetup;
    /**
     * True from start() until a "VBP" reply has been handled; while it is false, messageReceived
     * does nothing beyond the base class call.
     */
    private boolean loading;
    /**
     * Presence flags, one per module or sensor. They start false, so the matching buttons stay
     * disabled until a "VBP" reply sets them.
     */
    private boolean boostMbmPresent;
    private boolean compassMbmPresent;
    private boolean frontAirMbmPresent;
    private boolean rearAirMbmPresent;
    private boolean tempMbmPresent;
    private TextConfig mbm09_boostLbl, mbm17_compassTempLbl, mbm19_airBagLbl;
    private ButtonConfig boostHiWarnBtn, gpsSnrBtn, tempBtn, rearAirWarnLoBtn, rearAirWarnHiBtn, frontAirWarnLoBtn, frontAirWarnHiBtn;

    public MBMMainFragment() {
        logger = LoggerFactory.getLogger(this.getClass().getSimpleName());
        loading = false;
        boostMbmPresent = false;
        compassMbmPresent = false;
        frontAirMbmPresent = false;
        rearAirMbmPresent = false;
        tempMbmPresent = false;
    }

    @Override
    public String getScreenTitle() {
        return "MBM setup";
    }

    @Override
    protected ArrayList<BaseConfig> configItems() {

        // Each label heads a group: the buttons after it, up to the next label, belong to that
        // module.
        mbm09_boostLbl = new TextConfig("MBM09Boost", "MBM-09 Boost");
        // The handler posts to the main thread to build and push the editor. There, updateType
        // picks the fragment's title and its read request, and MbmSetup supplies the header, here
        // "MBM-09 Boost", and the "PSI" unit shown after the reading.
        boostHiWarnBtn = new ButtonConfig("boostHiWarnBtn", "Boost Hi Warn", new ButtonConfig.ClickListener() {
            @Override
            public void onClicked(ButtonConfig config) {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MBMUpdateChangeFragment frag = new MBMUpdateChangeFragment();
                        frag.updateType = UpdateType.boostWarnHigh;
                        frag.MbmSetup = new MbmSetup();
                        frag.MbmSetup.name = "Boost";
                        frag.MbmSetup.part = "09";
                        frag.MbmSetup.unit = "PSI";
                        push(frag);
                    }
                });
            }
        });

        mbm17_compassTempLbl = new TextConfig("MBM17Compass", "MBM-17 Compass/Temp");

        // The compass has an empty unit, so a reading shows as the bare number plus a trailing
        // space, e.g. "30 ".
        gpsSnrBtn = new ButtonConfig("gpsSnrBtn", "GPS SNR", new ButtonConfig.ClickListener() {
            @Override
            public void onClicked(ButtonConfig config) {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MBMUpdateChangeFragment frag = new MBMUpdateChangeFragment();
                        frag.updateType = UpdateType.compassSnr;
                        frag.MbmSetup = new MbmSetup();
                        frag.MbmSetup.name = "Compass";
                        frag.MbmSetup.part = "17";
                        frag.MbmSetup.unit = "";
                        push(frag);
                    }
                });
            }
        });

        // Temperature shares part "17" with the compass, so its header reads "MBM-17 Temperature";
        // its unit is also empty.
        tempBtn = new ButtonConfig("tempBtn", "Temperature", new ButtonConfig.ClickListener() {
            @Override
            public void onClicked(ButtonConfig config) {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MBMUpdateChangeFragment frag = new MBMUpdateChangeFragment();
                        frag.updateType = UpdateType.temperature;
                        frag.MbmSetup = new MbmSetup();
                        frag.MbmSetup.name = "Temperature";
                        frag.MbmSetup.part = "17";
                        frag.MbmSetup.unit = "";
                        push(frag);
                    }
                });
            }
        });

        mbm19_airBagLbl = new TextConfig("MBM19AirBag", "MBM-19 Air Bag");
        // The four air-bag buttons differ only in updateType and name. The low and high buttons
        // for one bag share a single presence flag in isEnabled.
        rearAirWarnLoBtn = new ButtonConfig("rearAirWarnLoBtn", "Rear Lo Warn", new ButtonConfig.ClickListener() {
            @Override
            public void onClicked(ButtonConfig config) {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MBMUpdateChangeFragment frag = new MBMUpdateChangeFragment();
                        frag.updateType = UpdateType.rearAirWarnLow;
                        frag.MbmSetup = new MbmSetup();
                        frag.MbmSetup.name = "Rear Air";
                        frag.MbmSetup.part = "19";
                        frag.MbmSetup.unit = "PSI";
                        push(frag);
                    }
                });
            }
        });

        rearAirWarnHiBtn = new ButtonConfig("rearAirWarnHiBtn", "Rear Hi Warn", new ButtonConfig.ClickListener() {
            @Override
            public void onClicked(ButtonConfig config) {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MBMUpdateChangeFragment frag = new MBMUpdateChangeFragment();
                        frag.updateType = UpdateType.rearAirWarnHigh;
                        frag.MbmSetup = new MbmSetup();
                        frag.MbmSetup.name = "Rear Air";
                        frag.MbmSetup.part = "19";
                        frag.MbmSetup.unit = "PSI";
                        push(frag);
                    }
                });
            }
        });

        frontAirWarnLoBtn = new ButtonConfig("frontAirWarnLoBtn", "Front Lo Warn", new ButtonConfig.ClickListener() {
            @Override
            public void onClicked(ButtonConfig config) {

                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MBMUpdateChangeFragment frag = new MBMUpdateChangeFragment();
                        frag.updateType = UpdateType.frontAirWarnLow;
                        frag.MbmSetup = new MbmSetup();
                        frag.MbmSetup.name = "Front Air";
                        frag.MbmSetup.part = "19";
                        frag.MbmSetup.unit = "PSI";
                        push(frag);
                    }
                });
            }
        });

        frontAirWarnHiBtn = new ButtonConfig("frontAirWarnHiBtn", "Front Hi Warn", new ButtonConfig.ClickListener() {
            @Override
            public void onClicked(ButtonConfig config) {

                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MBMUpdateChangeFragment frag = new MBMUpdateChangeFragment();
                        frag.updateType = UpdateType.frontAirWarnHigh;
                        frag.MbmSetup = new MbmSetup();
                        frag.MbmSetup.name = "Front Air";
                        frag.MbmSetup.part = "19";
                        frag.MbmSetup.unit = "PSI";
                        push(frag);
                    }
                });
            }
        });

        // This order fixes the row indices that isEnabled switches on: labels sit at rows 0, 2 and
        // 5, and buttons at rows 1, 3, 4 and 6 to 9. Inserting or moving an item needs a matching
        // change there.
        return new ArrayList<>(Arrays.asList(mbm09_boostLbl, boostHiWarnBtn, mbm17_compassTempLbl, gpsSnrBtn, tempBtn, mbm19_airBagLbl, rearAirWarnLoBtn, rearAirWarnHiBtn, frontAirWarnLoBtn, frontAirWarnHiBtn));
    }


    /**
     * Maps a row index to its module's presence flag; for example, row 7 (Rear Hi Warn) follows
     * rearAirMbmPresent. Any other row, including the labels at 0, 2 and 5, is enabled.
     */
    @Override
    public boolean isEnabled(int row) {
        boolean enabled;
        switch (row) {
            case 1:
                enabled = boostMbmPresent;
                break;
            case 3:
                enabled = compassMbmPresent;
                break;
            case 4:
                enabled = tempMbmPresent;
                break;
            case 6:
            case 7:
                enabled = rearAirMbmPresent;
                break;
            case 8:
            case 9:
                enabled = frontAirMbmPresent;
                break;
            default:
                enabled = true;
                break;
        }

        return enabled;
    }

    /**
     * loading is set before "RBP" is sent so that the "VBP" reply is accepted by messageReceived.
     * Until that reply arrives, the flags keep their previous values.
     */
    @Override
    protected void start() {
        loading = true;
        Dakota.getInstance().sendMessage("RBP");


    }

    @Override
    protected String helpText() {
        return "<b>MBM SETUP</b><br>This is the MBM (Motorcycle Bus Interface Module) Setup screen which provides a way to configure MBMs installed on the gauge system. Disabled buttons indicate disconnected/uninstalled MBMs or sensors.<br><br><b><u>MBM-09 Boost</u></b><br><br><b>Boost Hi Warn:</b><br>Select to setup boost high warning level.<br><br><b><u>MBM-17 Compass</u></b><br><br><b>GPS SNR:</b><br>Select to view current GPS SNR value.<br><br><b>Temperature:</b><br>Select to view current temperature value.<br><br><b><u>MBM-19 Air Bag</u></b><br><br><b>Rear Air Lo Warn:</b><br>Select to setup rear air bag low warning level.<br><br><b>Rear Air Hi Warn:</b><br>Select to setup rear air bag high warning level.<br><br><b>Front Air Lo Warn:</b><br>Select to setup front air bag low warning level.<br><br><b>Front Air Hi Warn:</b><br>Select to setup front air bag high warning level.<br><br>";
    }

    /**
     * The loading check runs on the calling thread, while the flag writes and reload() happen
     * inside the runnable posted to the main thread.
     */
    @Override
    public void messageReceived(final String message, final String code, final String value) {
        super.messageReceived(message, code, value);

        if (loading) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a "VBP" code ends loading; other codes that arrive meanwhile are
                    // dropped and loading stays true.
                    if (code.equals("VBP")) {

                        // Each of the first five characters marks one module by position: 'B'
                        // boost, 'C' compass, 'F' front air, 'R' rear air, 'T' temperature. Any
                        // other character clears that flag, so "B-F--" enables only the boost and
                        // front-air buttons. The value needs at least five characters.
                        if (value.charAt(0) == 'B') {
                            boostMbmPresent = true;
                        } else {
                            boostMbmPresent = false;
                        }
                        if (value.charAt(1) == 'C') {
                            compassMbmPresent = true;
                        } else {
                            compassMbmPresent = false;
                        }
                        if (value.charAt(2) == 'F') {
                            frontAirMbmPresent = true;
                        } else {
                            frontAirMbmPresent = false;
                        }
                        if (value.charAt(3) == 'R') {
                            rearAirMbmPresent = true;
                        } else {
                            rearAirMbmPresent = false;
                        }
                        if (value.charAt(4) == 'T') {
                            tempMbmPresent = true;
                        } else {
                            tempMbmPresent = false;
                        }

                        // Clearing loading means a later "VBP" is ignored until start() runs
                        // again. reload() is called only after all five flags have been written.
                        loading = false;
                        reload();
                    }

                }
            });
        }
    }

    /**
     * Chosen by each button and read by MBMUpdateChangeFragment to pick its title, its read
     * request and its set message.
     */
    public enum UpdateType {
        boostWarnHigh, compassSnr, temperature, rearAirWarnLow, rearAirWarnHigh, frontAirWarnLow, frontAirWarnHigh
    }

    /**
     * A non-static inner class, so each instance belongs to an MBMMainFragment; the button
     * handlers create instances from inside this fragment.
     */
    public class MbmSetup {
        public String name;
        public String part;
        public String unit;
        public String reading;

        /**
         * Joins part and name, e.g. part "19" and name "Rear Air" give "MBM-19 Rear Air".
         */
        public String displayName() {
            return String.format("MBM-%s %s", part, name);
        }
    }

}
