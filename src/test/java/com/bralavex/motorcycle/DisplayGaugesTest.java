/*
 * Exercises the screen for the six peripheral gauges. It checks the requests sent on opening, how
 * the replies decide each row's reading and the choices in a row's picker, and the set command a
 * pick sends. Replies are put on the gauge with gauge.set before the screen opens, and the third
 * test goes back and reopens the screen so it reads the changed replies.
 */
package com.bralavex.motorcycle;

import com.bralavex.motorcycle.fragments.setup.display.DisplayGaugesFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DisplayGaugesTest extends AppTest {

    @Test
    public void pickAReadingForAGauge() throws Exception {
        connect("MLX-8604");
        // Reading code 09 shows as head temp in the gauge 2 row.
        gauge.set("DG2", "09");
        tap("setup", "display", "Gauge Setup");
        assertTrue(top() instanceof DisplayGaugesFragment);
        assertEquals(Arrays.asList("Gauge Readings", "gauge 1", "oil temp", "gauge 2", "head temp", "gauge 3", "N/A",
                "gauge 4", "voltage", "gauge 5", "N/A", "gauge 6", "front psi"), texts());
        sent();
        tap("gauge 1", "fuel");
        // The set command carries the gauge number and then the two-digit reading code: gauge 1,
        // code 03, which is fuel, as DG3 03 shows in the next test.
        assertEquals(Collections.singletonList("SDG103"), sent());
        assertEquals("fuel", texts().get(2));
    }

    @Test
    public void connectedGaugesAndReadsFollowTheReplies() throws Exception {
        connect("MLX-8604");
        // This DP reply connects gauges 2, 3 and 5, so only their readings are requested and rows
        // 1, 4 and 6 show N/A.
        gauge.set("DP", "x-23-5-");
        gauge.set("DG3", "03");
        tap("setup", "display");
        sent();
        tap("Gauge Setup");
        // 8604 skips RWT and ROT; only the connected gauges are read
        assertEquals(Arrays.asList("RDP", "RBP", "RDG2", "RDG3", "RDG5"), sent());
        assertEquals(Arrays.asList("N/A", "oil psi", "fuel", "N/A", "rear psi", "N/A"), readings());
        // a gauge not connected opens no picker
        tap("gauge 1");
        assertEquals("Gauge Readings", texts().get(0));
    }

    @Test
    public void sensorRepliesDecideTheChoices() throws Exception {
        connect("MLX-8414");
        gauge.set("WT", "F");
        gauge.set("OT", "N");
        // With these three replies the picker offers oil psi and boost; the second set of replies
        // below swaps those for oil temp, the air and tyre pressure rows, air temp and compass.
        gauge.set("BP", "B----");
        tap("setup", "display");
        sent();
        tap("Gauge Setup");
        List<String> sent = sent();
        assertEquals(Arrays.asList("RDP", "RWT", "ROT", "RBP"), sent.subList(0, 4));
        assertEquals(Arrays.asList("voltage", "oil psi", "fuel", "head temp", "boost"), choices("gauge 1"));

        gauge.set("WT", "3");
        gauge.set("OT", "F");
        gauge.set("BP", "-C-RT");
        // Going back and tapping Gauge Setup again makes the screen send its reads afresh against
        // the changed replies.
        tap("back", "Gauge Setup");
        assertEquals(Arrays.asList("voltage", "oil temp", "fuel", "air psi", "rear psi", "front psi", "dual psi",
                "air temp", "head temp", "compass"), choices("gauge 1"));
    }

    /** The reading shown for each gauge, 1 to 6. */
    private List<String> readings() {
        List<String> texts = texts();
        String[] readings = new String[6];
        // Each reading is the text right after its label, so each of the labels gauge 1 to gauge 6
        // must appear once.
        for (int n = 1; n <= 6; n++) readings[n - 1] = texts.get(texts.indexOf("gauge " + n) + 1);
        return Arrays.asList(readings);
    }

    /** The choices the gauge's picker lists; closes it again. */
    private List<String> choices(String gauge) throws Exception {
        tap(gauge);
        List<String> texts = texts();
        // The dialog's texts come before the screen's, so the choices run from the second text up
        // to the screen's own Gauge Readings title.
        List<String> choices = texts.subList(1, texts.indexOf("Gauge Readings"));
        dialog().dismiss();
        return choices;
    }
}
