/*
 * Offers evenly spaced values as picker choices and maps the current value to a choice index. On a
 * pick, it sends the value under the code and tells the change listener. A numeric "V" reply
 * replaces the value.
 */
package com.bralavex.motorcycle.config;

import com.bralavex.motorcycle.fragments.BaseFragment;
import com.bralavex.motorcycle.util;

/**
 * Picks a number from min to max by step, shown multiplied with one decimal and its units (100
 * with multiplier 0.1 shows "10.0 v"). Under a code a whole value is sent zero-padded to the width
 * of max.
 */
public class FloatPickerConfig extends PickerConfig {

    public interface ChangeListener {
        void onChanged(FloatPickerConfig config, int index, float value);
    }

    private final float min;
    private final float max;
    private final float step;
    private float value;
    private final String units;
    private final float multiplier;
    private final ChangeListener changeListener;

    public FloatPickerConfig(String name, String label, float min, float max, float step, float current,
                             String units, float multiplier, String code) {
        this(name, label, min, max, step, current, units, multiplier, code, null, null);
    }

    public FloatPickerConfig(String name, String label, float min, float max, float step, float current,
                             String units, float multiplier, ChangeListener changeListener,
                             MessageListener<FloatPickerConfig> messageListener) {
        // This form has no code, so picks reach only the change listener.
        this(name, label, min, max, step, current, units, multiplier, null, changeListener, messageListener);
    }

    private FloatPickerConfig(String name, String label, float min, float max, float step, float current,
                              String units, float multiplier, String code, ChangeListener changeListener,
                              MessageListener<FloatPickerConfig> messageListener) {
        super(name, label, code, messageListener);
        this.min = min;
        this.max = max;
        this.step = step;
        // The current value is kept as given, even outside min to max, where index() then gives
        // -1.
        this.value = current;
        this.units = units;
        this.multiplier = multiplier;
        this.changeListener = changeListener;
    }

    @Override
    protected String[] choices() {
        // min 0, max 10 and step 0.5 give round(20) + 1 = 21 choices; rounding absorbs float error
        // in the quotient.
        String[] choices = new String[Math.round((max - min) / step) + 1];
        for (int i = 0; i < choices.length; i++) {
            choices[i] = format(min + i * step);
        }
        return choices;
    }

    @Override
    protected int index() {
        // A value of 2.5 with min 0 and step 0.5 is choice 5; a value outside the range selects no
        // choice.
        return value >= min && value <= max ? Math.round((value - min) / step) : -1;
    }

    @Override
    protected String shown() {
        return format(value);
    }

    @Override
    protected void picked(int index) {
        value = min + index * step;
        // With max 150, a pick of 7 sends "007" and a pick of 7.5 sends "7.5" unpadded.
        send(value == Math.rint(value)
                ? BaseFragment.zeroPad((int) value, String.valueOf((int) max).length())
                : String.valueOf(value));
        if (changeListener != null) changeListener.onChanged(this, index, value);
    }

    @Override
    protected void take(String value) {
        try {
            // The raw number is kept; the multiplier applies only when the value is shown.
            this.value = util.parseFloat(value);
        } catch (NumberFormatException e) {
            // a reply without a number leaves the value as it was
        }
    }

    private String format(float value) {
        // Without a locale, String.format uses the device's, so the decimal separator may be a
        // comma.
        String number = String.format("%.1f", value * multiplier);
        return units.isEmpty() ? number : number + " " + units;
    }
}
