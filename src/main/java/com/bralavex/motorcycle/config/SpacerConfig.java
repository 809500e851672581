/*
 * Adds blank vertical space to the settings list, sized in density-independent pixels.
 */
package com.bralavex.motorcycle.config;

import android.view.View;

import com.bralavex.motorcycle.R;

/**
 * An empty row of a given height.
 */
public class SpacerConfig extends BaseConfig {

    private final int heightDp;

    public SpacerConfig(String name, int heightDp) {
        super(name, null, null, R.layout.config_spacer, null);
        this.heightDp = heightDp;
    }

    @Override
    protected void bind(View view) {
        // Converts dp to pixels and rounds: 8 dp at density 2.0 gives 16 px.
        view.setMinimumHeight(Math.round(heightDp * view.getResources().getDisplayMetrics().density));
    }
}
