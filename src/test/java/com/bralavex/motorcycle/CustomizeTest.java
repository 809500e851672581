package com.bralavex.motorcycle;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavex.motorcycle.fragments.setup.lighting.LightingCustomFragment;
import com.bralavex.motorcycle.fragments.setup.lighting.LightingMainFragment;
import com.bralavex.motorcycle.gauge.Start;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The customize screens: a colour list per zone, whose middle row is the pick, and the save chain.
 * Rows are 40 px high here (40dp at the default density); a list shows five.
 */
public class CustomizeTest extends AppTest {

    @Test
    public void customizeOnABarsModelReadsPreviewsAndSavesInTurn() throws Exception {
        connect("MLX-2004");
        tap("setup", "lighting");
        sent();
        tap("customize");
        // the gauge holds 05 21 12 31 25: colours 4 20 11 30 24 of the lists (PROTOCOL_OFFSET 1)
        assertEquals(Arrays.asList("RLB", "RLW", "RLG", "RLL", "RLM"), sent());
        assertEquals("GREEN FLAG", pick(activity, R.id.list_view_bar_gauge));
        assertEquals("RED LIGHTED", pick(activity, R.id.list_view_bar_warn));
        assertEquals("NIGHTFALL", pick(activity, R.id.list_view_display_gauge));
        assertEquals("WARM WHITE", pick(activity, R.id.list_view_display_label));
        assertEquals("STAGED", pick(activity, R.id.list_view_display_message));
        assertPreview(R.id.barGauge, "#00ff78");

        scroll(activity, R.id.list_view_bar_gauge, 3 * 40 + 10);
        assertEquals("CLEAR VIEW", pick(activity, R.id.list_view_bar_gauge));
        assertPreview(R.id.barGauge, "#88ffff");
        assertEquals(Arrays.asList("DLB08"), sent());

        tap("apply changes to instrument(s)");
        assertEquals(Arrays.asList("SLB08", "SLW21", "SLG12", "SLL31", "SLM25"), sent());
        assertShows("Saved");
    }

    @Test
    public void customizeOnMlx8604HasOnlyTheDisplayZones() throws Exception {
        connect("MLX-8604");
        tap("setup", "lighting");
        sent();
        tap("customize");
        assertEquals(Arrays.asList("RLG", "RLL", "RLM"), sent());
        assertEquals("NIGHTFALL", pick(activity, R.id.list_view_no_bars_display_gauge));
        assertPreview(R.id.displayGauge, "#c0c0ff");

        scroll(activity, R.id.list_view_no_bars_display_gauge, -(2 * 40 - 5));
        assertEquals("QUENCHED", pick(activity, R.id.list_view_no_bars_display_gauge));
        tap("apply changes to instrument(s)");
        assertEquals(Arrays.asList("DLG10", "SLG10", "SLL31", "SLM25"), sent());
        assertShows("Saved");

        // saved: back leaves at once, and the gauge drops the preview
        tap("back");
        assertEquals(Arrays.asList("DLP99", "RLN", "RLS"), sent());
        assertTrue(top() instanceof LightingMainFragment);
    }

    /** A colour reply that names no colour of the list moves no pick, and the reads go on. */
    @Test
    public void aColourOutsideTheListMovesNoPick() throws Exception {
        connect("MLX-2004");
        gauge.set("LB", "34");
        tap("setup", "lighting");
        sent();
        tap("customize");
        assertEquals(Arrays.asList("RLB", "RLW", "RLG", "RLL", "RLM"), sent());
        assertEquals("RED LIGHTED", pick(activity, R.id.list_view_bar_warn));

        gauge.set("IM", "MLX-8604");
        gauge.set("LG", "xx");
        tap("back", "home", "setup", "lighting");
        sent();
        tap("customize");
        assertEquals(Arrays.asList("RLG", "RLL", "RLM"), sent());
        assertEquals("WARM WHITE", pick(activity, R.id.list_view_no_bars_display_label));
    }

    /** A scroll ends on the nearest whole row; a tap takes the row in the middle again. */
    @Test
    public void scrollSnapsToTheNearestRowAndATapTakesTheMiddle() throws Exception {
        connect("MLX-2004");
        tap("setup", "lighting", "customize");
        sent();
        scroll(activity, R.id.list_view_display_label, -(2 * 40 + 19));
        assertEquals("BARN FIND", pick(activity, R.id.list_view_display_label));
        scroll(activity, R.id.list_view_display_gauge, -(40 / 2 + 1));
        assertEquals("DENIM JACKET", pick(activity, R.id.list_view_display_gauge));
        assertEquals(Arrays.asList("DLL29", "DLG11"), sent());

        ListView list = activity.findViewById(R.id.list_view_display_message);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 100, 0));
        Start.settle();
        assertEquals(Arrays.asList("DLM25"), sent());
    }

    /** After a change back asks: Cancel stays, Yes saves in turn and then leaves, No leaves unsaved. */
    @Test
    public void backAfterChangesAsksToSave() throws Exception {
        connect("MLX-2004");
        tap("setup", "lighting", "customize");
        scroll(activity, R.id.list_view_bar_warn, 40 + 5);
        sent();
        tap("back");
        assertShows("Unsaved color changes. Save to instrument?");
        tap("Cancel");
        assertTrue(top() instanceof LightingCustomFragment);
        tap("back", "Yes");
        assertEquals(Arrays.asList("SLB05", "SLW22", "SLG12", "SLL31", "SLM25", "DLP99", "RLN", "RLS"), sent());
        assertTrue(top() instanceof LightingMainFragment);

        tap("customize");
        scroll(activity, R.id.list_view_bar_warn, 40 + 5);
        sent();
        tap("back", "No");
        assertEquals(Arrays.asList("DLP99", "RLN", "RLS"), sent());
        assertEquals("22", gauge.get("LW"));
    }

    /** The colour a user sees in the middle of a list, with the list's snap offset. */
    static String pick(MainActivity activity, int list) {
        ListView view = activity.findViewById(list);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView row = (TextView) view.getChildAt(i);
            if (row.getTop() - view.getScrollY() == 2 * row.getHeight()) return row.getText().toString();
        }
        return null;
    }

    /** A user's scroll by that many pixels, let go to come to rest. */
    static void scroll(MainActivity activity, int list, int px) throws Exception {
        ((ListView) activity.findViewById(list)).smoothScrollBy(px, 200);
        Start.settle();
    }

    private void assertPreview(int image, String colour) {
        assertEquals(new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) activity.findViewById(image)).getColorFilter());
    }
}
