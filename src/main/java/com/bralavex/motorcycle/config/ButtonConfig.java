/*
 * Shows one button whose text is the row's label, and reports its clicks to the listener.
 */
package com.bralavex.motorcycle.config;

import android.view.View;
import android.widget.Button;

import com.bralavex.motorcycle.R;

/**
 * A row holding one button; the listener hears of its clicks while the row is enabled.
 */
public class ButtonConfig extends BaseConfig {

    public interface ClickListener {
        void onClicked(ButtonConfig config);
    }

    private final ClickListener clickListener;

    public ButtonConfig(String name, String text, ClickListener clickListener) {
        // With no code, the row never sends and never takes a gauge reply; its text is kept as the
        // label.
        super(name, text, null, R.layout.config_button, null);
        this.clickListener = clickListener;
    }

    @Override
    protected void bind(View view) {
        view.findViewById(R.id.config_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on a disabled row are dropped here, even when the view still takes them.
                if (enabled && clickListener != null) clickListener.onClicked(ButtonConfig.this);
            }
        });
    }

    @Override
    protected void show(View view) {
        ((Button) view.findViewById(R.id.config_button)).setText(label);
    }
}
