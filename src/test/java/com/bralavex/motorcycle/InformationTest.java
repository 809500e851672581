/*
 * Checks the information screen's rows, the app version, the build time, the device and the
 * Android release, and that its link rows open a view intent. openLink finds a row by its label,
 * clicks the first URLSpan in the row's config_value text, and returns the intent Robolectric
 * recorded as started.
 */
package com.bralavex.motorcycle;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.bralavex.motorcycle.gauge.Start;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the information screen, its details and its links.
 */
public class InformationTest extends AppTest {

    /** Taps the link in the row with that label, as LinkMovementMethod does, and returns what it started. */
    private Intent openLink(String label) {
        View row = (View) Start.find(Start.roots(activity), TextView.class, label).getParent();
        TextView value = row.findViewById(R.id.config_value);
        Spanned text = (Spanned) value.getText();
        // Only the first link in the value is clicked.
        text.getSpans(0, text.length(), URLSpan.class)[0].onClick(value);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void informationShowsTheDetailsAndOpensTheLinks() throws Exception {
        connect("MLX-2004");
        tap("information");
        assertShows("1.0");
        // The build time is shown as Date.toString gives it, in the default time zone.
        assertShows(new Date(1558452780805L).toString());
        assertShows(Build.PRODUCT + " " + Build.MODEL);
        assertShows(Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");

        Intent manual = openLink("mlx owner's manual");
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        // The manual link is built from the stored model name followed by .pdf.
        assertEquals("http://www.gauges.example/pdf/MLX-2004.pdf", manual.getDataString());
        assertEquals("http://www.gauges.example/policycycle/", openLink("privacy statement").getDataString());

        // with no model stored the manual link is the site's root
        tap("back");
        // commit writes the removal at once, before the screen is opened again and reads the
        // preference.
        activity.getPreferences(Context.MODE_PRIVATE).edit().remove("modelNum").commit();
        tap("information");
        assertEquals("http://www.gauges.example", openLink("mlx owner's manual").getDataString());
    }
}
