/*
 * Shows a live diagnostics screen for a connected gauge. requestItems reads the stored model
 * number and builds that model's list of request items, each paired with a response handler, and
 * configItems picks the matching display rows. Each handler formats its reply into one of those
 * rows and refreshes it. Some items share state: the tach-calibration, oil-temp-type and
 * oil-psi-on replies only set a field that the next handler in the list reads, so their order in
 * each list matters. Version replies add rows as they arrive, and reqRespDone drops the version
 * requests and restarts polling from the first item.
 */
package com.bralavex.motorcycle.fragments;

import android.content.Context;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.config.NameValueConfig;
import com.bralavex.motorcycle.config.TextConfig;
import com.bralavex.motorcycle.fragments.setup.SetupFragment;
import com.bralavex.motorcycle.util;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiagnosticsFragment extends SetupFragment {
    private final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    /**
     * Matches none of the model branches, so with this value configItems returns an empty list;
     * requestItems replaces it with the stored model number.
     */
    private String model = "MLX-XXXX";

    @Override
    public String getScreenTitle() {
        return "diagnostics";
    }

    /**
     * The row fields are reassigned on every configItems call, and the handlers reach them through
     * these fields, so they always write to the rows that the latest call created.
     */
    private NameValueConfig bluetooth;

    private NameValueConfig modelNum;

    private NameValueConfig speed;
    private NameValueConfig tach;

    private NameValueConfig oilTempReading;

    private NameValueConfig oilPsiVoltage;

    private NameValueConfig fuelReading;

    private TextConfig versions;

    @Override
    protected ArrayList<BaseConfig> configItems() {
        // The row objects are rebuilt on each call and only the model string decides which ones
        // are listed; a model outside the branches gets no rows at all.
        ArrayList<BaseConfig> list = new ArrayList<>();
        bluetooth = new NameValueConfig("bluetoothStatus", "bluetooth status", "");
        modelNum = new NameValueConfig("modelNum", "Gauge Model", "");
        speed = new NameValueConfig("speed", "speed", "");
        tach = new NameValueConfig("tach", "tach", "");
        oilTempReading = new NameValueConfig("oilTempReading", "oil temp input", "");
        oilPsiVoltage = new NameValueConfig("oilPsiVoltage", "oil Psi input", "");
        fuelReading = new NameValueConfig("fuelreading", "fuel input", "");
        versions = new TextConfig("versions", "versions");

        // Each branch starts with bluetooth and model and ends with the versions row, and the rows
        // in between match the sensor requests that requestItems polls for the same model.
        if (model.equals("MLX-3000")) {
            list.add(bluetooth);
            list.add(modelNum);
            list.add(speed);
            list.add(tach);
            list.add(versions);
        } else if (model.equals("MLX-3004")) {
            list.add(bluetooth);
            list.add(modelNum);
            list.add(versions);
        } else if (model.equals("MLX-3012")) {
            list.add(bluetooth);
            list.add(modelNum);
            list.add(speed);
            list.add(fuelReading);
            list.add(versions);
        } else if (model.equals("MLX-2000")) {
            list.add(bluetooth);
            list.add(modelNum);
            list.add(speed);
            list.add(tach);
            list.add(oilTempReading);
            list.add(oilPsiVoltage);
            list.add(versions);
        } else if (model.equals("MLX-2004")) {
            list.add(bluetooth);
            list.add(modelNum);
            list.add(speed);
            list.add(tach);
            list.add(oilTempReading);
            list.add(oilPsiVoltage);
            list.add(fuelReading);
            list.add(versions);
        } else if (model.equals("MLX-2011")) {
            list.add(bluetooth);
            list.add(modelNum);
            list.add(speed);
            list.add(oilTempReading);
            list.add(oilPsiVoltage);
            list.add(fuelReading);
            list.add(versions);
        } else if (model.equals("MLX-8604")) {
            list.add(bluetooth);
            list.add(modelNum);
            list.add(oilTempReading);
            list.add(oilPsiVoltage);
            list.add(fuelReading);
            list.add(versions);
        } else if (model.equals("MLX-8414")) {
            list.add(bluetooth);
            list.add(modelNum);
            list.add(speed);
            list.add(tach);
            list.add(oilTempReading);
            list.add(fuelReading);
            list.add(versions);
        } else if (model.equals("MLX-8696")) {
            list.add(bluetooth);
            list.add(modelNum);
            list.add(speed);
            list.add(tach);
            list.add(oilPsiVoltage);
            list.add(fuelReading);
            list.add(versions);
        }
        return list;
    }

    private SetupFragment.ReqItem reqBluetoothOp;
    private SetupFragment.ReqItem reqModelNumber;
    private SetupFragment.ReqItem reqSpeedValue;
    private SetupFragment.ReqItem reqTachCal;
    private SetupFragment.ReqItem reqTachType;
    private SetupFragment.ReqItem reqFuelValue;
    private SetupFragment.ReqItem reqOilTempValue;
    private SetupFragment.ReqItem reqOilTempType;
    private SetupFragment.ReqItem reqOilPsiVoltage;
    private SetupFragment.ReqItem reqOilPsiOn;
    private SetupFragment.ReqItem reqRev0;
    private SetupFragment.ReqItem reqRev1;
    private SetupFragment.ReqItem reqRev2;
    private SetupFragment.ReqItem reqRev3;
    private SetupFragment.ReqItem reqRev4;
    private SetupFragment.ReqItem reqRev5;
    private SetupFragment.ReqItem reqRev6;
    private SetupFragment.ReqItem reqRev7;
    private SetupFragment.ReqItem reqRev8;
    private SetupFragment.ReqItem reqRev9;

    @Override
    protected ArrayList<SetupFragment.ReqItem> requestItems() {
        ArrayList<SetupFragment.ReqItem> list = null;

        // Read from the activity's private preferences under modelNum; a missing entry gives
        // DEFAULT, which reaches the final else branch below. Storing it in the field also steers
        // configItems and the oil value handlers.
        model = MainActivity.instance.getPreferences(Context.MODE_PRIVATE).getString("modelNum", "DEFAULT");

        // adds one text row per reported module version, if not shown yet
        RespHandler versionHandler =  new RespHandler() {
            @Override
            public void handle(String name, String value) {
                // Drops the first three characters of the reply name and every NUL character, then
                // needs at least ten characters once trimmed. The first two characters become the
                // row id and the rest its text, so a cleaned string of 01ABCDEFGHIJ gives id 01
                // and the row text 01:ABCDEFGHIJ.
                String cleaned = name.substring(3).replace("\0", "");
                if (cleaned.trim().length() >= 10) {
                    String id = cleaned.substring(0, 2);
                    // Skips ids that already have a row, so repeated version replies add no
                    // duplicates; reload redraws the list after the append.
                    if (getConfigByName(id) == null) {
                        String text = cleaned.substring(2);
                        configItems.add(new TextConfig(id, id + ":" + text));
                        reload();
                    }
                }
            }
        };

        reqBluetoothOp = new SetupFragment.ReqItem("RHV", "VHV", new RespHandler() {
            @Override
            public void handle(String name, String value) {
                // R gives Read Only, S gives Setup, and any other reply shows N/A.
                if(value.equals("R")) {
                    bluetooth.setValue("Read Only");
                } else if (value.equals("S")) {
                    bluetooth.setValue("Setup");
                } else {
                    bluetooth.setValue("N/A");
                }
                bluetooth.update();
            }
        });

        reqModelNumber = new SetupFragment.ReqItem("RIM", "VIM", new RespHandler() {
            @Override
            public void handle(String name, String value) {
                // Shows the model number as the gauge reports it, not the stored value that chose
                // this screen's layout.
                modelNum.setValue(value);
                modelNum.update();
            }
        });

        reqSpeedValue = new SetupFragment.ReqItem("RSC", "VSC", new RespHandler() {
            @Override
            public void handle(String name, String value) {
                // A BIM prefix marks a percentage, so BIM45 shows 45% BUS; any other reply is
                // parsed whole, so 120 shows 120 PPM.
                if (value.startsWith("BIM")) {
                    int val = util.parseInt(value.substring(3));
                    speed.setValue(String.format("%d%% BUS", val));
                } else {
                    speed.setValue(String.format("%d PPM", util.parseInt(value)));
                }
                speed.update();
            }
        });

        reqTachCal = new SetupFragment.ReqItem("RTC", "VTC", new RespHandler() {
            @Override
            public void handle(String name, String value) {
                // Only stores the calibration. In every list that polls the tach, reqTachType
                // comes right after this item and reads vtc to fill the tach row.
                vtc = util.parseInt(value);
            }
        });

        reqTachType = new SetupFragment.ReqItem("RTT", "VTT", new RespHandler() {
            @Override
            public void handle(String name, String value) {
                // A zero calibration shows BUS and ignores the type reply; otherwise H gives hi
                // and any other reply gives lo, so vtc 8000 with H shows 8000 hi.
                if (vtc == 0) {
                    tach.setValue("BUS");
                } else {
                    tach.setValue(String.format("%d %s", vtc, value.equals("H") ? "hi" : "lo"));
                }
                tach.update();
            }
        });

        reqOilTempType = new SetupFragment.ReqItem("RWT", "VWT", new RespHandler() {
            @Override
            public void handle(String name, String value) {
                // Any reply other than F turns the oil-temp reading on. reqOilTempValue reads the
                // flag and follows this item in every list that contains both.
                if (value.equals("F")) {
                    oilTempOn = false;
                } else {
                    oilTempOn = true;
                }
            }
        });

        reqOilTempValue = new SetupFragment.ReqItem("RWO", "VWO", new RespHandler() {
            @Override
            public void handle(String name, String value) {
                // Checked in order: OFF when the flag is false, then a literal OPEN, then the raw
                // reply for MLX-8604 and MLX-8696, and otherwise the reply parsed as an integer,
                // so 350 shows 350 OHM.
                if (!oilTempOn) {
                    oilTempReading.setValue("OFF");
                } else if (value.equals("OPEN")) {
                    oilTempReading.setValue("OPEN");
                } else if ((model.equals("MLX-8604")) || (model.equals("MLX-8696"))) {
                    oilTempReading.setValue(value);
                } else {
                    oilTempReading.setValue(String.format("%d OHM", util.parseInt(value)));
                }
                oilTempReading.update();
            }
        });

        reqOilPsiOn = new SetupFragment.ReqItem("ROT", "VOT", new RespHandler() {
            @Override
            public void handle(String name, String value) {
                // Only an N reply enables the pressure reading; any other reply leaves oilPsiOn
                // false until the next reply arrives.
                oilPsiOn = value.equals("N");
            }
        });

        reqOilPsiVoltage = new SetupFragment.ReqItem("ROO", "VOO", new RespHandler() {
            @Override
            public void handle(String name, String value) {
                // MLX-8604 and MLX-8696 show the reply as received; the other models treat it as
                // tenths of a volt, so 125 shows 12.5 V.
                if (!oilPsiOn) {
                    oilPsiVoltage.setValue("OFF");
                } else if ((model.equals("MLX-8604")) || (model.equals("MLX-8696"))) {
                    oilPsiVoltage.setValue(value);
                } else {
                    oilPsiVoltage.setValue(String.format("%.1f V", util.parseFloat(value) / 10.0));
                }
                oilPsiVoltage.update();
            }
        });

        reqFuelValue = new SetupFragment.ReqItem("RFO", "VFO", new RespHandler() {
            @Override
            public void handle(String name, String value) {
                // The fuel reply is shown as received, with no parsing or unit.
                fuelReading.setValue(value);
                fuelReading.update();
            }
        });

        // All ten version items share one handler; the two-character id it takes from each reply
        // keeps their rows apart.
        reqRev0 = new SetupFragment.ReqItem("RIV00", "VIV00", versionHandler);
        reqRev1 = new SetupFragment.ReqItem("RIV01", "VIV01", versionHandler);
        reqRev2 = new SetupFragment.ReqItem("RIV02", "VIV02", versionHandler);
        reqRev3 = new SetupFragment.ReqItem("RIV03", "VIV03", versionHandler);
        reqRev4 = new SetupFragment.ReqItem("RIV04", "VIV04", versionHandler);
        reqRev5 = new SetupFragment.ReqItem("RIV05", "VIV05", versionHandler);
        reqRev6 = new SetupFragment.ReqItem("RIV06", "VIV06", versionHandler);
        reqRev7 = new SetupFragment.ReqItem("RIV07", "VIV07", versionHandler);
        reqRev8 = new SetupFragment.ReqItem("RIV08", "VIV08", versionHandler);
        reqRev9 = new SetupFragment.ReqItem("RIV09", "VIV09", versionHandler);

        // Every branch ends with the ten version requests, which reqRespDone drops after the
        // first pass.
        if (model.equals("MLX-3000")) {
            list = new ArrayList<>(Arrays.asList(reqBluetoothOp, reqModelNumber, reqSpeedValue, reqTachCal, reqTachType,
                    reqRev0, reqRev1, reqRev2, reqRev3, reqRev4, reqRev5, reqRev6, reqRev7, reqRev8, reqRev9));
        } else if (model.equals("MLX-3004")) {
            list = new ArrayList<>(Arrays.asList(reqBluetoothOp, reqModelNumber,
                    reqRev0, reqRev1, reqRev2, reqRev3, reqRev4, reqRev5, reqRev6, reqRev7, reqRev8, reqRev9));
        } else if (model.equals("MLX-3012")) {
            list = new ArrayList<>(Arrays.asList(reqBluetoothOp, reqModelNumber, reqSpeedValue, reqFuelValue,
                    reqRev0, reqRev1, reqRev2, reqRev3, reqRev4, reqRev5, reqRev6, reqRev7, reqRev8, reqRev9));
        } else if (model.equals("MLX-2000")) {
            list = new ArrayList<>(Arrays.asList(reqBluetoothOp, reqModelNumber, reqSpeedValue, reqTachCal, reqTachType,
                    reqOilTempType, reqOilTempValue, reqOilPsiOn, reqOilPsiVoltage,
                    reqRev0, reqRev1, reqRev2, reqRev3, reqRev4, reqRev5, reqRev6, reqRev7, reqRev8, reqRev9));
        } else if (model.equals("MLX-2004")) {
            list = new ArrayList<>(Arrays.asList(reqBluetoothOp, reqModelNumber, reqSpeedValue, reqTachCal, reqTachType,
                    reqOilTempType, reqOilTempValue, reqOilPsiOn, reqOilPsiVoltage, reqFuelValue,
                    reqRev0, reqRev1, reqRev2, reqRev3, reqRev4, reqRev5, reqRev6, reqRev7, reqRev8, reqRev9));
        } else if (model.equals("MLX-2011")) {
            list = new ArrayList<>(Arrays.asList(reqBluetoothOp, reqModelNumber, reqSpeedValue,
                    reqOilTempType, reqOilTempValue, reqOilPsiOn, reqOilPsiVoltage, reqFuelValue,
                    reqRev0, reqRev1, reqRev2, reqRev3, reqRev4, reqRev5, reqRev6, reqRev7, reqRev8, reqRev9));
        } else if (model.equals("MLX-8604")) {
            // MLX-8604 polls neither the oil-temp type nor oil-psi-on, so both flags are set here;
            // otherwise they would keep their false default and both value handlers would show
            // OFF.
            oilTempOn = true;
            oilPsiOn = true;
            list = new ArrayList<>(Arrays.asList(reqBluetoothOp, reqModelNumber,
                    reqOilTempValue, reqOilPsiVoltage, reqFuelValue,
                    reqRev0, reqRev1, reqRev2, reqRev3, reqRev4, reqRev5, reqRev6, reqRev7, reqRev8, reqRev9));
        } else if (model.equals("MLX-8414")) {
            list = new ArrayList<>(Arrays.asList(reqBluetoothOp, reqModelNumber, reqSpeedValue, reqTachCal, reqTachType,
                    reqOilTempType, reqOilTempValue, reqFuelValue,
                    reqRev0, reqRev1, reqRev2, reqRev3, reqRev4, reqRev5, reqRev6, reqRev7, reqRev8, reqRev9));
        } else if (model.equals("MLX-8696")) {
            list = new ArrayList<>(Arrays.asList(reqBluetoothOp, reqModelNumber, reqSpeedValue, reqTachCal, reqTachType,
                    reqOilPsiOn, reqOilPsiVoltage, reqFuelValue,
                    reqRev0, reqRev1, reqRev2, reqRev3, reqRev4, reqRev5, reqRev6, reqRev7, reqRev8, reqRev9));
        } else {
            // DEFAULT and any unlisted model poll only the bluetooth, model and version requests.
            list = new ArrayList<>(Arrays.asList(reqBluetoothOp, reqModelNumber,
                    reqRev0, reqRev1, reqRev2, reqRev3, reqRev4, reqRev5, reqRev6, reqRev7, reqRev8, reqRev9));
        }

        return list;
    }

    /**
     * Tach calibration from the last reqTachCal reply, read by the reqTachType handler; it starts
     * at 0, which shows BUS.
     */
    private int vtc;

    /**
     * Set by the oil type and on/off replies and read by the matching value handlers. Both start
     * false, so a value handler shows OFF unless its flag was set first.
     */
    private boolean oilTempOn;
    private boolean oilPsiOn;

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected String helpText() {
        // Returns null, so this screen supplies no help text.
        return null;
    }

    @Override
    protected void reqRespDone() {
        // after a second, drop the version requests and poll again
        mainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The version requests end every list, so cutting from the end until RIV00 is gone
                // keeps every status request, MLX-2004's ten included. On later cycles this loop
                // does nothing.
                while (reqItems.contains(reqRev0)) {
                    // Removing from the end only touches the version items, because they sit last
                    // in every list.
                    reqItems.remove(reqItems.size() - 1);
                }
                // Restarts sending from the first item, so the shortened list is polled again.
                sendRequestAtIndex(0);
            }
        }, 1000);
    }

}
