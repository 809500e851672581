/*
 * Exercises setup rows on the speed/tach and gauges screens. It checks how a row shows a gauge
 * reply, what it sends when changed, and how a disabled row greys out and ignores taps. On a row
 * built by hand, it checks the order of a reply's value update and the listener call.
 */
package com.bralavex.motorcycle;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.config.StringPickerConfig;
import com.bralavex.motorcycle.gauge.Start;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The setup rows' rules, on the speed/tach and gauges screens where they show.
 */
public class RowsTest extends AppTest {

    /** The row whose label is that text. */
    private View row(String label) {
        // A row is the parent of its label's TextView, and its value sits in that row under
        // config_value.
        return (View) Start.find(Start.roots(activity), TextView.class, label).getParent();
    }

    private String value(String label) {
        return ((TextView) row(label).findViewById(R.id.config_value)).getText().toString();
    }

    @Test
    public void rowsShowTheirReplyScaledAndSendUnderTheirCode() throws Exception {
        connect("MLX-2000");
        gauge.set("SU", "K");
        tap("setup", "speed/tach");
        // the VSU reply checks the switch, and its listener turns the service interval to km
        assertTrue(Start.find(Start.roots(activity), RadioButton.class, "km/h").isChecked());
        assertEquals("4023 km", value("service"));
        assertEquals("5500 RPM", value("High Warn"));
        assertEquals("2", value("cylinder"));
        // Clears the reads made on opening, so only the three changes below are checked.
        sent();

        tap("mph");
        assertEquals("2500 miles", value("service"));
        tap("2", "9");
        assertEquals("9", value("cylinder"));
        tap("5V Low");
        // Each change goes out as S plus the row's code plus the chosen value's code, in tap
        // order.
        assertEquals(Arrays.asList("SSUM", "STC09", "STTL"), sent());

        tap("back", "gauges");
        assertEquals("11.0 v", value("low warning"));
    }

    @Test
    public void aDisabledRowIsGreyAndTakesNoTapUntilEnabled() throws Exception {
        connect("MLX-2004");
        gauge.set("SR", "0");
        tap("setup", "speed/tach");
        assertEquals("off", value("service"));
        assertFalse(row("service").isEnabled());
        // A disabled row is drawn at 0.4 alpha; the click below must not open the interval list,
        // which is detected by its 7500 miles choice.
        assertEquals(0.4f, row("service").getAlpha(), 0.01f);
        row("service").performClick();
        Start.settle();
        assertFalse(texts().contains("7500 miles"));

        tap("on");
        assertEquals("500 miles", value("service"));
        assertTrue(row("service").isEnabled());
        row("service").performClick();
        Start.settle();
        assertTrue(texts().contains("7500 miles"));
    }

    @Test
    public void aRowTakesItsReplyBeforeItsListenersHearAndSendsBeforeItsChangeListener() throws Exception {
        connect("MLX-2004");
        final List<String> heard = new ArrayList<>();
        // A one-element array lets the reply listener's lambda read the row view, which is
        // assigned only after the row is created.
        final View[] view = new View[1];
        StringPickerConfig row = new StringPickerConfig("availability", "availability", new String[]{"S", "N"},
                new String[]{"setup only", "always on"}, 0, "HT",
                (config, index, value) -> Dakota.getInstance().sendMessage("RHT"),
                (config, code, value, message) -> {
                    config.update();
                    heard.add(code + " " + ((TextView) view[0].findViewById(R.id.config_value)).getText());
                });
        view[0] = row.inflate(new FrameLayout(activity));
        row.bindView(view[0]);
        row.setHandler(new Handler(Looper.getMainLooper()));
        row.setContext(activity);

        // processMessagae takes the whole reply, its code and its value; N maps to "always on"
        // through the parallel code and label arrays.
        row.processMessagae("VHTN", "VHT", "N");
        row.processMessagae("VSUM", "VSU", "M");
        // The row already shows "always on" when the listener runs, so it updates before
        // notifying; the VSU message leaves the shown value as it was.
        assertEquals(Arrays.asList("VHT always on", "VSU always on"), heard);

        sent();
        view[0].performClick();
        Start.settle();
        tap("setup only");
        assertEquals(Arrays.asList("SHTS", "RHT"), sent());
    }
}
