/*
 * Hosts every screen as a fragment in one container and acts as Dakota's one listener. The main
 * menu is the root and is never on the back stack. Link events go to the top screen only when that
 * screen implements Dakota.Listener. Received lines are logged, split into a code and a value, and
 * passed to the top BaseFragment. When the link drops, the stack is cleared back to the menu and
 * the device picker is pushed. On a fresh start without a link, it shows the picker and tries the
 * saved device.
 */
package com.bralavex.motorcycle;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bralavex.motorcycle.comm.BluetoothClassicManager;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.fragments.BaseFragment;
import com.bralavex.motorcycle.fragments.MainMenuFragment;
import com.bralavex.motorcycle.fragments.SelectDeviceFragment;

import java.util.ArrayList;

/**
 * The app's one activity. It holds the screen stack, with the main menu at its root, and routes the
 * gauge link's callbacks to the screen on top.
 */
public class MainActivity extends AppCompatActivity implements Dakota.Listener {

    /**
     * Set in onCreate. Dakota reads its preferences through this field, so saved-device calls need
     * an activity that has been created.
     */
    public static MainActivity instance;

    /**
     * Lines sent and received since start, newest last, for openLog().
     */
    private final ArrayList<String> log = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the saved-device lookup below, which reaches preferences through this field.
        instance = this;
        setContentView(R.layout.activity_main);

        BluetoothClassicManager.create(this);
        Dakota.getInstance().setListener(this);

        // After recreation the fragment manager restores the stack itself; adding the menu again
        // would put a second copy in the container.
        if (savedInstanceState != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new MainMenuFragment(), "MainMenuFragment")
                .commit();
        if (!BluetoothClassicManager.getInstance().isConnected()) {
            push(new SelectDeviceFragment());
            // The commit runs later, so this makes the picker current now; otherwise showProgress
            // would reach the menu.
            getSupportFragmentManager().executePendingTransactions();

            BluetoothDevice saved = Dakota.getInstance().getSavedDevice();
            // Null when no address is kept or the kept address matches no paired device; the
            // picker then waits for the user.
            if (saved != null) {
                showProgress("Connecting to " + saved.getName());
                Dakota.getInstance().connect(this, saved);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The menu was added without a back stack entry, so a count of zero means only the menu is
        // left and back leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            pop();
        } else {
            super.onBackPressed();
        }
    }

    private BaseFragment topScreen() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return top instanceof BaseFragment ? (BaseFragment) top : null;
    }

    private Dakota.Listener topListener() {
        BaseFragment top = topScreen();
        return top instanceof Dakota.Listener ? (Dakota.Listener) top : null;
    }

    public void push(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getScreenId())
                .addToBackStack(fragment.getScreenId())
                .commit();
    }

    /**
     * Names are relative to the setup screens' package, as their callers give them
     * ("lighting.LightingThemeFragment").
     */
    public BaseFragment push(String name) {
        // For "lighting.LightingThemeFragment" this loads
        // com.bralavex.motorcycle.fragments.setup.lighting.LightingThemeFragment. The class must
        // extend BaseFragment or the cast fails.
        BaseFragment fragment = (BaseFragment) Fragment.instantiate(this, "com.bralavex.motorcycle.fragments.setup." + name);
        push(fragment);
        return fragment;
    }

    private void leaveTopScreen() {
        BaseFragment top = topScreen();
        // Runs before the pop, while the leaving screen is still on top and can be asked.
        if (top != null && top.sendDemoOffOnBack()) {
            Dakota.getInstance().sendMessage("DLP99");
        }
    }

    public void pop() {
        leaveTopScreen();
        getSupportFragmentManager().popBackStack();
    }

    public void popAll() {
        leaveTopScreen();
        // Only the top screen is asked about the send; the screens beneath it are dropped without
        // being asked.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showProgress(String caption) {
        BaseFragment top = topScreen();
        if (top != null) {
            top.showProgress(caption);
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public String appVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void openLog() {
        new AlertDialog.Builder(this)
                .setTitle("message log")
                .setMessage(TextUtils.join("\n", log))
                .setPositiveButton("Ok", null)
                .show();
    }

    @Override
    public void discovered(boolean inProgress) {
        Dakota.Listener top = topListener();
        if (top != null) top.discovered(inProgress);
    }

    @Override
    public void connected(boolean isConnected) {
        Dakota.Listener top = topListener();
        if (top != null) top.connected(isConnected);
        // A listener may have committed a change of screen; running it now makes conntected()
        // reach the screen that ends up on top.
        getSupportFragmentManager().executePendingTransactions();
        BaseFragment shown = topScreen();
        if (shown != null) shown.conntected();
    }

    @Override
    public void disconnected() {
        popAll();
        push(new SelectDeviceFragment());
    }

    @Override
    public void connectionError(String error) {
        Dakota.Listener top = topListener();
        if (top != null) top.connectionError(error);
    }

    @Override
    public void error(String error) {
        Dakota.Listener top = topListener();
        if (top != null) top.error(error);
    }

    @Override
    public void recvMessage(String message) {
        log.add("< " + message);
        // Most codes are three characters; these prefixes take one or two more. "VDT07123" splits
        // into code "VDT07" and value "123", and "VBH2x" into "VBH2" and "x".
        int length = 3;
        if (message.startsWith("VBH") || message.startsWith("VBW") || message.startsWith("VBV") || message.startsWith("VDG")) {
            length = 4;
        } else if (message.startsWith("VDS") || message.startsWith("VDT")) {
            length = 5;
        }
        // A line shorter than its code, such as "VD", becomes the whole code with an empty value.
        length = Math.min(length, message.length());
        BaseFragment top = topScreen();
        if (top != null) {
            top.messageReceived(message, message.substring(0, length), message.substring(length));
        }
    }

    @Override
    public void sentMessage(String message) {
        // Sent lines are only logged, not forwarded to any screen.
        log.add("> " + message);
    }
}
