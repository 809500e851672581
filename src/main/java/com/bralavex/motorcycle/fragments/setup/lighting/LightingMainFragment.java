/*
 * Builds the lighting setup menu as a list of config items: a theme button, a customize button, a
 * dimming switch, a three-way sunlight switch and a factory-reset button, with spacer labels
 * between groups. configItems() reads the stored model number, and the customize button uses it at
 * click time to choose between two screens. start() asks the gauge system for the current values
 * by sending "RLN", then "RLS" 50 ms later. The reset path sends three commands after the user
 * confirms and then calls start() again, so the menu shows the new values.
 */
package com.bralavex.motorcycle.fragments.setup.lighting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.config.ButtonConfig;
import com.bralavex.motorcycle.config.Switch3Config;
import com.bralavex.motorcycle.config.SwitchConfig;
import com.bralavex.motorcycle.config.TextConfig;
import com.bralavex.motorcycle.fragments.setup.SetupFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LightingMainFragment extends SetupFragment {
    private final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    // Items for config list
    private ButtonConfig themeButton;
    private ButtonConfig customizeButton;
    private SwitchConfig dimButton;
    private TextConfig sunlightLabel;
    private Switch3Config sunlightButton;
    private TextConfig blankLabel;
    private ButtonConfig resetButton;

    /**
     * Replaced in configItems() by the stored "modelNum", or "DEFAULT" when that key is absent, so
     * this initial string only matters before the list is built.
     */
    private String model = "MLX-XXXX";

    @Override
    public String getScreenTitle() {
        return "lighting setup";
    }

    @Override
    protected ArrayList<BaseConfig> configItems() {
        SharedPreferences preferences = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
        // The model is re-read each time the list is built, and the customize listener reads the
        // field when clicked, so it uses the most recently read value.
        model = preferences.getString("modelNum", "DEFAULT");
        // Theme
        themeButton = new ButtonConfig("themeButton", "theme",
                new ButtonConfig.ClickListener() {
                    @Override
                    public void onClicked(ButtonConfig config) {
                        push("lighting.LightingThemeFragment");
                    }
                }
        );

        // Customize
        customizeButton = new ButtonConfig("customizeButton", "customize",
                new ButtonConfig.ClickListener() {
            @Override
            public void onClicked(ButtonConfig config) {
                // Only these two model strings open the no-bars customize screen; any other value,
                // including "DEFAULT", opens the full one.
                if (model.equals("MLX-8604") || model.equals("MLX-8696")) {
                    push("lighting.LightingCustomNoBarsFragment");
                } else {
                    push("lighting.LightingCustomFragment");
                }

            }
        });

        // Dim
        dimButton = new SwitchConfig("dimButton", "dimming",
                     "Auto", "A", "off", "F", true, "LN");

        // Sunlight
        sunlightLabel = new TextConfig("sunlight", "Sunlight");

        // Three positions with one-letter values "I", "N" and "F", starting at Mid ("Normal"). The
        // code string "LS" shares its letters with the "RLS" read that start() sends, as "LN" does
        // with "RLN" for the dimming switch.
        sunlightButton = new Switch3Config("sunlightBtn", "",
                "Invert", "I", "Normal", "N", "Off", "F",
                Switch3Config.Value.Mid, "LS");

        // Nothing is sent unless the user confirms the OK/Cancel prompt; cancel passes null as its
        // listener.
        resetButton = new ButtonConfig("reset", "factory defaults",
                new ButtonConfig.ClickListener() {
                    @Override
                    public void onClicked(ButtonConfig config) {
                        showOkCancelPrompt("Do you really want to reset?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The three reset commands go out in this order 1000 ms after the
                                // user confirms, and start() then reads the values they set.
                                mainThreadHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Dakota.getInstance().sendMessage("SLP0");
                                        Dakota.getInstance().sendMessage("SLSI");
                                        Dakota.getInstance().sendMessage("SLNA");
                                        LightingMainFragment.this.start();
                                    }
                                }, 1000);
                            }
                        }, null);
                    }
                }
        );

        // One TextConfig instance is reused as the spacer, so it appears four times in the list
        // below.
        blankLabel = new TextConfig("blanklabel", "");

        // The list order sets the order of the items, with the spacer separating each group.
        ArrayList<BaseConfig> items = new ArrayList<>(Arrays.asList(
                themeButton,
                blankLabel,
                customizeButton,
                blankLabel,
                dimButton,
                blankLabel,
                sunlightLabel,
                sunlightButton,
                blankLabel,
                resetButton)
        );

        return items;
    }

    /**
     * Also called after a factory reset, so both reads run again and pick up the values the reset
     * set.
     */
    @Override
    protected void start() {
        // Read values from gauge system - RLN
        Dakota.getInstance().sendMessage("RLN");

        // "RLS" goes out 50 ms after "RLN" on mainThreadHandler rather than back-to-back with it.
        mainThreadHandler.postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              // Read values from gauge system - RLS
                                              Dakota.getInstance().sendMessage("RLS");
                                          }
                                      }, 50
        );
    }

    /**
     * Intentionally empty: nothing started in start() needs undoing, since both reads are one-shot
     * sends.
     */
    @Override
    protected void stop() {

    }

    @Override
    protected String helpText() {
        // Returned as HTML fragments using b, i and br tags, so text changes must keep the markup
        // balanced.
        return "<b>LIGHTING SETUP</b>" +
                "<br><br><b>Theme:</b>" +
                "<br>Enter to personalize color settings using a list of preset color themes. " +
                "Select <i>PRESET THEMES</i> or <i>SOLID COLORS</i>." +
                " Scroll through to view available themes. " +
                "Tap a theme to demonstrate on gauge system. " +
                "Press <i>APPLY CHANGES</i> to save colors to the gauge system " +
                "or press <i>BACK</i> to exit without applying." +
                "<br><br><b>Customize:</b>" +
                "<br>Enter to create a custom color scheme. " +
                "Adjust the various slides to demonstrate the customized system. " +
                "The custom color palette can be stored as a custom theme in the app " +
                "for future use or apply it to the system for current use only. " +
                "Press <i>APPLY CHANGES TO INSTRUMENT(S)</i> to save changes or press back to exit without saving. " +
                "Press <i>STORE & LOAD CUSTOM THEMES</i> to store as a custom theme. " +
                "There can be up to three custom user themes stored within the app. " +
                "If there are already three themes, delete one, then press <i>STORE</i> to store a new one." +
                "<br><br><b>Dimming:</b>" +
                "<br>Select whether backlighting will automatically turn on or off during the Day Time." +
                "<br><br><b>Sunlight:</b>" +
                "<br>The following settings temporarily adjust the display contrast for high brightness situations. " +
                "These settings will only take effect when the gauge's internal light sensor is exposed to conditions such as direct sunlight. " +
                "<br><br><i>INVERT:</i> The display will temporarily change the background to white with black text. " +
                "<br><i>NORMAL:</i> The display will temporarily " +
                "change background to black with white text. " +
                "<br><i>OFF:</i> No changes will occur." +
                "<br><br><b>Factory Settings</b>: " +
                "<br>Reset all system palette settings to default."
                ;
    }
}
