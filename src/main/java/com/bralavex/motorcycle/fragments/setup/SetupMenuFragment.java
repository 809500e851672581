/*
 * Setup menu listing the setup screens. On start it checks the system's mode by sending RHV and
 * shows a progress message until the VHV reply arrives. Every other message sends RHV again, so
 * the request repeats until VHV comes back. A VHV value of R shows a read-only prompt whose OK
 * pops this menu.
 */
package com.bralavex.motorcycle.fragments.setup;

import android.content.DialogInterface;

import com.bralavex.motorcycle.R;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.fragments.MenuFragment;
import com.bralavex.motorcycle.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupMenuFragment extends MenuFragment {

    private final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * Set inside menuItems(), so it is null until that method has run; messageReceived uses it on
     * every VHV.
     */
    private MenuItem lightingMenu;

    @Override
    public String getScreenTitle() {
        return "setup menu";
    }

    @Override
    protected void start() {

        // On an emulator no mode check runs and no progress is shown.
        if (!util.isEmulator()) {
            logger.debug("start {}", getScreenTitle());

            int leftArrow = 0x2B05;            // leftwards black arrow
            String textIcon = new String(Character.toChars(leftArrow));
            showProgress("Checking Mode Click" + textIcon + "to Cancel");
            // RHV is sent 200 ms later on the main thread, after the progress message is up.
            mainThreadHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Dakota.getInstance().sendMessage("RHV");
                }
            }, 200);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected MenuItem[] menuItems() {
        // Screens are named by strings such as setup.PresetODOFragment; the lighting entry is also
        // kept in lightingMenu.
        return new MenuItem[]{
                new MenuItem("bluetooth", MenuItemType.Menu, "setup.BluetoothFragment", 0),
                new MenuItem("speed/tach", MenuItemType.Screen, "setup.speedtach.SpeedTachMainFragment", 0),
                new MenuItem("gauges", MenuItemType.Screen, "setup.gauges.GaugesMainFragment", 0),
                lightingMenu = new MenuItem("lighting", MenuItemType.Screen, "setup.lighting.LightingMainFragment", 0),
                new MenuItem("mbm", MenuItemType.Screen, "setup.mbm.MBMMainFragment", 0),
                new MenuItem("display", MenuItemType.Screen, "setup.display.DisplayMainFragment", 0),
                new MenuItem("preset odo", MenuItemType.Screen, "setup.PresetODOFragment", 0)
        };
    }

    @Override
    protected String menuTitle() {
        return "Setup";
    }

    @Override
    protected int menuIconResourceId() {
        return R.drawable.setup_white_icon;
    }

    @Override
    public void messageReceived(String message, final String code, final String value) {

        logger.debug("messageReceived {} {}", message, getScreenTitle());

        // Only the VHV branch goes through the main-thread handler, since it touches the progress
        // and dialogs; the other branches send RHV from the calling thread.
        if (code.equals("VHV")) {
            mainThreadHandler.post(new Runnable() {

                @Override
                public void run() {

                    hideProgress();

                    if (value.equals("R")) {
                        showPrompt("READ ONLY MODE: TO MODIFY SETTINGS, ENTER SYSTEM SETUP BEFORE ACCESSING SETUP THROUGH THE APP.", "OK", null, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pop();
                            }
                        }, null);
                    }
                    // Sets the lighting entry's target back to the same class name it was built
                    // with.
                    lightingMenu.className = "setup.lighting.LightingMainFragment";
                }
            });
        } else if (message.contains("ERROR")) {
            Dakota.getInstance().sendMessage("RHV");
        } else {
            Dakota.getInstance().sendMessage("RHV");
        }
    }
}
