/*
 * Builds the gauges setup screen for the motorcycle model number stored in the app preferences,
 * choosing which rows, help text and read requests apply to that model. Each config item carries a
 * short device code: start() sends the model's read requests (R plus the code) one every 60 ms
 * through Dakota, and replies (V plus the code) reach the items' listeners. Those listeners update
 * shared flags (enable states, Fahrenheit value, unit choice) and refresh the screen. isEnabled()
 * then maps fixed row positions, which must match the list order built in configItems(), to those
 * flags.
 */
package com.bralavex.motorcycle.fragments.setup.gauges;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.comm.Dakota;
import com.bralavex.motorcycle.config.BaseConfig;
import com.bralavex.motorcycle.config.ButtonConfig;
import com.bralavex.motorcycle.config.FloatPickerConfig;
import com.bralavex.motorcycle.config.IntPickerConfig;
import com.bralavex.motorcycle.config.StringPickerConfig;
import com.bralavex.motorcycle.config.SwitchConfig;
import com.bralavex.motorcycle.config.TextConfig;
import com.bralavex.motorcycle.fragments.BaseFragment;
import com.bralavex.motorcycle.fragments.setup.SetupFragment;
import com.bralavex.motorcycle.util;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GaugesMainFragment extends SetupFragment {

	private final Logger			logger	= LoggerFactory.getLogger(getClass().getSimpleName());

	/**
	 * Replaced by the preference value in configItems(); until then it matches no model, so
	 * isEnabled() leaves every row enabled.
	 */
	private String					model	= "MLX-XXXX";

	/**
	 * Read requests for the current model, sent in list order by start(); stays null for an
	 * unknown model, and start() then sends nothing.
	 */
	private ArrayList<String>		populateRequests;

	/**
	 * Position of the next request in populateRequests; reset to 0 by every start().
	 */
	private int						populateReqIndex 		= 0;
	// The runnable that sends the next read request; stop() cancels it.
	private Runnable				populateNext;
	private TextConfig				noModelFound;
	private TextConfig				blankLine;
	private TextConfig				voltLabel;
	private FloatPickerConfig		voltLowWarn;
	private TextConfig				oilTempLabel;
	private StringPickerConfig		oilTempSensorSelect;
	private SwitchConfig			oilTempOnOffSw;
	private IntPickerConfig			oilTempHighWarn;
	private TextConfig				tempLabel;
	private SwitchConfig			tempUnits;
	private TextConfig				oilPressureLabel;
	private SwitchConfig			oilPressureOnOffSw;
	private StringPickerConfig		oilPressureSelect;
	private IntPickerConfig			oilPressureLowWarn;
	private TextConfig				fuelLabel;
	private ButtonConfig			fuelSetupBtn;

	/**
	 * Set only for models whose list contains oilTempHighWarn, so a unit reply rebuilds that
	 * picker only where it is shown.
	 */
	private boolean					oilTempHighWarnIncluded = false;
	private boolean 				oilTempHighWarnEnabled = true;
	private boolean 				oilPsiLowWarnEnabled = true;
	/**
	 * Last oil temperature high warning in Fahrenheit, whether sent or received, so
	 * updateTempUnits() can convert it afresh whenever the unit changes.
	 */
	private int						currentValue = 150;
	private boolean 				celcius;

	/**
	 * Model-specific help body chosen in configItems() and appended to the title by helpText().
	 */
	private String					helpStr_Items;
	private final String			helpStr_noModelfound	= "No Model Found.";
	private final String			helpStr_GaugesTitle		= "<b>GAUGES SETUP</b><br>";
	private final String			helpStr_VoltLbl			= "<br><b><u>Volt</u></b><br><br>";
	private final String			helpStr_LowWarn			= "<b>Low Warning:</b><br>Selectable warning set point for low voltage.<br>";
	private final String			helpStr_TempLbl			= "<br><b><u>Temperature</u></b><br><br>";
	private final String			helpStr_OilTempLbl		= "<br><b><u>Oil Temp</u></b><br><br>";
	private final String			helpStr_OilTempSensor	= "<b>Sensor:</b><br>Select a sensor from list or select <i>OFF</i> to disable Oil Temp.<br>";
	private final String			helpStr_OilTempOnOff	= "<b>Oil Temp:</b><br>Select <i>ON</i> or <i>OFF</i> to enable or disable Oil Temp.<br>";
	private final String			helpStr_OilTempUnits	= "<b>Unit:</b><br>Select unit to be displayed on the gauge display.<br>";
	private final String			helpStr_OilTempHighWarn	= "<b>High Warning:</b><br>Selectable warning set point for high temperature.<br>";
	private final String			helpStr_OilPressureLbl	= "<br><b><u>Oil Pressure</u></b><br><br>";
	private final String			helpStr_OilPsiSw		= "<b>Oil PSI</b>:<br>Select <i>ON</i> or <i>OFF</i> to enable or disable Oil PSI.<br>";
	private final String			helpStr_OilPsiSelect	= "<b>Oil PSI</b>:<br>Select <i>HD 60</i>, <i>DD 75</i>, or <i>OFF</i> to disable or select Oil PSI sensor.<br>";
	private final String			helpStr_OilPsiLowWarn	= "<b>Low Warning:</b><br>Selectable warning set point for low pressure.<br>";
	private final String			helpStr_FuelLbl			= "<br><b><u>Fuel</u></b><br><br>";
	private final String			helpStr_FuelSetupBtn	= "<b>Fuel Setup</b> Press to enter Fuel Setup.";

	@Override
	public String getScreenTitle() {
		return "gauges setup";
	}

	@Override
	protected ArrayList<BaseConfig> configItems() {
		// A missing preference yields "DEFAULT", which matches no model and falls to the no-model
		// branch; isEnabled() reads this same field, so configItems() must run before it.
		model = MainActivity.instance.getPreferences(android.content.Context.MODE_PRIVATE).getString("modelNum", "DEFAULT");
		noModelFound = new TextConfig("noModel", "No Model Found");
		blankLine = new TextConfig("blankLine", "");
		voltLabel = new TextConfig("voltlabel", "volt");
		// The last argument is the device code: start() reads it as "RVW" and listeners elsewhere
		// match replies as "V" plus the code.
		voltLowWarn = new FloatPickerConfig("voltwarn", "low warning", 90.0f, 121.0f, 1.f, 100.0f, "v", 0.1f, "VW");
		oilTempLabel = new TextConfig("oilTempLabel", "Oil Temp");
		oilTempSensorSelect = new StringPickerConfig("oilTempSensorSelect", "Sensor", new String[] {"3","4","F"},
				new String[] {"sen-1043","sen-1044","OFF"},
				0, "WT", null, new BaseConfig.MessageListener<StringPickerConfig>(){
			
			@Override
			public void onMessage(StringPickerConfig config, String code, String value, String message) {
				// The device answers "VWT" to the "RWT" request; any sensor value except "F" (OFF)
				// leaves the high warning row enabled.
				if (code.equals("VWT")) {
					oilTempHighWarnEnabled = !value.equals("F");
					reload();
				}
			}});
		oilTempOnOffSw = new SwitchConfig("oilTempOnOffSw", "oil Temp", "on", "N", "off", "F",
				true, "WT", null, new BaseConfig.MessageListener<SwitchConfig>() {

				@Override
				public void onMessage(SwitchConfig config, String code, String value, String message) {
					if (code.equals("VWT")) {
						oilTempHighWarnEnabled = value.equals("N");
						reload();
					}
				}
			});
		// The picker starts on the Fahrenheit scale (225 to 375 in steps of 5); updateTempUnits()
		// swaps the range when Celsius is reported.
		oilTempHighWarn = new IntPickerConfig("oilTemp", "high warning", 225, 375, 5, 225, "F", 1.f, new IntPickerConfig.ChangeListener() {
			@Override
			public void onChanged(IntPickerConfig config, int index, int value) {
				// The device is always sent Fahrenheit: with Celsius shown, picking 110 becomes
				// toF(110) = 230 and is sent as "SWW230".
				if (celcius) {
					value = toF(value);
				}
				currentValue = value;
	            Dakota.getInstance().sendMessage("SWW" + BaseFragment.zeroPad(value, 3));
			}
		}, new BaseConfig.MessageListener<IntPickerConfig>() {

			@Override
			public void onMessage(IntPickerConfig config, String code, String value, String message) {
				if (code.equals("VWW")) {
					// The reply value is Fahrenheit; it is stored before conversion so a later
					// unit change can redo the display from the stored value.
					int val = util.parseInt(value);
					currentValue = val;
					// A reply such as "VWW230" shows 110 when Celsius is active.
					if (celcius) {
						val = toC(val);
					}
					config.setCurrentValue(val);
					config.update();
				}
			}
		});
		tempLabel = new TextConfig("tempLabel", "Temperature");
		tempUnits = new SwitchConfig("oilTempUnit", "unit", "f", "F", "c", "C", false, "WU", new SwitchConfig.ChangeListener() {
			@Override
			public void onChanged(SwitchConfig config, boolean on) {
				// The "on" side of this switch is "f", so turning it off selects Celsius; this
				// only flips the flag, and the picker range is rebuilt when a "VWU" reply arrives.
				celcius = !on;
			}
		}, new BaseConfig.MessageListener<SwitchConfig>() {
			@Override
			public void onMessage(SwitchConfig config, String code, String value, String message) {
				// Because currentValue keeps Fahrenheit, the unit reply can arrive after the "VWW"
				// reply (as in the request order "RWW", "RWU") and still show the right number.
				if (code.equals("VWU")) {
					celcius = value.equals("C");
					if (oilTempHighWarnIncluded) {
						updateTempUnits();
					}
				}
			}
		});
		oilPressureLabel = new TextConfig("oilLabel", "oil Pressure");
		oilPressureOnOffSw = new SwitchConfig("oilPressureOnOffSw", "oil psi", "on", "N", "off", "F",
				true, "OT", null, new BaseConfig.MessageListener<SwitchConfig>() {

				@Override
				public void onMessage(SwitchConfig config, String code, String value, String message) {
					// Shares code "OT" with oilPressureSelect; here "N" enables the low pressure
					// warning row.
					if (code.equals("VOT")) {
						oilPsiLowWarnEnabled = value.equals("N");
						reload();
					}
				}
			});

		oilPressureSelect = new StringPickerConfig("oilPressureSelect","oil psi", new String[] {"H","D","F"}, 
				new String[] {"HD 60", "DD 75", "Off"}, 0, "OT", null, new BaseConfig.MessageListener<StringPickerConfig>() {
			
			@Override
			public void onMessage(StringPickerConfig config, String code, String value, String message) {
				if (code.equals("VOT")) {
					// "F" is the Off choice; "H" and "D" both keep the low warning row enabled.
					if (value.equals("F")) {
						oilPsiLowWarnEnabled = false;
					} else {
						oilPsiLowWarnEnabled = true;
					}
					reload();
				}
			}
		});
		// Code "OW" is read by the "ROW" request in the models that show oil pressure.
		oilPressureLowWarn = new IntPickerConfig("oilPressureLowWarn", "low warning", 0, 30, 1, 5, "PSI", 1.f, "OW");
		fuelLabel = new TextConfig("fuellabel", "Fuel");
		fuelSetupBtn = new ButtonConfig("FuelInput", "Fuel Setup", new ButtonConfig.ClickListener() {
			
			@Override
			public void onClicked(ButtonConfig config) {
				push("gauges.FuelAdjustStartFragment");
			}
		});
		
		// Each branch picks the read requests, help text and rows for one model. Row positions
		// here are hard-coded in isEnabled(), so reordering, adding or removing a row means
		// updating that method too.
		ArrayList<BaseConfig> list;
		if (model.equals("MLX-3000")) {
			populateRequests = new ArrayList<String>(Arrays.asList(new String[] {"RVW", "RWU"}));
			helpStr_Items = helpStr_VoltLbl + helpStr_LowWarn  + helpStr_TempLbl + helpStr_OilTempUnits;
			list = new ArrayList<BaseConfig>(Arrays.asList(new BaseConfig[] {voltLabel, voltLowWarn, blankLine, tempLabel, tempUnits}));
		} else if(model.equals("MLX-3004") || model.equals("MLX-3012")) {
			populateRequests = new ArrayList<String>(Arrays.asList(new String[] {"RVW", "RWU"}));
			helpStr_Items = helpStr_VoltLbl + helpStr_LowWarn  + helpStr_TempLbl + helpStr_OilTempUnits + helpStr_FuelLbl + helpStr_FuelSetupBtn;
			list = new ArrayList<BaseConfig>(Arrays.asList(new BaseConfig[] {voltLabel, voltLowWarn, blankLine, tempLabel,
					tempUnits, blankLine, fuelLabel, fuelSetupBtn}));
		} else if(model.equals("MLX-2000")) {
			populateRequests = new ArrayList<String>(Arrays.asList(new String[] {"RVW", "RWT", "RWW", "RWU", "ROT", "ROW"}));
			helpStr_Items = helpStr_VoltLbl + helpStr_LowWarn  + helpStr_OilTempLbl + helpStr_OilTempSensor + helpStr_OilTempHighWarn
					+ helpStr_OilTempUnits + helpStr_OilPressureLbl + helpStr_OilPsiSw + helpStr_OilPsiLowWarn;
			oilTempHighWarnIncluded = true;
			list = new ArrayList<BaseConfig>(Arrays.asList(new BaseConfig[] {voltLabel, voltLowWarn, blankLine, oilTempLabel,
					oilTempSensorSelect, oilTempHighWarn, tempUnits, blankLine, oilPressureLabel, oilPressureOnOffSw,
					oilPressureLowWarn}));
		} else if(model.equals("MLX-2004") || model.equals("MLX-2011")) {
			populateRequests = new ArrayList<String>(Arrays.asList(new String[] {"RVW", "RWT", "RWW", "RWU", "ROT", "ROW"}));
			helpStr_Items = helpStr_VoltLbl + helpStr_LowWarn  + helpStr_OilTempLbl + helpStr_OilTempSensor + helpStr_OilTempHighWarn
					+ helpStr_OilTempUnits + helpStr_OilPressureLbl + helpStr_OilPsiSw + helpStr_OilPsiLowWarn + helpStr_FuelLbl
					+ helpStr_FuelSetupBtn;
			oilTempHighWarnIncluded = true;
			list = new ArrayList<BaseConfig>(Arrays.asList(new BaseConfig[] {voltLabel, voltLowWarn, oilTempLabel, 
					oilTempSensorSelect, oilTempHighWarn, tempUnits, oilPressureLabel, oilPressureOnOffSw,
					oilPressureLowWarn, blankLine, fuelSetupBtn}));
		} else if(model.equals("MLX-8414")) {
			// No oil pressure rows for this model, so "ROT" and "ROW" are not requested.
			populateRequests = new ArrayList<String>(Arrays.asList(new String[] {"RVW", "RWT", "RWW", "RWU"}));
			helpStr_Items = helpStr_VoltLbl + helpStr_LowWarn + helpStr_OilTempLbl + helpStr_OilTempOnOff + helpStr_OilTempHighWarn
					+ helpStr_OilTempUnits + helpStr_FuelLbl + helpStr_FuelSetupBtn;
			oilTempHighWarnIncluded = true;
			list = new ArrayList<BaseConfig>(Arrays.asList(new BaseConfig[] {voltLabel, voltLowWarn, blankLine, oilTempLabel,
					oilTempOnOffSw, oilTempHighWarn, tempUnits, blankLine, fuelLabel, fuelSetupBtn}));
		} else if(model.equals("MLX-8604")) {
			populateRequests = new ArrayList<String>(Arrays.asList(new String[] {"RVW", "RWT", "RWW", "RWU", "ROT", "ROW"}));
			helpStr_Items = helpStr_VoltLbl + helpStr_LowWarn + helpStr_OilTempLbl + helpStr_OilTempOnOff + helpStr_OilTempHighWarn
					+ helpStr_OilTempUnits + helpStr_OilPressureLbl + helpStr_OilPsiSelect + helpStr_OilPsiLowWarn + helpStr_FuelLbl
					+ helpStr_FuelSetupBtn;
			oilTempHighWarnIncluded = true;
			list = new ArrayList<BaseConfig>(Arrays.asList(new BaseConfig[] {voltLabel, voltLowWarn, blankLine, oilTempLabel,
					oilTempOnOffSw, oilTempHighWarn, tempUnits, blankLine, oilPressureLabel, oilPressureSelect,
					oilPressureLowWarn, fuelSetupBtn}));
		} else if(model.equals("MLX-8696")) {
			populateRequests = new ArrayList<String>(Arrays.asList(new String[] {"RVW", "RWT", "RWW", "RWU", "ROT", "ROW"}));
			helpStr_Items = helpStr_VoltLbl + helpStr_LowWarn + helpStr_OilTempLbl + helpStr_OilTempOnOff + helpStr_OilTempHighWarn
					+ helpStr_OilTempUnits + helpStr_OilPressureLbl + helpStr_OilPsiSelect + helpStr_OilPsiLowWarn + helpStr_FuelLbl
					+ helpStr_FuelSetupBtn;
			oilTempHighWarnIncluded = true;
			list = new ArrayList<BaseConfig>(Arrays.asList(new BaseConfig[] {voltLabel, voltLowWarn, oilTempLabel,
					oilTempOnOffSw, oilTempHighWarn, tempUnits, oilPressureLabel, oilPressureSelect, oilPressureLowWarn,
					fuelLabel, fuelSetupBtn}));
		} else {
			// This path leaves populateRequests unset.
			helpStr_Items = helpStr_noModelfound;
			list = new ArrayList<BaseConfig>(Arrays.asList(new TextConfig[] {noModelFound, blankLine, blankLine}));
		}
		return list;
	}

	@Override
	protected void start() {
		populateReqIndex = 0;
		if (populateRequests != null) {
			// The runnable is kept in populateNext so stop() can cancel a chain still in progress.
			mainThreadHandler.post(populateNext = new Runnable() {
				@Override
				public void run() {
			        // One request per tick, spaced 60 ms apart, so a six-request model sends its
			        // last request about 300 ms after the first.
			        Dakota.getInstance().sendMessage(populateRequests.get(populateReqIndex));
			        populateReqIndex++;
			        // The chain stops after the last request instead of reposting.
			        if (populateReqIndex < populateRequests.size()) {
			        	mainThreadHandler.postDelayed(this, 60);
			        }
				}
			});
		}
	}
	
	@Override
	protected void stop() {
		// A start after this one begins the list again, so the old chain must not go on beside it.
		mainThreadHandler.removeCallbacks(populateNext);
	}

	@Override
	public boolean isEnabled(int row) {
		// Rows not matched below, and all rows of other models, stay enabled.
		boolean enabled = true;
		if(model.equals("MLX-2000")) {
			// Indexes are positions in this model's list: row 5 is oilTempHighWarn and row 10 is
			// oilPressureLowWarn.
			switch (row) {
			case 5:
				enabled = oilTempHighWarnEnabled;
				break;
			case 10:
				enabled = oilPsiLowWarnEnabled;
				break;
			}
		} else if(model.equals("MLX-2004") || model.equals("MLX-2011")) {
			// In this list there are no blank rows before oil pressure, so the high warning is row
			// 4 and the low warning row 8.
			switch (row) {
			case 4:
				enabled = oilTempHighWarnEnabled;
				break;
			case 8:
				enabled = oilPsiLowWarnEnabled;
				break;
			}
		} else if(model.equals("MLX-8604")) {
			switch (row) {
			case 5:
				enabled = oilTempHighWarnEnabled;
				break;
			case 10:
				enabled = oilPsiLowWarnEnabled;
				break;
			}
		} else if(model.equals("MLX-8414")) {
			// This model has no oil pressure rows, so only the high warning row depends on a flag.
			switch (row) {
			case 5:
				enabled = oilTempHighWarnEnabled;
				break;
			}
		} else if (model.equals("MLX-8696")) {
			switch (row) {
			// Same positions as MLX-2004: row 4 is oilTempHighWarn and row 8 oilPressureLowWarn.
			case 4:
				enabled = oilTempHighWarnEnabled;
				break;
			case 8:
				enabled = oilPsiLowWarnEnabled;
				break;
			}
		}
		return enabled;
	}

	/**
	 * helpStr_Items is set by configItems, for the model or for no model found.
	 */
	@Override
	protected String helpText() {
		return helpStr_GaugesTitle + helpStr_Items;
	}

	// Converts to Fahrenheit, rounded to the nearest 5 degrees.
	private int toF(int c) {
		// The product is truncated, then rounded to the nearest 5: toF(107) gives 224, which
		// rounds to 225.
		int f = (int)(c * 1.8 + 32);
		return (int)(Math.floor(f/5.0 + 0.5) * 5);
	}

	private int toC(int f) {
		// Truncates toward zero: toC(230) = 198 / 1.8 = 110, toC(375) gives 190.
		return (int)((f - 32) / 1.8);
	}

	private void updateTempUnits() {
		if (celcius) {
			// The Celsius bounds map back to the Fahrenheit bounds via toF: 107 gives 225 and 191
			// gives 375.
			oilTempHighWarn.setMinValue(107);
			oilTempHighWarn.setMaxValue(191);
			oilTempHighWarn.setStepValue(3);
			oilTempHighWarn.setUnits("c");
			// The stored Fahrenheit value is converted for display, for example 230 shows as 110.
			oilTempHighWarn.setCurrentValue(toC(currentValue));
		} else {
			oilTempHighWarn.setMinValue(225);
			oilTempHighWarn.setMaxValue(375);
			oilTempHighWarn.setStepValue(5);
			oilTempHighWarn.setUnits("f");
			oilTempHighWarn.setCurrentValue(currentValue);
		}
		// Called after every range, unit and value change so the picker shows them together.
		oilTempHighWarn.update();
	}

}
