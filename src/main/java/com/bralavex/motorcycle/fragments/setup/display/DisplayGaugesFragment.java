/*
 * Builds a setup screen with six pickers, one per small gauge, that choose which reading each
 * gauge shows. start sets a loading flag and sends RDP, and messageReceived then walks a chain of
 * replies on the main thread. The VDP reply marks which gauges are connected. The VWT and VOT
 * replies mark the oil sensors, and two model numbers skip them. The VBP reply marks the remaining
 * sensors, after which the presence flags become the pickers' option lists, loading ends and RDGn
 * reads go out 50 ms apart for connected gauges. Each picker's listener turns its VDGn reply into
 * a reading name through getDisplayedItem.
 */
package com.bralavex.motorcycle.fragments.setup.display;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.config.StringPickerConfig;
import com.bralavex.motorcycle.fragments.setup.SetupFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayGaugesFragment extends SetupFragment {

    /**
     * Logger for this screen.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * Pickers for gauges 1 to 6. isEnabled maps rows 0 to 5 to them in this order, which matches
     * the list configItems returns. Their listeners and the VBP branch write display overrides
     * into them.
     */
    private StringPickerConfig gauge1reading;
    private StringPickerConfig gauge2reading;
    private StringPickerConfig gauge3reading;
    private StringPickerConfig gauge4reading;
    private StringPickerConfig gauge5reading;
    private StringPickerConfig gauge6reading;

    /**
     * Connection state per gauge, set from positions 1 to 6 of the VDP reply. Each is false until
     * that reply arrives, so isEnabled disables every row before loading finishes.
     */
    private boolean gauge1Enabled;
    private boolean gauge2Enabled;
    private boolean gauge3Enabled;
    private boolean gauge4Enabled;
    private boolean gauge5Enabled;
    private boolean gauge6Enabled;

    /**
     * Replaced in configItems by the stored modelNum preference and until then holds MLX-XXXX. The
     * VDP branch compares it to decide whether to query the oil sensors.
     */
    private String model = "MLX-XXXX";
    /**
     * True from start until the VBP reply is handled. While it is false, messageReceived ignores
     * every code.
     */
    private boolean loading = false;

    /**
     * Sensor presence flags that decide which options setupDisplayList offers. fuelPresent and
     * headTempPresent are never changed in this class, so fuel and head temp are always offered.
     * The VBP branch only ever sets its flags to true, so once set they stay set for the life of
     * this instance.
     */
    private boolean oilTempPresent = false;
    private boolean oilPsiPresent = false;
    private boolean fuelPresent = true;
    private boolean airBagPresent = false;
    private boolean airTempPresent = false;
    private boolean headTempPresent = true;
    private boolean boostPresent = false;
    private boolean compassPresent = false;
    private boolean tirePresent = false;

    /**
     * Parallel option arrays, display names and matching index strings, passed to each picker in
     * configItems. setupDisplayList replaces them, and since configItems is their only reader,
     * only pickers built after that replacement get the new lists.
     */
    private String[] gaugeDisplayValues = {"voltage"};
    private String[] gaugeIndexValues = {"0"};

    /**
     * @see SetupFragment#getScreenTitle()
     */
    @Override
    public String getScreenTitle() {
        return "Gauge Readings";
    }

    /**
     * @see SetupFragment#configItems()
     */
    @Override
    protected ArrayList<BaseConfig> configItems() {

        // Reads the model number from the activity's private preferences, falling back to DEFAULT
        // when none is stored.
        SharedPreferences p = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
        model = p.getString("modelNum", "DEFAULT");

        // Each picker starts at index 0 and is bound to code DGn, and its listener acts only on
        // the matching VDGn reply. The reply value is parsed as an integer and mapped by
        // getDisplayedItem, so 09 shows head temp. A non-numeric value makes parseInt throw
        // NumberFormatException. reload then refreshes the screen so the override shows.
        gauge1reading = new StringPickerConfig("gauge1reading", "gauge 1", gaugeIndexValues, gaugeDisplayValues, 0, "DG1", null, new BaseConfig.MessageListener<StringPickerConfig>() {
            @Override
            public void onMessage(StringPickerConfig config, String code, String value, String message) {
                if (code.equals("VDG1")) {
                    gauge1reading.setStringOverrideValue(getDisplayedItem(Integer.parseInt(value)));
                    reload();
                }
            }
        });
        gauge2reading = new StringPickerConfig("gauge2reading", "gauge 2", gaugeIndexValues, gaugeDisplayValues, 0, "DG2", null, new BaseConfig.MessageListener<StringPickerConfig>() {
            @Override
            public void onMessage(StringPickerConfig config, String code, String value, String message) {
                if (code.equals("VDG2")) {
                    gauge2reading.setStringOverrideValue(getDisplayedItem(Integer.parseInt(value)));
                    reload();
                }
            }
        });
        gauge3reading = new StringPickerConfig("gauge3reading", "gauge 3", gaugeIndexValues, gaugeDisplayValues, 0, "DG3", null, new BaseConfig.MessageListener<StringPickerConfig>() {
            @Override
            public void onMessage(StringPickerConfig config, String code, String value, String message) {
                if (code.equals("VDG3")) {
                    gauge3reading.setStringOverrideValue(getDisplayedItem(Integer.parseInt(value)));
                    reload();
                }
            }
        });
        gauge4reading = new StringPickerConfig("gauge4reading", "gauge 4", gaugeIndexValues, gaugeDisplayValues, 0, "DG4", null, new BaseConfig.MessageListener<StringPickerConfig>() {
            @Override
            public void onMessage(StringPickerConfig config, String code, String value, String message) {
                if (code.equals("VDG4")) {
                    gauge4reading.setStringOverrideValue(getDisplayedItem(Integer.parseInt(value)));
                    reload();
                }
            }
        });
        gauge5reading = new StringPickerConfig("gauge5reading", "gauge 5", gaugeIndexValues, gaugeDisplayValues, 0, "DG5", null, new BaseConfig.MessageListener<StringPickerConfig>() {
            @Override
            public void onMessage(StringPickerConfig config, String code, String value, String message) {
                if (code.equals("VDG5")) {
                    gauge5reading.setStringOverrideValue(getDisplayedItem(Integer.parseInt(value)));
                    reload();
                }
            }
        });
        gauge6reading = new StringPickerConfig("gauge6reading", "gauge 6", gaugeIndexValues, gaugeDisplayValues, 0, "DG6", null, new BaseConfig.MessageListener<StringPickerConfig>() {
            @Override
            public void onMessage(StringPickerConfig config, String code, String value, String message) {
                if (code.equals("VDG6")) {
                    gauge6reading.setStringOverrideValue(getDisplayedItem(Integer.parseInt(value)));
                    reload();
                }
            }
        });
        // The order here sets the row numbers isEnabled uses: row 0 is gauge 1 and row 5 is gauge
        // 6.
        return new ArrayList<>(Arrays.asList(
                gauge1reading, gauge2reading, gauge3reading, gauge4reading, gauge5reading, gauge6reading
        ));
    }

    /**
     * @see SetupFragment#start()
     */
    @Override
    protected void start() {
        // loading is set before RDP is sent so that the VDP reply is accepted by messageReceived.
        loading = true;
        Dakota.getInstance().sendMessage("RDP");
    }

    /**
     * @see SetupFragment#stop()
     */
    @Override
    protected void stop() {
        //Nothing to do here.
    }

    /**
     * @see SetupFragment#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int row) {
        // Rows outside 0 to 5 are reported disabled.
        switch (row) {
            case 0:
                return gauge1Enabled;
            case 1:
                return gauge2Enabled;
            case 2:
                return gauge3Enabled;
            case 3:
                return gauge4Enabled;
            case 4:
                return gauge5Enabled;
            case 5:
                return gauge6Enabled;
            default:
                return false;
        }
    }

    /**
     * Maps a numeric reading code to its name, using the same names and order as
     * setupDisplayList's index strings 00 to 12. For example, code 4 gives air psi and code 12
     * gives tire. Any code outside 0 to 12, including negatives, gives n/a.
     */
    private String getDisplayedItem(int code) {
        switch (code) {
            case 0:
                return "voltage";
            case 1:
                return "oil temp";
            case 2:
                return "oil psi";
            case 3:
                return "fuel";
            case 4:
                return "air psi";
            case 5:
                return "rear psi";
            case 6:
                return "front psi";
            case 7:
                return "dual psi";
            case 8:
                return "air temp";
            case 9:
                return "head temp";
            case 10:
                return "boost";
            case 11:
                return "compass";
            case 12:
                return "tire";
            default:
                return "n/a";
        }
    }

    /**
     * Rebuilds the option arrays from the presence flags, always starting with voltage at index
     * 00. Each present sensor grows both arrays by one and writes at idx, which points at the last
     * filled slot, so the two arrays stay the same length and aligned. With only the initial
     * flags, the result is voltage, fuel and head temp with indices 00, 03 and 09.
     */
    private void setupDisplayList () {
        int idx = 0;
        String displayArray[] = {"voltage"};
        String indexArray[] = {"00"};

        if (oilTempPresent) {
            idx++;
            displayArray = Arrays.copyOf(displayArray, displayArray.length + 1);
            displayArray[idx] = "oil temp";
            indexArray = Arrays.copyOf(indexArray, indexArray.length + 1);
            indexArray[idx] = "01";
        }
        if (oilPsiPresent) {
            idx++;
            displayArray = Arrays.copyOf(displayArray, displayArray.length + 1);
            displayArray[idx] = "oil psi";
            indexArray = Arrays.copyOf(indexArray, indexArray.length + 1);
            indexArray[idx] = "02";
        }
        if (fuelPresent) {
            idx++;
            displayArray = Arrays.copyOf(displayArray, displayArray.length + 1);
            displayArray[idx] = "fuel";
            indexArray = Arrays.copyOf(indexArray, indexArray.length + 1);
            indexArray[idx] = "03";
        }
        // One air bag flag adds four options in one block, indices 04 to 07, so a full set of
        // flags yields thirteen entries.
        if (airBagPresent) {
            idx++;
            displayArray = Arrays.copyOf(displayArray, displayArray.length + 1);
            displayArray[idx] = "air psi";
            indexArray = Arrays.copyOf(indexArray, indexArray.length + 1);
            indexArray[idx] = "04";
            idx++;
            displayArray = Arrays.copyOf(displayArray, displayArray.length + 1);
            displayArray[idx] = "rear psi";
            indexArray = Arrays.copyOf(indexArray, indexArray.length + 1);
            indexArray[idx] = "05";
            idx++;
            displayArray = Arrays.copyOf(displayArray, displayArray.length + 1);
            displayArray[idx] = "front psi";
            indexArray = Arrays.copyOf(indexArray, indexArray.length + 1);
            indexArray[idx] = "06";
            idx++;
            displayArray = Arrays.copyOf(displayArray, displayArray.length + 1);
            displayArray[idx] = "dual psi";
            indexArray = Arrays.copyOf(indexArray, indexArray.length + 1);
            indexArray[idx] = "07";
        }
        if (airTempPresent) {
            idx++;
            displayArray = Arrays.copyOf(displayArray, displayArray.length + 1);
            displayArray[idx] = "air temp";
            indexArray = Arrays.copyOf(indexArray, indexArray.length + 1);
            indexArray[idx] = "08";
        }
        if (headTempPresent) {
            idx++;
            displayArray = Arrays.copyOf(displayArray, displayArray.length + 1);
            displayArray[idx] = "head temp";
            indexArray = Arrays.copyOf(indexArray, indexArray.length + 1);
            indexArray[idx] = "09";
        }
        if (boostPresent) {
            idx++;
            displayArray = Arrays.copyOf(displayArray, displayArray.length + 1);
            displayArray[idx] = "boost";
            indexArray = Arrays.copyOf(indexArray, indexArray.length + 1);
            indexArray[idx] = "10";
        }
        if (compassPresent) {
            idx++;
            displayArray = Arrays.copyOf(displayArray, displayArray.length + 1);
            displayArray[idx] = "compass";
            indexArray = Arrays.copyOf(indexArray, indexArray.length + 1);
            indexArray[idx] = "11";
        }
        if (tirePresent) {
            idx++;
            displayArray = Arrays.copyOf(displayArray, displayArray.length + 1);
            displayArray[idx] = "tire";
            indexArray = Arrays.copyOf(indexArray, indexArray.length + 1);
            indexArray[idx] = "12";
        }
        // Only configItems reads these fields, so the new lists reach pickers built after this
        // point.
        gaugeDisplayValues = displayArray;
        gaugeIndexValues = indexArray;
    }

    @Override
    protected String helpText() {
        return "<b>GAUGE READINGS</b><br><br>Select item to be displayed on each small individual gauge.<br><br>Greyed out (disabled) items indicate unconnected or uninstalled small individual gauges.";
    }

    /**
     * While loading, reads which gauges are connected and which sensors are present,
     * then requests the current reading of each connected gauge.
     *
     * @param message the message which was received
     * @param code    the message code (i.e. "VDP")
     * @param value   the value associated with the message
     */
    @Override
    public void messageReceived(String message, final String code, final String value) {
        // Calls the base class first, then posts the work to the main thread so the field updates
        // and picker changes run there.
        super.messageReceived(message, code, value);
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Outside the load sequence this handler ignores all codes. VDGn replies are
                // handled by the pickers' listeners instead.
                if (loading) {
                    if (code.equals("VDP")) {
                        // Positions 1 to 6 of the VDP value mark gauges 1 to 6 as connected when
                        // they hold that gauge's own digit, and position 0 is not read. For
                        // example, a value whose positions 1 to 6 read 1, 2, -, 4, -, - enables
                        // gauges 1, 2 and 4. The value needs at least seven characters or charAt
                        // throws StringIndexOutOfBoundsException.
                        if (value.charAt(1) == '1') {
                            gauge1Enabled = true;
                        } else {
                            gauge1Enabled = false;
                        }
                        if (value.charAt(2) == '2') {
                            gauge2Enabled = true;
                        } else {
                            gauge2Enabled = false;
                        }
                        if (value.charAt(3) == '3') {
                            gauge3Enabled = true;
                        } else {
                            gauge3Enabled = false;
                        }
                        if (value.charAt(4) == '4') {
                            gauge4Enabled = true;
                        } else {
                            gauge4Enabled = false;
                        }
                        if (value.charAt(5) == '5') {
                            gauge5Enabled = true;
                        } else {
                            gauge5Enabled = false;
                        }
                        if (value.charAt(6) == '6') {
                            gauge6Enabled = true;
                        } else {
                            gauge6Enabled = false;
                        }
                        // For these two models the oil sensors are taken as present, and the RWT
                        // and ROT queries are skipped in favour of RBP. Other models ask for both
                        // oil flags first.
                        if (model.equals("MLX-8604") || model.equals("MLX-8696")) {
                            oilTempPresent = true;
                            oilPsiPresent = true;
                            Dakota.getInstance().sendMessage("RBP");
                        } else {
                            Dakota.getInstance().sendMessage("RWT");
                        }
                    } else if (code.equals("VWT")) {
                        // Any value other than exactly F marks oil temp present. The chain then
                        // asks ROT.
                        if (value.equals("F")) {
                            oilTempPresent = false;
                        } else {
                            oilTempPresent = true;
                        }
                        Dakota.getInstance().sendMessage("ROT");
                    } else if (code.equals("VOT")) {
                        // Same rule for oil pressure, then the chain moves on to RBP.
                        if (value.equals("F")) {
                            oilPsiPresent = false;
                        } else {
                            oilPsiPresent = true;
                        }
                        Dakota.getInstance().sendMessage("RBP");
                    } else if (code.equals("VBP")) {
                        // Each of the first five characters of the VBP value flags one sensor: B
                        // for boost, C for compass, F at position 2 or R at position 3 for the air
                        // bag, and T for air temp. The value needs at least five characters. For
                        // example, --R-- sets only airBagPresent, which adds the four air options.
                        if (value.charAt(0) == 'B') {
                            boostPresent = true;
                        }
                        if (value.charAt(1) == 'C') {
                            compassPresent = true;
                        }
                        if (value.charAt(2) == 'F') {
                            airBagPresent = true;
                        }
                        if (value.charAt(3) == 'R') {
                            airBagPresent = true;
                        }
                        if (value.charAt(4) == 'T') {
                            airTempPresent = true;
                        }
                        // Sends the gauge reads one at a time, each 50 ms after the previous, so
                        // RDG1 goes at about 50 ms and RDG6 at about 300 ms. A disabled gauge is
                        // skipped but still uses its 50 ms slot. Each enabled flag is read when
                        // its step runs, not when the chain is scheduled.
                        mainThreadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (gauge1Enabled) {
                                        Dakota.getInstance().sendMessage("RDG1");
                                    }
                                    mainThreadHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (gauge2Enabled) {
                                                Dakota.getInstance().sendMessage("RDG2");
                                            }
                                            mainThreadHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (gauge3Enabled) {
                                                        Dakota.getInstance().sendMessage("RDG3");
                                                    }
                                                    mainThreadHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (gauge4Enabled) {
                                                            Dakota.getInstance().sendMessage("RDG4");
                                                            }
                                                            mainThreadHandler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (gauge5Enabled) {
                                                                        Dakota.getInstance().sendMessage("RDG5");
                                                                    }
                                                                    mainThreadHandler.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (gauge6Enabled) {
                                                                                Dakota.getInstance().sendMessage("RDG6");
                                                                            }
                                                                        }
                                                                    }, 50);
                                                                }
                                                            }, 50);
                                                        }
                                                    }, 50);
                                                }
                                            }, 50);
                                        }
                                    }, 50);
                                }
                            }, 50);
                        // Loading ends before any delayed read is sent, so the VDGn replies to
                        // those reads skip the load branch and reach only the pickers' listeners.
                        loading = false;
                        // The option arrays are rebuilt before repopulate so they are in place for
                        // it. The N/A overrides below come after it so they apply to the picker
                        // fields as they stand after repopulating.
                        setupDisplayList();
                        repopulate();
                        // Disconnected gauges show N/A instead of a reading. No RDGn read is sent
                        // for them.
                        if (!gauge1Enabled) {
                            gauge1reading.setStringOverrideValue("N/A");
                        }
                        if (!gauge2Enabled) {
                            gauge2reading.setStringOverrideValue("N/A");
                        }
                        if (!gauge3Enabled) {
                            gauge3reading.setStringOverrideValue("N/A");
                        }
                        if (!gauge4Enabled) {
                            gauge4reading.setStringOverrideValue("N/A");
                        }
                        if (!gauge5Enabled) {
                            gauge5reading.setStringOverrideValue("N/A");
                        }
                        if (!gauge6Enabled) {
                            gauge6reading.setStringOverrideValue("N/A");
                        }
                    }
                }

            }
        });
    }
}
