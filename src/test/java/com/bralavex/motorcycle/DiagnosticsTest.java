package com.bralavex.motorcycle;

import android.os.Looper;

import com.bralavex.motorcycle.gauge.Start;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Diagnostics: the rows per stored model, the polled requests and the reply formats.
 */
public class DiagnosticsTest extends AppTest {

    @Test
    public void diagnosticsShowTheGaugesInputs() throws Exception {
        connect("MLX-2004");
        sent();
        tap("diagnostics");
        awaitShows("01:MLX456.03");
        for (int i = 0; i < 10 && !gauge.received().contains("RIV09"); i++) Start.settle();
        assertEquals(Arrays.asList("RHV", "RIM", "RSC", "RTC", "RTT", "RWT", "RWO", "ROT", "ROO", "RFO",
                "RIV00", "RIV01", "RIV02", "RIV03", "RIV04", "RIV05", "RIV06", "RIV07", "RIV08", "RIV09"),
                sent().subList(0, 20));
        assertEquals(Arrays.asList("diagnostics", "bluetooth status", "Setup", "Gauge Model", "MLX-2004",
                "speed", "75% BUS", "tach", "2 hi", "oil temp input", "1250 OHM", "oil Psi input", "3.5 V",
                "fuel input", "120", "versions", "00:MLX123.06", "01:MLX456.03"), texts());
    }

    /**
     * MLX-8604: its own rows and raw inputs; a second after a pass the status requests go out
     * again without the version requests, refreshing the fuel row. An ERROR reply starts the
     * requests again from the first.
     */
    @Test
    public void model8604PollsItsInputsEverySecond() throws Exception {
        connect("MLX-8604");
        sent();
        Start.tap(activity, "diagnostics");
        // the app's clock stands still: the first pass runs, the next waits for its second
        for (int i = 0; i < 250 && !gauge.received().contains("RIV09"); i++) run();
        for (int i = 0; i < 10; i++) run();
        assertEquals(Arrays.asList("RHV", "RIM", "RWO", "ROO", "RFO",
                "RIV00", "RIV01", "RIV02", "RIV03", "RIV04", "RIV05", "RIV06", "RIV07", "RIV08", "RIV09"), sent());

        gauge.set("FO", "99");
        for (int i = 0; i < 10 && Collections.frequency(gauge.received(), "RFO") < 3; i++) Start.settle();
        assertEquals(Arrays.asList("RHV", "RIM", "RWO", "ROO", "RFO", "RHV", "RIM", "RWO", "ROO", "RFO"),
                sent().subList(0, 10));
        assertEquals(Arrays.asList("diagnostics", "bluetooth status", "Setup", "Gauge Model", "MLX-8604",
                "oil temp input", "1250", "oil Psi input", "35", "fuel input", "99",
                "versions", "00:MLX123.06", "01:MLX456.03"), texts());

        for (int i = 0; i < 10; i++) run();
        sent();
        activity.recvMessage("ERROR");
        for (int i = 0; i < 5; i++) run();
        assertEquals("RHV", sent().get(0));
    }

    /** The other reply forms, first pass then the next cycle. */
    @Test
    public void repliesShowInTheirFormats() throws Exception {
        connect("MLX-2004");
        gauge.set("HV", "R");
        gauge.set("SC", "120");
        gauge.set("TC", "0");
        gauge.set("WT", "F");
        gauge.set("OT", "F");
        tap("diagnostics");
        awaitShows("01:MLX456.03");
        assertEquals(Arrays.asList("Read Only", "120 PPM", "BUS", "OFF", "OFF"),
                Arrays.asList(value("bluetooth status"), value("speed"), value("tach"),
                        value("oil temp input"), value("oil Psi input")));

        gauge.set("HV", "");
        gauge.set("TC", "16");
        gauge.set("TT", "L");
        gauge.set("WT", "3");
        gauge.set("WO", "OPEN");
        awaitShows("N/A");
        awaitShows("16 lo");
        awaitShows("OPEN");
    }

    /** The text right after that row label. */
    private String value(String label) {
        List<String> texts = texts();
        return texts.get(texts.indexOf(label) + 1);
    }

    /** Runs the app's posted work without moving its clock. */
    private void run() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
