/*
 * Tests the custom theme slots under setup, lighting and customize: storing a named theme, loading
 * it back into customize, deleting it, and filling the three slots. Each test connects as one
 * model, taps through the screens, then checks slot names on screen and the lines the app sent.
 */
package com.bralavex.motorcycle;

import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import static com.bralavex.motorcycle.CustomizeTest.pick;
import static com.bralavex.motorcycle.CustomizeTest.scroll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The user themes screen: three named slots of customize's colours, kept in the app.
 */
public class UserThemesTest extends AppTest {

    @Test
    public void userThemeIsStoredLoadedIntoCustomizeAndDeleted() throws Exception {
        connect("MLX-2004");
        tap("setup", "lighting", "customize", "store & load custom themes", "store");
        // Storing with no name typed is refused before any slot fills.
        assertShows("You must enter a name.");
        tap("type:gauge colours", "store");
        assertEquals("gauge colours", name(R.id.theme_name_1));

        tap("back");
        scroll(activity, R.id.list_view_bar_gauge, 3 * 40 + 10);
        // The result is dropped here; the next call's expected list holds only the lines from
        // load.
        sent();
        tap("store & load custom themes", "load");
        // On MLX-2004, load sends five lines; MLX-8604 sends three.
        assertEquals(Arrays.asList("DLB05", "DLW21", "DLG12", "DLL31", "DLM25"), sent());
        assertEquals("GREEN FLAG", pick(activity, R.id.list_view_bar_gauge));
        tap("back");
        // The loaded colours are not yet on the instrument, so leaving customize asks before
        // discarding them.
        assertShows("Unsaved color changes. Save to instrument?");

        tap("Cancel", "store & load custom themes", "delete");
        assertEquals("<empty>", name(R.id.theme_name_1));
        // A freed slot cannot be loaded.
        assertFalse(activity.findViewById(R.id.load_1).isEnabled());
    }

    /** Store takes the first free slot; a fourth is refused until one is deleted. */
    @Test
    public void threeSlotsFillInOrderAndAFreedOneIsReused() throws Exception {
        connect("MLX-2004");
        tap("setup", "lighting", "customize", "store & load custom themes");
        tap("type:one", "store", "type:two", "store", "type:three", "store", "type:four", "store");
        assertShows("You must delete an existing theme first.");
        assertEquals(Arrays.asList("one", "two", "three"),
                Arrays.asList(name(R.id.theme_name_1), name(R.id.theme_name_2), name(R.id.theme_name_3)));

        // Frees the middle slot, so the next store must land in slot 2, not after slot 3.
        activity.findViewById(R.id.delete_2).performClick();
        assertEquals("<empty>", name(R.id.theme_name_2));
        tap("store");
        assertEquals("four", name(R.id.theme_name_2));
    }

    /** MLX-8604 stores and loads the display colours only. */
    @Test
    public void userThemeOnMlx8604LoadsTheDisplayColours() throws Exception {
        connect("MLX-8604");
        tap("setup", "lighting", "customize", "store & load custom themes", "type:display", "store", "back");
        scroll(activity, R.id.list_view_no_bars_display_message, 40 + 5);
        sent();
        tap("store & load custom themes", "load");
        assertEquals(Arrays.asList("DLG12", "DLL31", "DLM25"), sent());
        assertEquals("STAGED", pick(activity, R.id.list_view_no_bars_display_message));
    }

    /**
     * A free slot shows "<empty>" as its name.
     */
    private String name(int slot) {
        return ((TextView) activity.findViewById(slot)).getText().toString();
    }
}
