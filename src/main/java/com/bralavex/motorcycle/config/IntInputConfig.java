package com.bralavex.motorcycle.config;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.bralavex.motorcycle.R;
import com.bralavex.motorcycle.util;

/**
 * A text field holding a whole number, reported as an int when the edit is done.
 */
public class IntInputConfig extends InputConfig {

    public interface ChangeListener {
        void onChanged(IntInputConfig config, int value);
    }

    private final ChangeListener changeListener;

    public IntInputConfig(String name, String label, int value, InputFilter filter, String code,
                          ChangeListener changeListener, MessageListener<IntInputConfig> messageListener) {
        super(name, label, String.valueOf(value), filter, code, null, messageListener);
        this.changeListener = changeListener;
    }

    public void setValue(int value) {
        this.value = String.valueOf(value);
    }

    @Override
    protected void bind(View view) {
        super.bind(view);
        ((EditText) view.findViewById(R.id.config_edit)).setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected void take(String value) {
        try {
            setValue(util.parseInt(value));
        } catch (NumberFormatException e) {
            // a reply without a number leaves the value as it was
        }
    }

    @Override
    protected void edited(String text) {
        int number;
        try {
            number = util.parseInt(text);
        } catch (NumberFormatException e) {
            // an empty field is no number: show the kept value again
            update();
            return;
        }
        setValue(number);
        send(value);
        if (changeListener != null) changeListener.onChanged(this, number);
    }
}
