package com.bralavex.motorcycle.config;

import android.view.View;
import android.widget.LinearLayout;

import com.bralavex.motorcycle.R;

/**
 * A fuel tank drawn filled to one of the calibration levels.
 */
public class FuelTankConfig extends BaseConfig {

    public enum FuelLevel {
        OneThird, TwoThirds, Full
    }

    private final FuelLevel level;

    public FuelTankConfig(String name, FuelLevel level) {
        super(name, null, null, R.layout.config_fuel_tank, null);
        this.level = level;
    }

    @Override
    protected void show(View view) {
        // The tank's weightSum is 3, so the fill takes one, two or three thirds of it.
        View fill = view.findViewById(R.id.config_tank_fill);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fill.getLayoutParams();
        params.weight = level.ordinal() + 1;
        fill.setLayoutParams(params);
    }
}
