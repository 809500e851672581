package com.bralavex.motorcycle.config;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bralavex.motorcycle.R;

/**
 * A label and a text field. The text passes the screen's filter (and the maximum length, when
 * set) and is reported when the user ends the edit with the keyboard's done action.
 */
public class InputConfig extends BaseConfig {

    public interface ChangeListener {
        void onChanged(InputConfig config, String value);
    }

    protected String value;
    private final InputFilter filter;
    private final ChangeListener changeListener;
    private int maxLength;

    public InputConfig(String name, String label, String value, InputFilter filter, String code,
                       ChangeListener changeListener, MessageListener<? extends InputConfig> messageListener) {
        super(name, label, code, R.layout.config_input, messageListener);
        this.value = value;
        this.filter = filter;
        this.changeListener = changeListener;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    protected void bind(View view) {
        EditText edit = view.findViewById(R.id.config_edit);
        InputFilter length = new InputFilter.LengthFilter(maxLength);
        if (filter != null) {
            edit.setFilters(maxLength > 0 ? new InputFilter[]{filter, length} : new InputFilter[]{filter});
        } else if (maxLength > 0) {
            edit.setFilters(new InputFilter[]{length});
        }
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && enabled) {
                    edited(v.getText().toString());
                }
                // false lets the done action close the keyboard as usual
                return false;
            }
        });
    }

    @Override
    protected void show(View view) {
        EditText edit = view.findViewById(R.id.config_edit);
        // Setting equal text again would move the cursor of a field being edited.
        if (!edit.getText().toString().equals(value)) edit.setText(value);
    }

    @Override
    protected void take(String value) {
        this.value = value;
    }

    /**
     * The user has finished an edit: keep it, send it under the code and tell the listener.
     */
    protected void edited(String text) {
        value = text;
        send(text);
        if (changeListener != null) changeListener.onChanged(this, text);
    }
}
