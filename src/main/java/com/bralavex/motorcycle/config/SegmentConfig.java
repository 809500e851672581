package com.bralavex.motorcycle.config;

import android.view.View;
import android.widget.RadioButton;

import com.bralavex.motorcycle.R;

/**
 * What the switch rows share: a label and two or three choices side by side, one of them
 * selected. A choice's code is what is sent and replied.
 */
abstract class SegmentConfig extends BaseConfig {

    private static final int[] BUTTONS = {R.id.config_choice1, R.id.config_choice2, R.id.config_choice3};

    private final String[] labels;
    private final String[] codes;
    protected int selected;

    SegmentConfig(String name, String label, String[] labels, String[] codes, int selected, String code,
                  MessageListener<?> messageListener) {
        super(name, label, code, R.layout.config_switch, messageListener);
        this.labels = labels;
        this.codes = codes;
        this.selected = selected;
    }

    /**
     * Tells the listener, if any, that the user has selected another choice.
     */
    protected void changed() {
    }

    @Override
    protected void bind(View view) {
        for (int i = 0; i < BUTTONS.length; i++) {
            RadioButton button = view.findViewById(BUTTONS[i]);
            if (i >= labels.length) {
                button.setVisibility(View.GONE);
                continue;
            }
            button.setText(labels[i]);
            final int choice = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enabled && choice != selected) {
                        selected = choice;
                        send(codes[choice]);
                        changed();
                    }
                    // also puts the check back where it belongs after a refused click
                    update();
                }
            });
        }
    }

    @Override
    protected void show(View view) {
        ((RadioButton) view.findViewById(BUTTONS[selected])).setChecked(true);
        // show the new check at once rather than through the buttons' animation
        view.jumpDrawablesToCurrentState();
    }

    @Override
    protected void take(String value) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(value)) selected = i;
        }
    }
}
