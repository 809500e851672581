/*
 * Covers the fuel setup screen through SetupAppTest's open, reopen, pick and enabled helpers. It
 * checks the reads sent on opening, the rows that a fuel input choice enables, the range learn
 * reset, and the calibration of a custom sender. Both the calibration steps and the SFC commands
 * they send depend on the model, and on MLX-8604 they also depend on the tank size picked.
 */
package com.bralavex.motorcycle;

import com.bralavex.motorcycle.fragments.setup.gauges.FuelAdjustStartFragment;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FuelTest extends SetupAppTest {

    @Test
    public void fuelSetupPicksACustomInputAndResetsTheRange() throws Exception {
        open("MLX-2004", "gauges");
        sent();
        tap("Fuel Setup");
        // MLX-2004 reads the warn light as well (RFW); on MLX-8604, which has no warn light row,
        // the reads are RFT and RFR alone, as the end of the calibration test shows.
        assertEquals(Arrays.asList("RFT", "RFW", "RFR"), sent());
        assertEquals("HD 08-UP", value("fuel input"));
        // Tank size and start stay disabled until Custom is picked, because only a custom sender
        // is calibrated here.
        assertFalse(enabled("tank size (gal)"));
        assertFalse(enabled("start"));
        pick("fuel input", "Custom");
        assertTrue(enabled("tank size (gal)"));
        assertTrue(enabled("start"));
        assertShows("To calibrate a Custom sender, start with an empty fuel tank.");
        pick("Warn Light", "off");
        tap("range learn reset");
        assertShows("Do you really want to reset?");
        tap("Ok");
        // The sends follow the order of the actions: SFT2 for Custom, SFWF for warn light off,
        // SFRR for the reset.
        assertEquals(Arrays.asList("SFT2", "SFWF", "SFRR"), sent());
    }

    @Test
    public void calibrationStepsThroughThirdsOfTheTank() throws Exception {
        open("MLX-8604", "gauges", "Fuel Setup");
        pick("fuel input", "Custom");
        pick("tank size (gal)", "4.0 gal");
        sent();
        tap("start");
        // A 4.0 gallon tank is filled in thirds: 4.0 / 3 = 1.33 shows as 1.3, and the second step,
        // 2 × 4.0 / 3 = 2.67, shows as 2.7.
        assertShows("add fuel until there is 1.3 gallons of fuel total in the tank.");
        tap("continue");
        assertShows("add fuel until there is 2.7 gallons of fuel total in the tank.");
        assertShows("with 2.7 gallons of fuel in the tank, press 'continue'.");
        tap("continue");
        assertShows("please fill the remainder of the fuel tank. press done once tank is full.");
        tap("done");
        // The calibration points go out as 0, 3, 6 and 9, one per tap from empty to full; back on
        // the start screen, the fuel settings are read again.
        assertEquals(Arrays.asList("SFC0", "SFC3", "SFC6", "SFC9", "RFT", "RFR"), sent());
        assertTrue(top() instanceof FuelAdjustStartFragment);
        // The tank size picked before the calibration is still shown afterwards.
        assertEquals("4.0 gal", value("tank size (gal)"));
    }

    @Test
    public void otherModelsCalibrateAFullTankAlone() throws Exception {
        open("MLX-2004", "gauges", "Fuel Setup");
        pick("fuel input", "Custom");
        sent();
        tap("start");
        assertShows("with the tank completely full, press 'done'.");
        tap("done");
        // With no thirds, only the empty point and the full point are sent, SFC0 and SFC9.
        assertEquals(Arrays.asList("SFC0", "SFC9", "RFT", "RFW", "RFR"), sent());
        assertTrue(top() instanceof FuelAdjustStartFragment);
    }

    /** Each model's picker has its own codes; the stand-in keeps the last one set. */
    @Test
    public void theFuelInputPickerFollowsTheModel() throws Exception {
        open("MLX-8414", "gauges", "Fuel Setup");
        assertEquals("HD 08-UP", value("fuel input"));
        sent();
        pick("fuel input", "Custom");
        // reopen keeps the fuel input stored on the gauge, so each model's screen opens showing
        // the choice made on the previous model.
        assertEquals(Arrays.asList("SFT2"), sent());
        assertTrue(enabled("start"));
        reopen("MLX-2011", "gauges", "Fuel Setup");
        assertEquals("Custom", value("fuel input"));
        sent();
        pick("fuel input", "HD 2018");
        assertEquals(Arrays.asList("SFT3"), sent());
        // HD 2018 is not a custom sender, so start is disabled again.
        assertFalse(enabled("start"));
        reopen("MLX-3004", "gauges", "Fuel Setup");
        assertEquals("Custom", value("fuel input"));
        sent();
        pick("fuel input", "Sportster");
        assertEquals(Arrays.asList("SFT0"), sent());
        reopen("MLX-3012", "gauges", "Fuel Setup");
        assertEquals("Sportster", value("fuel input"));
        pick("fuel input", "Custom");
        assertTrue(enabled("start"));
    }

    /** The reset row sits lower where there is a warn light row. */
    @Test
    public void rangeToEmptyEnablesRangeLearnReset() throws Exception {
        for (String model : new String[]{"MLX-2004", "MLX-8604"}) {
            // gauge is null until the first open, so the first model is opened and the second is
            // reopened.
            if (gauge == null) open(model, "gauges", "Fuel Setup"); else reopen(model, "gauges", "Fuel Setup");
            assertTrue(enabled("range learn reset"));
            sent();
            pick("Range to Empty", "off");
            assertFalse(enabled("range learn reset"));
            pick("Range to Empty", "on");
            assertTrue(enabled("range learn reset"));
            // Off sends SFRF and on sends SFRN; the reset row is enabled only while the feature is
            // on.
            assertEquals(Arrays.asList("SFRF", "SFRN"), sent());
        }
        // After the loop the MLX-8604 screen is showing, and it has no Warn Light row.
        assertFalse(texts().contains("Warn Light"));
    }
}
