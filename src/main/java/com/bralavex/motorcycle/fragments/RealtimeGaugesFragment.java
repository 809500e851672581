/*
 * Shows live motorcycle readings as a grid of arc gauges, two per row, fed by messages from the
 * Dakota link. onCreateView always builds speed, tach and volts gauges, adds a fuel gauge for a
 * fixed list of model numbers, and lays them out with configGauges. start() then runs a chain of
 * setup queries: in messageReceived each reply records a unit choice or appends optional gauges,
 * then sends the next query. The last reply clears loading and sends "R+?". After that, each value
 * code is routed through its stored index to handleStaticValue, which scales the reading, widens
 * the gauge range and updates the needle and the text.
 */
package com.bralavex.motorcycle.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.R;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.util;
import com.sccomponents.widgets.ScArcGauge;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RealtimeGaugesFragment extends BaseFragment {

    private final Logger logger = LoggerFactory.getLogger(this.getClass().getSimpleName());

    /**
     * Gauge kinds, used by the switch in handleStaticValue. They differ from the index fields
     * below, which give a gauge's position in gauges.
     */
    final int TYPE_SPEED = 0;
    final int TYPE_TACH = 1;
    final int TYPE_VOLTS = 2;
    final int TYPE_OIL_TEMP = 3;
    final int TYPE_OIL_PSI = 4;
    final int TYPE_FUEL = 5;
    final int TYPE_BOOST = 6;
    final int TYPE_COMPASS = 7;
    final int TYPE_FRONT_AIR = 8;
    final int TYPE_REAR_AIR = 9;
    final int TYPE_AIR_TEMP = 10;

    /**
     * Position in gauges of each kind, or -1 when that gauge was not added, and handleStaticValue
     * drops values for -1. Speed, tach and volts are fixed at 0, 1 and 2 because onCreateView adds
     * them first. The other positions depend on the order in which optional gauges are appended.
     */
    private int speedIndex = 0;
    private int tachIndex = 1;
    private int voltsIndex = 2;
    private int oilTempIndex = -1;
    private int oilPsiIndex = -1;
    private int fuelIndex = -1;
    private int boostIndex = -1;
    private int compassIndex = -1;
    private int frontAirIndex = -1;
    private int rearAirIndex = -1;
    private int airTempIndex = -1;

    /**
     * Value-text states: READING is shown until the first value arrives, and NO_DATA when the
     * reading is "ND".
     */
    final String READING = "READING";
    final String NO_DATA = "NO DATA";
    final String ERROR = "ERROR";

    private LayoutInflater inflater;

    /**
     * Replaced in onCreateView by the saved "modelNum" preference, or "DEFAULT" if none is saved,
     * and used only to decide on the fuel gauge.
     */
    private String model = "MLX-XXXX";
    /**
     * Set from the VWU and VSU setup replies, they choose the Celsius and kilometres-per-hour
     * conversions in handleStaticValue.
     */
    private boolean isCelsius = false;
    private boolean isKph = false;

    private LinearLayout layout;

    /**
     * True from start() until the VBP reply; while set, messageReceived handles only setup replies
     * and ignores value codes.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        model = MainActivity.instance.getPreferences(Context.MODE_PRIVATE).getString("modelNum", "DEFAULT");

        this.inflater = inflater;

        View root = inflater.inflate(R.layout.realtime_gauges_fragment, container, false);

        ImageButton back = root.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop();
            }
        });

        ImageButton home = root.findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.instance.popAll();
            }
        });

        // A long press on home opens the log instead of returning home, and returning true
        // consumes the press so the short click does not also fire.
        home.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MainActivity.instance.openLog();
                return true;
            }
        });

        layout = root.findViewById(R.id.container);

        // These three must be added first and in this order to match speedIndex, tachIndex and
        // voltsIndex. Volts show one decimal place; the others show whole numbers.
        gauges.add(new Gauge(TYPE_SPEED, "SPEED", "MPH", 0, 0f, 160));
        gauges.add(new Gauge(TYPE_TACH, "TACH", "RPM", 0, 0f, 10000));
        gauges.add(new Gauge(TYPE_VOLTS, "VOLTS", "V", 1, 9f, 17f));

        // Only these model numbers get a fuel gauge. Because it is added right after volts, it
        // lands at index 3.
        if (model.equals("MLX-3004") || model.equals("MLX-3012")  || model.equals("MLX-2004") || model.equals("MLX-2011") || model.equals("MLX-8604") || model.equals("MLX-8414") || model.equals("MLX-8696")) {
            Gauge g = new Gauge(TYPE_FUEL, "FUEL", "%", 0, 0, 100);
            g.noGauge = false;
            g.type = TYPE_FUEL;
            gauges.add(g);
            fuelIndex = gauges.size()-1;
        }

        configGauges();

        return root;
    }

    /**
     * Lays out, in list order, each gauge not yet configured, so it can be called again after
     * gauges are appended and only the new ones are placed. Order matters: an odd-indexed gauge
     * reuses the row of the gauge before it, which must already be configured. Only left gauges
     * return a view, so each row is added to the layout once.
     */
    private void configGauges() {
        for (int i = 0; i < gauges.size(); ++i) {
            Gauge g = gauges.get(i);
            if (g.configured == false) {
                View v = configGauge(i);
                if (v != null) {
                    layout.addView(v);
                }
            }
        }
    }

    // Gauges are laid out two per row: even indexes create a new row, odd indexes fill the right half of the previous one
    private View configGauge(int index) {
        // Example: with four gauges, 0 inflates row A, 1 fills A's right half, 2 inflates row B
        // and 3 fills B's right half. With an odd count, the last row's right half stays
        // invisible.
        boolean isLeft = (index % 2 == 0);
        View c = null;
        Gauge g = gauges.get(index);

        if (isLeft) {
            c = inflater.inflate(R.layout.realtime_gauge_row, null, false);
            c.findViewById(R.id.right_container).setVisibility(View.INVISIBLE);
        } else {
            c = gauges.get(index-1).view;
            c.findViewById(R.id.right_container).setVisibility(View.VISIBLE);
        }

        ScArcGauge gg = c.findViewById(isLeft ? R.id.left_gauge : R.id.right_gauge);
        // Gauges flagged noGauge (compass, air temp) show only text; the others start with the
        // needle at 0.
        if (g.noGauge) {
            gg.setVisibility(View.INVISIBLE);
        } else {
            gg.setHighValue(0.0f);
        }

        TextView gn = c.findViewById(isLeft ? R.id.left_name : R.id.right_name);

        gn.setText(g.name);

        TextView gv = c.findViewById(isLeft ? R.id.left_value : R.id.right_value);

        gv.setText(READING);

        g.view = c;
        g.gaugeView = gg;
        g.configured = true;

        // Right-hand gauges return null because their row was already added with the left gauge.
        return isLeft ? c : null;
    }

    private void setGaugeUnit(int index, String unitStr) {
        Gauge g = gauges.get(index);

        g.units = unitStr;
    }

    /**
     * The needle gets the percentage position from gaugeValue, while the text shows the raw value
     * at the gauge's precision. For example, 12.6 with precision 1 and units "V" gives "12.6 V".
     */
    private void setGaugeValue(int index, float value) {
        boolean isLeft = (index % 2 == 0);
        Gauge g = gauges.get(index);

        float fval = gaugeValue(index, value);

        g.gaugeView.setHighValue(fval);

        logger.debug("set float value({}) {}", index, fval);

        TextView gv = g.view.findViewById(isLeft ? R.id.left_value : R.id.right_value);
        gv.setText(String.format("%." + g.precision + "f %s", value, g.units));
    }

    private void setGaugeValue(int index, String value) {
        boolean isLeft = (index % 2 == 0);
        Gauge g = gauges.get(index);

        // Text replaces the numeric reading. The needle drops to the start of the arc.
        g.gaugeView.setHighValue(0.0f);

        logger.debug("set string value {}", value);

        TextView gv = g.view.findViewById(isLeft ? R.id.left_value : R.id.right_value);
        gv.setText(value);
    }

    @Override
    protected void start() {
        super.start();
        // Starts the setup chain; the first reply, VWU, is handled in messageReceived.
        loading = true;
        Dakota.getInstance().sendMessage("RWU");
    }

    @Override
    protected void stop() {
        super.stop();

        // Sent whenever the fragment stops, whether or not setup finished.
        Dakota.getInstance().sendMessage("R-?");
    }

    // Position of the value within the gauge's range, as a percentage
    private float gaugeValue(int index, float value) {
        Gauge g = gauges.get(index);
        // Example: speed range 0 to 160 and value 80 give 50. handleStaticValue calls
        // updateGaugeMinMax first, so the value lies inside the range and the result stays between
        // 0 and 100.
        return ((value - g.minValue) / (g.maxValue - g.minValue)) * 100.0f;
    }

    /**
     * Widens the range to include every reading seen and never narrows it. Example: tach 0 to
     * 10000 receiving 12000 sets max to 12000, so that reading sits at 100 percent and later
     * readings scale against the wider arc.
     */
    private void updateGaugeMinMax(int index, float value) {
        Gauge g = gauges.get(index);

        if (value < g.minValue) {
            g.minValue = value;
        }
        if (value > g.maxValue) {
            g.maxValue = value;
        }

        logger.debug("set minmax({}) {}  {}/{}", index, value, g.minValue, g.maxValue);
    }

    /**
     * Index -1 means the gauge is absent, so the value is dropped. "ND" shows NO DATA; any other
     * value is parsed and converted by gauge type before the range is widened and the gauge is
     * set.
     */
    public void handleStaticValue(int index, String value) {
        if (index != -1 && value.equals("ND")) {
            setGaugeValue(index, NO_DATA);
        } else if (index != -1) {
            float fval;

            fval = util.parseFloat(value);

            logger.debug("fval({}) = {}", index, fval);

            Gauge g = gauges.get(index);
            switch (g.type) {
                case TYPE_SPEED:
                    if (isKph) {
                        // Example: 60 becomes 96.54 and, with precision 0, shows as "97 KPH".
                        fval = fval * 1.609f;
                        setGaugeUnit(index, "KPH");
                    } else {
                        setGaugeUnit(index, "MPH");
                    }
                    updateGaugeMinMax(index, fval);
                    setGaugeValue(index, fval);
                    break;
                case TYPE_TACH:
                    // Example: "35" becomes 3500 RPM.
                    fval = fval * 100.0f;
                    updateGaugeMinMax(index, fval);
                    setGaugeValue(index, fval);
                    break;
                case TYPE_BOOST:
                case TYPE_FRONT_AIR:
                case TYPE_REAR_AIR:
                case TYPE_FUEL:
                case TYPE_OIL_PSI:
                    updateGaugeMinMax(index, fval);
                    setGaugeValue(index, fval);
                    break;
                case TYPE_VOLTS:
                    // Example: "126" becomes 12.6 V.
                    fval = fval / 10.0f;
                    updateGaugeMinMax(index, fval);
                    setGaugeValue(index, fval);
                    break;
                case TYPE_COMPASS:
                    // The low three bits pick one of eight directions clockwise from north. For
                    // example, 9 & 7 is 1, which shows NE.
                    switch ((util.parseInt(value) & 7)) {
                        case 0:
                            setGaugeValue(index, "N");
                            break;
                        case 1:
                            setGaugeValue(index, "NE");
                            break;
                        case 2:
                            setGaugeValue(index, "E");
                            break;
                        case 3:
                            setGaugeValue(index, "SE");
                            break;
                        case 4:
                            setGaugeValue(index, "S");
                            break;
                        case 5:
                            setGaugeValue(index, "SW");
                            break;
                        case 6:
                            setGaugeValue(index, "W");
                            break;
                        case 7:
                            setGaugeValue(index, "NW");
                            break;
                    }
                    break;
                case TYPE_AIR_TEMP:
                case TYPE_OIL_TEMP:
                    if (isCelsius) {
                        g.units = "C";
                        // Fahrenheit to Celsius, e.g. 212 becomes 100. Here the units are set on
                        // the gauge directly rather than through setGaugeUnit.
                        fval = (fval - 32) / 1.8f;
                    } else {
                        g.units = "F";
                    }
                    updateGaugeMinMax(index, fval);
                    setGaugeValue(index, fval);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void messageReceived(String origMessage, final String code, final String value) {
        super.messageReceived(origMessage, code, value);

        logger.debug("MSG {} {}", code, value);

        // The work runs on the main thread through mainThreadHandler, where views can be created
        // and changed. code and value are final so the Runnable can capture them.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    // Setup queries are chained: each reply triggers the next request
                    if (code.equals("VWU")) {
                        isCelsius = value.equals("C");
                        Dakota.getInstance().sendMessage("RSU");
                    } else if (code.equals("VSU")) {
                        isKph = value.equals("K");
                        Dakota.getInstance().sendMessage("RWT");
                    } else if (code.equals("VWT")) {
                        // Any reply other than "F" adds an oil temperature gauge.
                        if (!value.equals("F")) {
                            Gauge g = new Gauge(TYPE_OIL_TEMP, "OIL TEMP", "F", 0, 0, 260);
                            g.noGauge = false;
                            gauges.add(g);
                            oilTempIndex = gauges.size()-1;
                            configGauges();
                        }

                        Dakota.getInstance().sendMessage("ROT");
                    } else if (code.equals("VOT")) {
                        // Only "N" adds an oil pressure gauge.
                        if (value.equals("N")) {
                            Gauge g = new Gauge(TYPE_OIL_PSI, "OIL PSI", "PSI", 0, 0, 80);
                            gauges.add(g);
                            oilPsiIndex = gauges.size()-1;
                            configGauges();
                        }

                        Dakota.getInstance().sendMessage("RBP");
                    } else if (code.equals("VBP")) {
                        // The value is read as five flag positions, so it needs at least five
                        // characters or charAt throws. B at 0 adds boost, C at 1 compass, F at 2
                        // front air, R at 3 rear air and T at 4 air temp, appended in that order,
                        // which fixes their indexes.
                        if (value.charAt(0) == 'B') {
                            Gauge g = new Gauge(TYPE_BOOST, "BOOST", "PSI", 0, 0, 30);
                            gauges.add(g);
                            boostIndex = gauges.size()-1;
                            configGauges();
                        }

                        if (value.charAt(1) == 'C') {
                            Gauge g = new Gauge(TYPE_COMPASS, "COMPASS", "", 0, 0, 0);
                            g.noGauge = true;
                            gauges.add(g);
                            compassIndex = gauges.size()-1;
                            configGauges();
                        }

                        if (value.charAt(2) == 'F') {
                            Gauge g = new Gauge(TYPE_FRONT_AIR, "FRONT AIR", "PSI", 0, 0, 250);
                            gauges.add(g);
                            frontAirIndex = gauges.size()-1;
                            configGauges();
                        }

                        if (value.charAt(3) == 'R') {
                            Gauge g = new Gauge(TYPE_REAR_AIR, "REAR AIR", "PSI", 0, 0, 250);
                            gauges.add(g);
                            rearAirIndex = gauges.size()-1;
                            configGauges();
                        }

                        if (value.charAt(4) == 'T') {
                            // The range starts at 0 to 0 and grows with readings through
                            // updateGaugeMinMax, while the arc stays hidden.
                            Gauge g = new Gauge(TYPE_AIR_TEMP, "AIR TEMP", "F", 0, 0, 0);
                            g.noGauge = true;
                            gauges.add(g);
                            airTempIndex = gauges.size() - 1;
                            configGauges();
                        }

                        // Setup ends here, and later messages go to the value branch below.
                        loading = false;

                        Dakota.getInstance().sendMessage("R+?");
                    }
                } else {
                    // Each value code maps to a stored index; gauges that were never added keep -1
                    // and are ignored by handleStaticValue.
                    if (code.equals("VSV")) {
                        handleStaticValue(speedIndex, value);
                    } else if (code.equals("VTV")) {
                        handleStaticValue(tachIndex, value);
                    } else if (code.equals("VVV")) {
                        handleStaticValue(voltsIndex, value);
                    } else if (code.equals("VWV")) {
                        handleStaticValue(oilTempIndex, value);
                    } else if (code.equals("VOV")) {
                        handleStaticValue(oilPsiIndex, value);
                    } else if (code.equals("VFV")) {
                        handleStaticValue(fuelIndex, value);
                    } else if (code.startsWith("VBVB")) {
                        handleStaticValue(boostIndex, value);
                    } else if (code.startsWith("VBVC")) {
                        handleStaticValue(compassIndex, value);
                    } else if (code.startsWith("VBVF")) {
                        handleStaticValue(frontAirIndex, value);
                    } else if (code.startsWith("VBVR")) {
                        handleStaticValue(rearAirIndex, value);
                    } else if (code.startsWith("VBVT")) {
                        // A "NONE" air temperature reading is skipped and leaves the previous text
                        // in place.
                        if (!value.equals("NONE")) {
                            handleStaticValue(airTempIndex, value);
                        }
                    }
                }
            }
        });
    }

    /**
     * List position is the index held by the index fields and decides a gauge's row and side.
     */
    private ArrayList<Gauge> gauges = new ArrayList<>();

    /**
     * One gauge's settings and views: view is the row it shares with its neighbour, gaugeView is
     * its own arc, and configured marks that configGauge has placed it.
     */
    private class Gauge {

        public int type;
        public String name;
        public String units;
        public int precision;
        /**
         * These start as the display range and are widened by updateGaugeMinMax.
         */
        public float minValue;
        public float maxValue;

        public ScArcGauge gaugeView;
        public View view;
        public boolean configured;
        public boolean noGauge;

        public Gauge(int type, String name, String units, int percision, float minValue, float maxValue) {
            this.type = type;
            this.name = name;
            this.units = units;
            this.precision = percision;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.configured = false;
        }

        public String displayName(float value) {
            return String.format("%." + precision + "f%s",value,units);
        }

    };
}
