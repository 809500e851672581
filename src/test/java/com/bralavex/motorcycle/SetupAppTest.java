package com.bralavex.motorcycle;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavex.motorcycle.gauge.Start;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the setup screens as a user does: opens them for a model and uses their rows by the texts
 * they show.
 */
public abstract class SetupAppTest extends AppTest {

    /** Connects a gauge of that model, opens setup, forgets the lines sent so far, then taps on. */
    protected void open(String model, String... taps) throws Exception {
        connect(model);
        tap("setup");
        sent();
        tap(taps);
    }

    /** The gauge turns into that model; home (which reads the model again), setup, then taps on. */
    protected void reopen(String model, String... taps) throws Exception {
        gauge.set("IM", model);
        tap("home", "setup");
        sent();
        tap(taps);
    }

    /** Runs what is due now on the app's thread, and no more. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row showing that text: its label, value or button. */
    protected View row(String text) {
        View view = Start.find(Start.roots(activity), View.class, text);
        assertNotNull("\"" + text + "\" not in " + texts(), view);
        return (View) view.getParent();
    }

    protected boolean enabled(String text) {
        return row(text).isEnabled();
    }

    /** The value a picker row shows. */
    protected String value(String label) {
        return ((TextView) row(label).findViewById(R.id.config_value)).getText().toString();
    }

    /** Taps the picker row showing text and returns the choices its list offers. */
    protected List<String> choices(String text) throws Exception {
        row(text).performClick();
        Start.settle();
        ListView list = ((AlertDialog) dialog()).getListView();
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) choices.add(list.getItemAtPosition(i).toString());
        return choices;
    }

    /** Picks choice in the row showing text: a switch's button, or else from the row's list. */
    protected void pick(String text, String choice) throws Exception {
        View button = Start.find(Collections.singletonList(row(text)), View.class, choice);
        if (button != null) {
            button.performClick();
        } else {
            int i = choices(text).indexOf(choice);
            assertTrue(choice + " not offered", i >= 0);
            ((AlertDialog) dialog()).getListView().performItemClick(null, i, i);
        }
        Start.settle();
    }
}
