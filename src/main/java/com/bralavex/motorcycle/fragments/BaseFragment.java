/*
 * Holds the shared groundwork for the app's screens: a named colour palette, helpers for
 * navigation, dialogs and progress, and lifecycle hooks. Each palette name in the constants, the
 * choice arrays and both maps is the same spaced, upper-case string, so a name picked from an
 * array looks up its background and foreground hex in the maps. Navigation is delegated to the
 * static MainActivity.instance, which must be set before any push or pop call. onStart and onStop
 * call the start and stop hooks only after the framework's own handling, and the handler exists
 * only once onCreate has run.
 */
package com.bralavex.motorcycle.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.bralavex.motorcycle.MainActivity;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

public class BaseFragment extends Fragment {

    /**
     * Constant values contain spaces where the identifiers do not (LOGBOOK is "LOG BOOK"), and
     * these values, not the identifiers, are the keys used in both colour maps.
     */
    protected static final String MINTYFRESH = "MINTY FRESH";
    protected static final String CLEARVIEW = "CLEAR VIEW";
    protected static final String WARMWHITE = "WARM WHITE";
    protected static final String QUENCHED = "QUENCHED";
    protected static final String NIGHTFALL = "NIGHTFALL";
    protected static final String COOLANT = "COOLANT";
    protected static final String GRENADINE = "GRENADINE";
    protected static final String SHIFT = "SHIFT";
    protected static final String AMETHYST = "AMETHYST";
    protected static final String WHITE = "WHITE";
    protected static final String LOGBOOK = "LOG BOOK";
    protected static final String GRAPEFRUIT = "GRAPE FRUIT";
    protected static final String KRYPTONITE = "KRYPTONITE";
    protected static final String TRAFFICCONE = "TRAFFIC CONE";
    protected static final String BARNFIND = "BARN FIND";
    protected static final String FADEDRED = "FADED RED";
    protected static final String COOLWHITE = "COOL WHITE";
    protected static final String TROPHYGOLD = "TROPHY GOLD";
    protected static final String BRIGHT = "BRIGHT";
    protected static final String STAGED = "STAGED";
    protected static final String DENIMJACKET = "DENIM JACKET";
    protected static final String REDANODIZE = "RED ANODIZE";
    protected static final String SAGE = "SAGE";
    protected static final String REDLIGHTED = "RED LIGHTED";
    protected static final String GARNETPINK = "GARNET PINK";
    protected static final String CANDLELIGHT = "CANDLE LIGHT";
    protected static final String CANDYSTORE = "CANDY STORE";
    protected static final String SALMON = "SALMON";
    protected static final String TURQUOISE = "TURQUOISE";
    protected static final String GREENFLAG = "GREEN FLAG";
    protected static final String PINKSLIP = "PINK SLIP";
    protected static final String KEYLIME = "KEYLIME";
    protected static final String ROADTRIP = "ROAD TRIP";

    /**
     * These two values are the only foreground colours used in foregroundColors.
     */
    protected static final String WHITECOLOR = "#ffffff";
    protected static final String BLACKCOLOR = "#000000";



    /**
     * Maps a palette name to the hex colour painted behind it. It has one key per palette constant
     * plus one extra entry, and any unknown name returns null from get.
     */
    protected static final HashMap<String, String> backgroundColors = new HashMap<String, String>();

