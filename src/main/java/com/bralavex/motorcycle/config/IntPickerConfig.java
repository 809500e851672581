/*
 * Holds a whole-number setting as min, max, step and a current value, and gives PickerConfig the
 * list of choices, the checked position and the shown text. Both choices and shown go through
 * format, which scales by the multiplier and adds the units, while the stored value stays
 * unscaled. A pick turns a dialog position back into a value, sends it and then tells the optional
 * change listener. take overwrites the value from a gauge reply, and the setters change fields
 * without redrawing the row.
 */
package com.bralavex.motorcycle.config;

import com.bralavex.motorcycle.fragments.BaseFragment;
import com.bralavex.motorcycle.util;

/**
 * Picks a whole number from min to max by step. It is shown multiplied and with its units (3 with
 * multiplier 500 shows "1500 miles"); under a code it is sent zero-padded to the width of max.
 */
public class IntPickerConfig extends PickerConfig {

    /**
     * Called after the value has been sent. index is the position in choices, and value is the raw
     * value before the multiplier.
     */
    public interface ChangeListener {
        void onChanged(IntPickerConfig config, int index, int value);
    }

    private int min;
    private int max;
    private int step;
    private int value;
    private String units;
    private float multiplier;
    private final ChangeListener changeListener;

    /**
     * Builds a picker that sends under a code and has no listeners.
     */
    public IntPickerConfig(String name, String label, int min, int max, int step, int current, String units,
                           float multiplier, String code) {
        this(name, label, min, max, step, current, units, multiplier, code, null, null);
    }

    /**
     * Builds a picker with no code, for settings handled through the listeners.
     */
    public IntPickerConfig(String name, String label, int min, int max, int step, int current, String units,
                           float multiplier, ChangeListener changeListener, MessageListener<IntPickerConfig> messageListener) {
        this(name, label, min, max, step, current, units, multiplier, null, changeListener, messageListener);
    }

    private IntPickerConfig(String name, String label, int min, int max, int step, int current, String units,
                            float multiplier, String code, ChangeListener changeListener,
                            MessageListener<IntPickerConfig> messageListener) {
        super(name, label, code, messageListener);
        this.min = min;
        this.max = max;
        this.step = step;
        this.value = current;
        this.units = units;
        this.multiplier = multiplier;
        this.changeListener = changeListener;
    }

    public int getCurrentValue() {
        return value;
    }

    public void setCurrentValue(int value) {
        this.value = value;
    }

    public void setMinValue(int min) {
        this.min = min;
    }

    public void setMaxValue(int max) {
        this.max = max;
    }

    public void setStepValue(int step) {
        this.step = step;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    protected String[] choices() {
        // One entry per step from min through max. With min 0, max 20 and step 5 there are
        // (20-0)/5+1 = 5 choices: 0, 5, 10, 15 and 20.
        String[] choices = new String[(max - min) / step + 1];
        for (int i = 0; i < choices.length; i++) {
            choices[i] = format(min + i * step);
        }
        return choices;
    }

    @Override
    protected int index() {
        // Integer division maps an off-step value to the step below it, so 12 in that range gives
        // position 2 (the 10). A value outside min..max gives -1, and the dialog then opens with
        // nothing checked.
        return value >= min && value <= max ? (value - min) / step : -1;
    }

    @Override
    protected String shown() {
        return format(value);
    }

    @Override
    protected void picked(int index) {
        value = min + index * step;
        // The padding width is the digit count of max, so with max 20 a pick of 5 is sent as "05".
        // The raw value is sent, not the multiplied one.
        send(BaseFragment.zeroPad(value, String.valueOf(max).length()));
        if (changeListener != null) changeListener.onChanged(this, index, value);
    }

    @Override
    protected void take(String value) {
        try {
            // The reply is not clamped or snapped to a step, so it may fall outside the choices.
            this.value = util.parseInt(value);
        } catch (NumberFormatException e) {
            // a reply without a number leaves the value as it was
        }
    }

    private String format(int value) {
        // Math.round on a float gives an int, so 3 with multiplier 500 becomes "1500", and 3 with
        // multiplier 0.5 becomes "2".
        String number = String.valueOf(Math.round(value * multiplier));
        return units.isEmpty() ? number : number + " " + units;
    }
}
