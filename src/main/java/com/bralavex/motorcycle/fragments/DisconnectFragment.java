/*
 * Offers one action: a button asks for confirmation and, on OK, clears the saved gauge device and
 * then drops the current connection.
 */
package com.bralavex.motorcycle.fragments;

import android.content.DialogInterface;

import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.config.ButtonConfig;
import com.bralavex.motorcycle.config.TextConfig;
import com.bralavex.motorcycle.fragments.setup.SetupFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class DisconnectFragment extends SetupFragment {

    @Override
    public String getScreenTitle() {
        return "disconnect";
    }

    @Override
    protected ArrayList<BaseConfig> configItems() {
        // Rows appear in list order: the instruction text, an empty text row that acts as a
        // spacer, then the button.
        ArrayList<BaseConfig> list = new ArrayList<>(Arrays.asList(
                new TextConfig("instructions", "Disconnect from current device to select another MLX Gauge System from available devices?"),
                new TextConfig("blankLine", ""),
                new ButtonConfig("disconnect", "disconnect", new ButtonConfig.ClickListener() {
                    @Override
                    public void onClicked(ButtonConfig config) {
                        // Confirming clears the stored device before disconnecting, and the null
                        // cancel listener means cancelling runs no code from this screen.
                        showOkCancelPrompt("Do you really want to disconnect from MLX system?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Dakota.getInstance().clearSavedDevice();
                                Dakota.getInstance().disconnect();
                            }
                        }, null);
                    }
                })
        ));

        return list;
    }
}
