package com.bralavex.motorcycle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavex.motorcycle.gauge.Start;
import com.sccomponents.widgets.ScArcGauge;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * Realtime gauges: the setup chain, the rows it adds, the live values and their conversions.
 */
public class RealtimeGaugesTest extends AppTest {

    @Test
    public void gaugesShowLiveValuesAndStopOnLeaving() throws Exception {
        connect("MLX-2004");
        sent();
        tap("realtime gauges");
        awaitShows("38 PSI");
        assertEquals(Arrays.asList("RWU", "RSU", "RWT", "ROT", "RBP", "R+?"), sent());
        assertEquals(Arrays.asList("SPEED", "0 MPH", "TACH", "900 RPM", "VOLTS", "13.8 V", "FUEL", "75 %",
                "OIL TEMP", "185 F", "OIL PSI", "32 PSI", "BOOST", "NO DATA", "COMPASS", "E",
                "FRONT AIR", "36 PSI", "REAR AIR", "38 PSI"), texts());
        // 13.8 V on a 9..17 V arc
        assertEquals(60f, arc("VOLTS"), 0.01f);

        tap("back");
        assertEquals("R-?", sent().get(0));
    }

    /** A model without fuel, oil temp off (VWT F), oil psi off (VOT F) and two of the VBP flags. */
    @Test
    public void rowsFollowModelAndReplies() throws Exception {
        connect("MLX-3000");
        gauge.set("WT", "F");
        gauge.set("OT", "F");
        gauge.set("BP", "-C--T");
        tap("realtime gauges");
        awaitShows("E");
        // two gauges a row; air temp keeps READING while VBVT is NONE
        assertEquals(Arrays.asList("SPEED", "0 MPH", "TACH", "900 RPM", "VOLTS", "13.8 V",
                "COMPASS", "E", "AIR TEMP", "READING"), texts());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
    }

    /** KPH when VSU is K, °C when VWU is C, the compass from the low three bits. */
    @Test
    public void valuesConvertToTheGaugesUnits() throws Exception {
        connect("MLX-2004");
        gauge.set("SU", "K");
        gauge.set("WU", "C");
        gauge.set("BP", "BCFRT");
        gauge.set("SV", "60");
        gauge.set("WV", "212");
        gauge.set("BVT", "95");
        gauge.set("BVC", "15");
        tap("realtime gauges");
        awaitShows("35 C");
        assertShows("97 KPH");
        assertShows("100 C");
        assertShows("NW");
        // 96.54 KPH on a 0..160 arc
        assertEquals(60.34f, arc("SPEED"), 0.01f);
    }

    /** The percentage the arc above that gauge name is filled to. */
    private float arc(String name) {
        TextView label = Start.find(Start.roots(activity), TextView.class, name);
        ViewGroup half = (ViewGroup) label.getParent();
        for (int i = 0; i < half.getChildCount(); i++) {
            View child = half.getChildAt(i);
            if (child instanceof ScArcGauge) return ReflectionHelpers.getField(child, "highValue");
        }
        throw new AssertionError("no arc for " + name);
    }
}