    static {
        backgroundColors.put("", "#000000");
        backgroundColors.put("KEYLIME", "#c0ff00");
        backgroundColors.put("KRYPTONITE", "#18ff18");
        backgroundColors.put("COOLANT", "#00e000");
        backgroundColors.put("SAGE", "#a0ffa0");
        backgroundColors.put("GREEN FLAG", "#00ff78");
        backgroundColors.put("MINTY FRESH", "#00ffd0");
        backgroundColors.put("TURQUOISE", "#00ffe0");
        backgroundColors.put("CLEAR VIEW", "#88ffff");
        backgroundColors.put("ROAD TRIP", "#00a0ff");
        backgroundColors.put("QUENCHED", "#005cff");
        backgroundColors.put("DENIM JACKET", "#0000ff");
        backgroundColors.put("NIGHTFALL", "#c0c0ff");
        backgroundColors.put("AMETHYST", "#787cff");

        backgroundColors.put("GARNET PINK", "#a000ff");
        backgroundColors.put("CANDY STORE", "#ff20ff");
        backgroundColors.put("PINK SLIP", "#ffa4ff");
        backgroundColors.put("SALMON", "#ffa0a0");
        backgroundColors.put("GRENADINE", "#ff8ca0");
        backgroundColors.put("FADED RED", "#ff5c58");
        backgroundColors.put("RED ANODIZE", "#ff0068");
        backgroundColors.put("RED LIGHTED", "#ff0000");

        backgroundColors.put("GRAPE FRUIT", "#ff3c00");
        backgroundColors.put("TROPHY GOLD", "#ff7800");
        backgroundColors.put("TRAFFIC CONE", "#ffa400");
        backgroundColors.put("STAGED", "#ffe400");
        backgroundColors.put("SHIFT", "#ffff00");
        backgroundColors.put("LOG BOOK", "#ffff78");
        backgroundColors.put("CANDLE LIGHT", "#f0dca8");
        backgroundColors.put("BARN FIND", "#f0cc78");
        backgroundColors.put("COOL WHITE", "#f0f0ff");
        backgroundColors.put("WARM WHITE", "#ffd0b0");
        backgroundColors.put("WHITE", "#ffffff");
        backgroundColors.put("BRIGHT", "#f3f3f3");
    }

    /**
     * Gives, for each palette name, the text colour drawn on top of its background. For example,
     * "QUENCHED" maps to white because its background is dark, while "SHIFT" maps to black.
     */
    protected static final HashMap<String, String> foregroundColors = new HashMap<String, String>();

    static {
        foregroundColors.put("", "#000000");
        foregroundColors.put("KEYLIME", "#000000");
        foregroundColors.put("KRYPTONITE", "#000000");
        foregroundColors.put("COOLANT", "#000000");
        foregroundColors.put("SAGE", "#000000");
        foregroundColors.put("GREEN FLAG", "#000000");
        foregroundColors.put("MINTY FRESH", "#000000");
        foregroundColors.put("TURQUOISE", "#000000");
        foregroundColors.put("CLEAR VIEW", "#000000");
        foregroundColors.put("ROAD TRIP", "#000000");
        foregroundColors.put("QUENCHED", "#ffffff");
        foregroundColors.put("DENIM JACKET", "#ffffff");
        foregroundColors.put("NIGHTFALL", "#000000");
        foregroundColors.put("AMETHYST", "#000000");

        foregroundColors.put("GARNET PINK", "#ffffff");
        foregroundColors.put("CANDY STORE", "#ffffff");
        foregroundColors.put("PINK SLIP", "#000000");
        foregroundColors.put("SALMON", "#000000");
        foregroundColors.put("GRENADINE", "#000000");
        foregroundColors.put("FADED RED", "#000000");
        foregroundColors.put("RED ANODIZE", "#ffffff");
        foregroundColors.put("RED LIGHTED", "#ffffff");

        foregroundColors.put("GRAPE FRUIT", "#ffffff");
        foregroundColors.put("TROPHY GOLD", "#000000");
        foregroundColors.put("TRAFFIC CONE", "#000000");
        foregroundColors.put("STAGED", "#000000");
        foregroundColors.put("SHIFT", "#000000");
        foregroundColors.put("LOG BOOK", "#000000");
        foregroundColors.put("CANDLE LIGHT", "#000000");
        foregroundColors.put("BARN FIND", "#000000");
        foregroundColors.put("COOL WHITE", "#000000");
        foregroundColors.put("WARM WHITE", "#000000");
        foregroundColors.put("WHITE", "#000000");
        foregroundColors.put("BRIGHT", "#000000");
    }

    /**
     * Index-based choice list: a stored position such as 9 gives QUENCHED, which then resolves to
     * "#005cff" through backgroundColors. The five arrays hold the same 33 names in the same
     * order, so a position means the same colour in any of them.
     */
    protected static final String barGaugeColors[] = {
            KEYLIME,
            KRYPTONITE, COOLANT, SAGE, GREENFLAG, MINTYFRESH, TURQUOISE, CLEARVIEW,
            ROADTRIP, QUENCHED, DENIMJACKET, NIGHTFALL, AMETHYST, GARNETPINK,
            CANDYSTORE, PINKSLIP, SALMON, GRENADINE, FADEDRED, REDANODIZE, REDLIGHTED,
            GRAPEFRUIT, TROPHYGOLD, TRAFFICCONE, STAGED, SHIFT, LOGBOOK,
            CANDLELIGHT, BARNFIND, COOLWHITE, WARMWHITE, WHITE, BRIGHT
    };

