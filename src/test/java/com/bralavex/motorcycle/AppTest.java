package com.bralavex.motorcycle;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.gauge.Gauge;
import com.bralavex.motorcycle.gauge.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Runs the app as a user does: the gauge stand-in paired, MainActivity started, taps by text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public abstract class AppTest {

    protected Gauge gauge;
    protected MainActivity activity;

    /**
     * Robolectric keeps the design library's snackbar queue from earlier tests, whose last
     * snackbar never times out: each test starts with a fresh one.
     */
    @Before
    public void freshSnackbarQueue() throws Exception {
        Field queue = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("snackbarManager");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    /** Pairs a gauge of that model and starts the app on the device list. */
    protected void start(String model) throws Exception {
        gauge = new Gauge(model);
        gauge.pair();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.settle();
    }

    /** Starts the app and picks the gauge from the device list, ending on the main menu. */
    protected void connect(String model) throws Exception {
        start(model);
        tap(Gauge.NAME);
    }

    /** Sets a stored preference as the app keeps it. */
    protected void pref(String key, String value) {
        MainActivity.instance.getPreferences(Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    protected void tap(String... texts) throws Exception {
        for (String text : texts) {
            Start.tap(activity, text);
            Start.settle();
        }
    }

    protected List<String> texts() {
        return Start.texts(activity);
    }

    protected void assertShows(String text) {
        assertTrue("\"" + text + "\" not in " + texts(), texts().contains(text));
    }

    /** Lets the app and the gauge run until the text shows, for a while at most. */
    protected void awaitShows(String text) throws Exception {
        for (int i = 0; i < 10 && !texts().contains(text); i++) Start.settle();
        assertShows(text);
    }

    /** The screen on top. */
    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The lines the app sent since the last call. */
    protected List<String> sent() {
        List<String> lines = gauge.received();
        List<String> news = new ArrayList<>(lines.subList(seen, lines.size()));
        seen = lines.size();
        return news;
    }

    private int seen;

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @After
    public void closeGauge() throws Exception {
        if (gauge != null) gauge.close();
        Dakota.getInstance().disconnect();
    }
}
