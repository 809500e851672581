package com.bralavex.motorcycle.config;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.bralavex.motorcycle.R;

/**
 * What the picker rows share: a label and the chosen value beside it, and a dialog listing the
 * choices when the row is tapped while enabled. An override text, while set, is shown in place of
 * the chosen value; a new pick clears it.
 */
abstract class PickerConfig extends BaseConfig {

    private String overrideValue;

    PickerConfig(String name, String label, String code, MessageListener<?> messageListener) {
        super(name, label, code, R.layout.config_picker, messageListener);
    }

    public void setStringOverrideValue(String value) {
        overrideValue = value;
    }

    /**
     * The labels of the choices, in order.
     */
    protected abstract String[] choices();

    /**
     * The position of the current value among the choices, or -1 when it is none of them.
     */
    protected abstract int index();

    /**
     * The current value as shown.
     */
    protected abstract String shown();

    /**
     * Makes the choice at index the current value, sends it and tells the listener.
     */
    protected abstract void picked(int index);

    @Override
    protected void bind(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enabled) open();
            }
        });
    }

    @Override
    protected void show(View view) {
        ((TextView) view.findViewById(R.id.config_value)).setText(overrideValue != null ? overrideValue : shown());
    }

    private void open() {
        new AlertDialog.Builder(dialogContext())
                .setTitle(label)
                .setSingleChoiceItems(choices(), index(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        overrideValue = null;
                        picked(which);
                        update();
                    }
                })
                .show();
    }
}
