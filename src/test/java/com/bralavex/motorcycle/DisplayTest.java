/*
 * Covers the display setup screen across models and gauge firmware revisions. It checks which rows
 * show, the RD reads for the show and hide switches, the set command a switch sends, the gear
 * preset prompt and the factory reset. The model sits in the modelNum preference and the revisions
 * in softRev00 and softRev01; after changing one, the test leaves the screen and opens it again so
 * it picks its rows anew. presetShowsPresettingThenSaved listens for views added to the content
 * root to catch the two transient messages.
 */
package com.bralavex.motorcycle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bralavex.motorcycle.gauge.Gauge;
import com.bralavex.motorcycle.gauge.Start;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DisplayTest extends AppTest {

    @Test
    public void sportsterPresetAndMessageSwitch() throws Exception {
        // start opens the app without connecting, so IV01 can be changed before the connect reads
        // the versions; revision 04 brings in the sportster rows.
        start("MLX-3004");
        gauge.set("IV01", "MLX456.04");
        tap(Gauge.NAME, "setup", "display");
        List<String> sent = sent();
        // The two switch reads are the last requests that opening the screen sends.
        assertEquals(Arrays.asList("RDSTP", "RDSBP"), sent.subList(sent.size() - 2, sent.size()));
        assertEquals(Arrays.asList("show", "hide"), checked());
        tap("hide");
        // The switch command is SDSTP followed by H for hide; the same letters, H and S, come back
        // in the read replies.
        assertEquals(Collections.singletonList("SDSTPH"), sent());
        tap("sportster 883");
        assertShows("Preset Gears?");
        presetShowsPresettingThenSaved("SG8");
    }

    @Test
    public void rowsFollowModelAndSubVersions() throws Exception {
        connect("MLX-3004");
        // the stand-in's revisions 06 and 03: 3 is under 4
        assertEquals("MLX456.03", pref("softRev01"));
        tap("setup", "display");
        assertFalse(texts().contains("sportster 1200"));
        assertFalse(texts().contains("tach performance"));

        pref("softRev01", "MLX456.04");
        tap("back", "display");
        assertTrue(texts().containsAll(Arrays.asList("Preset Gears", "sportster 1200", "sportster 883")));

        // Lowering revision 00 to 05 hides the sportster rows again, so both revisions have to be
        // recent enough.
        pref("softRev00", "MLX123.05");
        tap("back", "display");
        assertFalse(texts().contains("sportster 1200"));

        // MLX-2004 has neither the Gauge Setup row nor the tach performance rows, whatever the
        // revisions.
        pref("modelNum", "MLX-2004");
        tap("back", "display");
        assertFalse(texts().contains("Gauge Setup"));
        assertFalse(texts().contains("tach performance"));

        // 8604 gates on revision 01 alone
        pref("modelNum", "MLX-8604");
        pref("softRev01", "MLX456.08");
        tap("back", "display");
        assertTrue(texts().containsAll(Arrays.asList("tach performance", "Peripheral Gauges", "Gauge Setup")));
        assertFalse(texts().contains("Gears"));
        // Revision 09 adds the gear rows that 08 lacks.
        pref("softRev01", "MLX456.09");
        tap("back", "display");
        assertTrue(texts().containsAll(Arrays.asList("Gears", "preset")));

        pref("modelNum", "MLX-9999");
        tap("back");
        sent();
        tap("display");
        assertShows("No Model Found");
        // An unknown model must send no display reads at all, so any line starting with RD counts
        // as a failure.
        assertEquals(Collections.emptyList(), filter(sent(), "RD"));
    }

    @Test
    public void tachSwitchesReadAndSend() throws Exception {
        connect("MLX-8604");
        gauge.set("DSTP", "H");
        gauge.set("DSBP", "S");
        gauge.set("DTTP", "H");
        tap("setup", "display");
        List<String> sent = sent();
        assertEquals(Arrays.asList("RDSTP", "RDSBP", "RDTTP", "RDTBP"), sent.subList(sent.size() - 4, sent.size()));
        // The four switches come top down: DSTP H gives hide, DSBP S gives show, DTTP H gives
        // hide, and DTBP, left unset, also reads as hide.
        assertEquals(Arrays.asList("hide", "show", "hide", "hide"), checked());
        tap("show");
        assertEquals(Collections.singletonList("SDSTPS"), sent());
    }

    @Test
    public void trikeGearPresetAsksFirst() throws Exception {
        start("MLX-8604");
        gauge.set("IV01", "MLX456.09");
        tap(Gauge.NAME, "setup", "display", "preset");
        assertShows("Preset Gears?");
        tap("Cancel");
        // Cancel closes the prompt without sending any gear preset command.
        assertEquals(Collections.emptyList(), filter(sent(), "SG"));
        tap("preset");
        // The trike preset sends SGT, where sportster 883 sends SG8.
        presetShowsPresettingThenSaved("SGT");
    }

    @Test
    public void resetToDefaultReadsTheSwitchesAgain() throws Exception {
        connect("MLX-2004");
        tap("setup", "display", "hide");
        // After hide is tapped on the top switch, both switches read hide; the reset must bring
        // back show, hide.
        assertEquals(Arrays.asList("hide", "hide"), checked());
        sent();
        tap("reset to default");
        assertShows("Do you really want to reset?");
        tap("Ok");
        // The reset sends SDFRESET and then reads both switches again, which is how the buttons
        // return to the gauge's values.
        assertEquals(Arrays.asList("SDFRESET", "RDSTP", "RDSBP"), sent());
        assertEquals(Arrays.asList("show", "hide"), checked());
    }

    /** Confirms the prompt: "Presetting" shows as the command goes, then "Saved" on VGPOK. */
    private void presetShowsPresettingThenSaved(String command) throws Exception {
        // Final so the anonymous listener can add to it; it holds the messages in the order their
        // views appeared.
        final List<String> messages = new ArrayList<>();
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        // Records the text of the TextView that Start.find locates inside each
                        // view added to the content root.
                        messages.add(((TextView) Start.find(Collections.singletonList(child), TextView.class, null)).getText().toString());
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        tap("Ok");
        assertEquals(Collections.singletonList(command), filter(sent(), "SG"));
        assertEquals(Arrays.asList("Presetting", "Saved"), messages);
    }

    private String pref(String key) {
        // Mode 0 is private mode; a key that was never stored gives null.
        return activity.getPreferences(0).getString(key, null);
    }

    /** The checked choice of each switch, top down. */
    private List<String> checked() {
        List<String> checked = new ArrayList<>();
        // The walk starts at the screen's list view, so only the switches on the screen are
        // counted.
        collectChecked(activity.findViewById(R.id.list_view), checked);
        return checked;
    }

    private static void collectChecked(View view, List<String> checked) {
        // Depth-first over the children in order, so checked buttons come out in layout order; a
        // RadioButton that isn't checked adds nothing.
        if (view instanceof RadioButton && ((RadioButton) view).isChecked()) {
            checked.add(((RadioButton) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectChecked(group.getChildAt(i), checked);
        }
    }

    private static List<String> filter(List<String> lines, String prefix) {
        List<String> found = new ArrayList<>();
        // Keeps the matching lines in their sent order.
        for (String line : lines) if (line.startsWith(prefix)) found.add(line);
        return found;
    }
}