    protected static final String barWarnColors[] = {
            KEYLIME,
            KRYPTONITE, COOLANT, SAGE, GREENFLAG, MINTYFRESH, TURQUOISE, CLEARVIEW,
            ROADTRIP, QUENCHED, DENIMJACKET, NIGHTFALL, AMETHYST, GARNETPINK,
            CANDYSTORE, PINKSLIP, SALMON, GRENADINE, FADEDRED, REDANODIZE, REDLIGHTED,
            GRAPEFRUIT, TROPHYGOLD, TRAFFICCONE, STAGED, SHIFT, LOGBOOK,
            CANDLELIGHT, BARNFIND, COOLWHITE, WARMWHITE, WHITE, BRIGHT
    };

    protected static final String displayGaugeColors[] = {
            KEYLIME,
            KRYPTONITE, COOLANT, SAGE, GREENFLAG, MINTYFRESH, TURQUOISE, CLEARVIEW,
            ROADTRIP, QUENCHED, DENIMJACKET, NIGHTFALL, AMETHYST, GARNETPINK,
            CANDYSTORE, PINKSLIP, SALMON, GRENADINE, FADEDRED, REDANODIZE, REDLIGHTED,
            GRAPEFRUIT, TROPHYGOLD, TRAFFICCONE, STAGED, SHIFT, LOGBOOK,
            CANDLELIGHT, BARNFIND, COOLWHITE, WARMWHITE, WHITE, BRIGHT
    };

    protected static final String displayLabelColors[] = {
            KEYLIME,
            KRYPTONITE, COOLANT, SAGE, GREENFLAG, MINTYFRESH, TURQUOISE, CLEARVIEW,
            ROADTRIP, QUENCHED, DENIMJACKET, NIGHTFALL, AMETHYST, GARNETPINK,
            CANDYSTORE, PINKSLIP, SALMON, GRENADINE, FADEDRED, REDANODIZE, REDLIGHTED,
            GRAPEFRUIT, TROPHYGOLD, TRAFFICCONE, STAGED, SHIFT, LOGBOOK,
            CANDLELIGHT, BARNFIND, COOLWHITE, WARMWHITE, WHITE, BRIGHT
    };

    protected static final String displayMessageColors[] = {
            KEYLIME,
            KRYPTONITE, COOLANT, SAGE, GREENFLAG, MINTYFRESH, TURQUOISE, CLEARVIEW,
            ROADTRIP, QUENCHED, DENIMJACKET, NIGHTFALL, AMETHYST, GARNETPINK,
            CANDYSTORE, PINKSLIP, SALMON, GRENADINE, FADEDRED, REDANODIZE, REDLIGHTED,
            GRAPEFRUIT, TROPHYGOLD, TRAFFICCONE, STAGED, SHIFT, LOGBOOK,
            CANDLELIGHT, BARNFIND, COOLWHITE, WARMWHITE, WHITE, BRIGHT
    };

