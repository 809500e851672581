/*
 * Walks the user through fuel gauge calibration one level per screen: a third, two thirds, then
 * full. Each screen builds its instructions from tankSize and fuelLevel and shows a tank widget at
 * that level. Its button sends a level-specific message through the Dakota singleton, then either
 * pushes a new screen for the next level, carrying tankSize forward, or pops back once Full is
 * reached. setPercentage must be called before the items are built, because configItems switches
 * on fuelLevel.
 */
package com.bralavex.motorcycle.fragments.setup.gauges;

import android.content.Context;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.config.ButtonConfig;
import com.bralavex.motorcycle.config.FuelTankConfig;
import com.bralavex.motorcycle.config.TextConfig;
import com.bralavex.motorcycle.fragments.setup.SetupFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuelAdjustFragment extends SetupFragment {
    private final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    private FuelTankConfig tank;
    private FuelTankConfig.FuelLevel fuelLevel;
    private float tankSize;
	/**
	 * Placeholder only; configItems overwrites it from preferences each time the items are built.
	 */
	private String model = "MLX-XXXX";

    @Override
    public String getScreenTitle() {
        return "fuel adjust";
    }

    @Override
    protected void start() {}

    @Override
    protected void stop() {}

    @Override
    protected ArrayList<BaseConfig> configItems() {
		// Falls back to "DEFAULT" when no model number is stored, which takes the single-pop path
		// at Full.
		this.model = MainActivity.instance.getPreferences(Context.MODE_PRIVATE).getString("modelNum", "DEFAULT");
        String instruction1 = null;
        String instruction2 = null;
        String buttonText = null;

        // The level decides the button label and both instructions; if setPercentage was never
        // called, switching on the null fuelLevel throws NullPointerException.
        switch(fuelLevel) {
            case OneThird:
                buttonText = "continue";
                // For example, with tankSize 4.0 both instructions print 4/3 as "1.3".
                instruction1 = String.format("add fuel until there is %.1f gallons of fuel total in the tank.", tankSize * (1.0 / 3.0));
                instruction2 = String.format("with %.1f gallons of fuel in the tank, press 'continue'.", tankSize * (1.0 / 3.0));
                break;

            case TwoThirds:
                buttonText = "continue";
                instruction1 = String.format("add fuel until there is %.1f gallons of fuel total in the tank.", tankSize * (2.0 / 3.0));
                instruction2 = String.format("with %.1f gallons of fuel in the tank, press 'continue'.", tankSize * (2.0 / 3.0));
                break;

            // The Full step gives no amount, so tankSize is not used here.
            case Full:
                buttonText = "done";
                instruction1 = "please fill the remainder of the fuel tank. press done once tank is full.";
                instruction2 = "with the tank completely full, press 'done'.";
                break;
        }

        // Replaced on every build, so the widget always matches the current fuelLevel.
        tank = new FuelTankConfig("tank", fuelLevel);

        return new ArrayList<>
                (Arrays.asList
                        (new BaseConfig[]{

                                new TextConfig("instruction1", instruction1),

                                tank,

                                new TextConfig("instruction2", instruction2),

                                new ButtonConfig("continue", buttonText, new ButtonConfig.ClickListener() {
                                    @Override
                                    public void onClicked(ButtonConfig config) {
                                        switch(fuelLevel)
                                        {
                                            case OneThird:
                                                //send to fc
                                                Dakota.getInstance().sendMessage("SFC3");
                                                break;

                                            case TwoThirds:
                                                //send to fc
                                                Dakota.getInstance().sendMessage("SFC6");
                                                break;

                                            case Full:
                                                //send to fc
                                                Dakota.getInstance().sendMessage("SFC9");
                                                break;
                                        }

                                        // The calibration message has already been sent by this
                                        // point, so navigation happens only after the level is
                                        // reported.
                                        if(fuelLevel == FuelTankConfig.FuelLevel.Full)
                                        {
												// Any other model number, including the "DEFAULT"
												// fallback, pops only this screen.
												if (model.equals("MLX-8604") || model.equals("MLX-8414") || model.equals("MLX-8696")) {
														//pop this screen and the 2 below it
														pop();
														pop();
														pop();
														
												}
												else {
														pop();
												}
                                        }
                                        else
                                        {
                                            // Each step is a fresh fragment, and tankSize is
                                            // copied so the next screen computes its amount from
                                            // the same tank size.
                                            FuelAdjustFragment frag = new FuelAdjustFragment();
                                            frag.setTankSize(tankSize);
                                            // OneThird leads to TwoThirds and TwoThirds leads to
                                            // Full; Full never reaches this branch.
                                            frag.setPercentage(fuelLevel == FuelTankConfig.FuelLevel.OneThird ? FuelTankConfig.FuelLevel.TwoThirds : FuelTankConfig.FuelLevel.Full);

                                            push(frag);
                                        }
                                    }
                                })

                        }));
    }

    @Override
    protected String helpText() {
        // This screen supplies no help text.
        return null;
    }

    public void setPercentage(FuelTankConfig.FuelLevel value) { fuelLevel = value; }
    public FuelTankConfig.FuelLevel getPercentage() { return fuelLevel; }

    /**
     * Taken as gallons by the instructions; if it is left at the default 0, the first two steps
     * show "0.0".
     */
    public void setTankSize(float value) { this.tankSize = value; }
    public float getTankSize() { return tankSize; }
}
