/*
 * Checks the lighting theme screen. Each preset or solid row previews on the gauge with a DL
 * request, and apply saves the choice with SL. Leaving with an unsaved choice prompts whether to
 * save it. Row images follow the model and the theme's colours. After Yes or No on the prompt, the
 * preview is cleared with DLP99 and the lighting values are read again with RLN and RLS.
 */
package com.bralavex.motorcycle;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavex.motorcycle.fragments.setup.lighting.LightingMainFragment;
import com.bralavex.motorcycle.fragments.setup.lighting.LightingThemeFragment;
import com.bralavex.motorcycle.gauge.Start;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The themes screen: preset and solid lists, previews, apply and the back prompt.
 */
public class ThemesTest extends AppTest {

    @Test
    public void themePreviewsAppliesAndSavesOnBack() throws Exception {
        connect("MLX-2004");
        tap("setup", "lighting");
        sent();
        tap("theme");
        // Opening the theme screen only checks the mode, with RHV.
        assertEquals(Arrays.asList("RHV"), sent());
        assertShows("current saved theme");
        // white hot: bars white and shift, display red lighted, grapefruit and white
        View row = row("white hot");
        assertEquals(View.VISIBLE, row.findViewById(R.id.barGauge).getVisibility());
        // Colour filters are compared by value against filter(), which builds one with the same
        // colour and SRC_ATOP mode.
        assertEquals(filter("#ffff00"), ((ImageView) row.findViewById(R.id.barWarn)).getColorFilter());
        assertEquals(filter("#ff3c00"), ((ImageView) row.findViewById(R.id.displayLabel)).getColorFilter());

        tap("white hot", "apply changes");
        assertShows("Saved");
        // the saved list starts over with nothing chosen
        assertEquals(Arrays.asList("DLP01", "SLP01", "DLA99"), sent());

        tap("solid colors", "coolant", "back");
        assertShows("Unsaved theme changes. Save to instrument?");
        tap("Yes");
        // Switching to solids sends DLP99 first, coolant previews as DLA03, and Yes saves it as
        // SLA03; the preview is then cleared before RLN and RLS.
        assertEquals(Arrays.asList("DLP99", "DLA03", "SLA03", "DLP99", "RLN", "RLS"), sent());
        assertTrue(top() instanceof LightingMainFragment);
    }

    /** Presets preview DLP<row-1>, solids DLA<row>; row 0 (the saved theme) sends 99 in both. */
    @Test
    public void previewCodesFollowTheRowOffsets() throws Exception {
        connect("MLX-2004");
        tap("setup", "lighting", "theme");
        sent();
        tap("factory", "fire & ice", "current saved theme");
        // factory is the first row after the saved theme, so it sends DLP00; fire & ice sends
        // DLP12 as row 13.
        assertEquals(Arrays.asList("DLP00", "DLP12", "DLP99"), sent());
        tap("solid colors", "key lime", "current saved theme");
        assertEquals(Arrays.asList("DLP99", "DLA01", "DLA99"), sent());
    }

    /** No leaves unsaved (the gauge told to drop the preview), Cancel stays, nothing chosen leaves at once. */
    @Test
    public void backPromptNoLeavesAndCancelStays() throws Exception {
        connect("MLX-2004");
        tap("setup", "lighting", "theme", "emerald", "back");
        sent();
        tap("Cancel");
        assertTrue(top() instanceof LightingThemeFragment);
        tap("back", "No");
        // No sends no SL save, only the preview reset and the two reads.
        assertEquals(Arrays.asList("DLP99", "RLN", "RLS"), sent());
        assertTrue(top() instanceof LightingMainFragment);

        tap("theme", "back");
        assertTrue(top() instanceof LightingMainFragment);
    }

    /** MLX-8604 has no bars: the bar images are hidden; "bright" is drawn inverted. */
    @Test
    public void rowsHideBarsOnMlx8604AndInvertBright() throws Exception {
        connect("MLX-8604");
        tap("setup", "lighting", "theme");
        View row = row("white hot");
        assertEquals(View.INVISIBLE, row.findViewById(R.id.barGauge).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.barWarn).getVisibility());

        tap("solid colors");
        ListView list = activity.findViewById(R.id.list_view);
        // A ListView only has views for the rows on screen, so scrolling to the end makes the last
        // solid rows, white and bright, findable.
        list.setSelection(list.getCount() - 1);
        Start.settle();
        assertEquals(R.drawable.cycle_display_gauge, image(row("white"), R.id.displayGauge));
        assertEquals(R.drawable.cycle_display_gauge_inverted, image(row("bright"), R.id.displayGauge));
    }

    private View row(String name) {
        return (View) Start.find(Start.roots(activity), TextView.class, name).getParent();
    }

    private static PorterDuffColorFilter filter(String colour) {
        return new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_ATOP);
    }

    private int image(View row, int id) {
        // Robolectric's shadow records which drawable resource the image was loaded from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