    /**
     * Null until onCreate runs. It is created there with no looper argument, so it binds to the
     * looper of the thread running onCreate, which is the main thread, and posted work runs there.
     */
    protected Handler mainThreadHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainThreadHandler = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();
        // start runs after super.onStart, so subclasses see a fragment that is already started.
        start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // stop runs after super.onStop has completed.
        stop();
    }

    /**
     * Hook for subclasses; it does nothing by default, so overriding it needs no super call.
     */
    protected void start() {
    }

    protected void stop() {
    }


    /**
     * Returns false by default; subclasses return true to change this behaviour on back
     * navigation.
     */
    public boolean sendDemoOffOnBack() {
        return false;
    }


    /**
     * Returns the runtime subclass's simple name, so a subclass named SettingsFragment reports
     * "SettingsFragment" with no override. An anonymous subclass would report an empty string.
     */
    public String getScreenId() {
        return getClass().getSimpleName();
    }

    /**
     * Placeholder title that subclasses are expected to override.
     */
    public String getScreenTitle() {
        return "NOT SET";
    }

    /**
     * Delegates to the activity's screen stack through the static instance, so a call made while
     * MainActivity.instance is null throws a NullPointerException.
     */
    protected void push(BaseFragment fragment) {
        MainActivity.instance.push(fragment);
    }

    /**
     * Takes a class name and returns whatever fragment the activity's push(String) creates, so the
     * caller can configure it.
     */
    protected BaseFragment push(String fragmentClass) {
        return MainActivity.instance.push(fragmentClass);
    }

    protected void pop() {
        MainActivity.instance.pop();
    }

    protected void popAll() {
        MainActivity.instance.popAll();
    }


    /**
     * Shows the message for Snackbar.LENGTH_LONG, anchored to the activity's root content view
     * rather than this fragment's view. It can therefore be called even when the fragment has no
     * view of its own.
     */
    protected void showMessage(String message) {
        Snackbar.make(MainActivity.instance.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction("Action", null)
                .show();
    }

    /**
     * Each null text argument leaves out that part: a null positiveButton gives no positive
     * button, and that button's listener is then ignored. A button with a null listener still
     * dismisses the dialog when tapped. The dialog is shown before it is returned, and getActivity
     * must be non-null, which means the fragment must be attached.
     */
    protected AlertDialog showPrompt(final String message, final String positiveButton, final String negativeButton, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (message != null) {
            builder.setMessage(message);
        }
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, positiveClickListener);
        }
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, negativeClickListener);
        }

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Fixed "Ok" and "Cancel" labels. Only the message is optional, and both buttons are always
     * present.
     */
    protected AlertDialog showOkCancelPrompt(final String message, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (message != null) {
            builder.setMessage(message);
        }
        builder.setPositiveButton("Ok", positiveClickListener);
        builder.setNegativeButton("Cancel", negativeClickListener);

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Same as showOkCancelPrompt, but with "Yes" and "No" labels.
     */
    protected AlertDialog showYesNoPrompt(final String message, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (message != null) {
            builder.setMessage(message);
        }
        builder.setPositiveButton("Yes", positiveClickListener);
        builder.setNegativeButton("No", negativeClickListener);

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    protected AlertDialog showYesNoCancelPrompt(final String message, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener, DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (message != null) {
            builder.setMessage(message);
        }
        builder.setPositiveButton("Yes", positiveClickListener);
        builder.setNegativeButton("No", negativeClickListener);
        // Cancel is the neutral button, giving three choices. Each listener receives its own
        // button constant, so one shared listener can tell them apart.
        builder.setNeutralButton("Cancel", cancelClickListener);

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Holds only the most recently created HUD. showProgress overwrites it without dismissing the
     * previous one, so each showProgress should be paired with a hideProgress before the next
     * call.
     */
    private KProgressHUD mProgressHUD;

    public void showProgress(String caption) {
        // Builds and shows a spinning indeterminate overlay with a half-dimmed background. Because
        // it is cancellable, the user can dismiss it with back, so hideProgress may find it
        // already gone.
        mProgressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(caption)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    public void hideProgress() {
        // Does nothing if showProgress was never called or the HUD was already dismissed, whether
        // by back or by an earlier call.
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();
        }
    }

    /**
     * Callback with an empty default body; subclasses override it to react to each message with
     * its code and value.
     */
    public void messageReceived(String message, String code, String value) {
    }

    /**
     * Empty default callback for connection events; the misspelt name must be matched exactly when
     * overriding.
     */
    public void conntected() {
    }


    /**
     * Builds a format such as "%03d" from width, so zeroPad(7, 3) gives "007". The sign counts
     * toward the width, so zeroPad(-5, 3) gives "-05", and values wider than width are not cut, so
     * zeroPad(1234, 2) gives "1234".
     */
    public static String zeroPad(int value, int width) {
        return String.format("%0" + width + "d", value);
    }

    public static String spacePad(String value, int width) {
        // Left-justifies value in a field of width characters by padding spaces on the right, so
        // spacePad("AB", 4) gives "AB  ". A longer value is returned uncut, and a null value is
        // formatted as "null".
        return String.format("%1$-" + width + "s", value);
    }
}
