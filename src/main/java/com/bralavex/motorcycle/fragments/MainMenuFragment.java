/*
 * Top-level menu that sends "RIM" when started, then handles "VIM" and "VIV" messages by saving
 * the model number and software revision strings to the activity's private preferences. The model
 * received in "VIM" decides which request comes next: "RIV00", "RIV01" or none. A "VIV" value
 * prefixed "00" in turn sends "RIV01", so for the first group of models revision 00 is stored
 * before 01 is requested.
 */
package com.bralavex.motorcycle.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.R;
import com.bralavex.motorcycle.comm.BluetoothClassicManager;
import com.bralavex.motorcycle.comm.Dakota;

public class MainMenuFragment extends MenuFragment {

	private String model = "MLX-XXXX";

	@Override
	public String getScreenTitle() { return "main menu"; }

	@Override
	protected void start() {
		Dakota.getInstance().sendMessage("RIM");
	}

	@Override
	protected MenuItem[] menuItems(){

		return new MenuItem[]{
				new MenuItem("setup", MenuItemType.Menu, "setup.SetupMenuFragment",R.drawable.setup_icon),
				new MenuItem("realtime\ngauges",MenuItemType.Screen, "RealtimeGaugesFragment",R.drawable.gauge_icon),
				new MenuItem("diagnostics",MenuItemType.Screen, "DiagnosticsFragment",R.drawable.diagnostics_icon),
				new MenuItem("information",MenuItemType.Screen, "InformationFragment",R.drawable.info_icon),
				new MenuItem("disconnect",MenuItemType.Screen, "DisconnectFragment",R.drawable.disconnect_icon)
		};
	}

	@Override
	public void messageReceived(String message, String code, String value)
	{
		// The model is stored under "modelNum" and again under the connected device's name, which
		// MenuFragment reads back to fill the user-defined name label.
		if( code.equals("VIM")) {

			SharedPreferences sharedPref = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("modelNum", value);
			editor.commit();
			model = value;

			if( BluetoothClassicManager.getInstance() != null)
			{
				String prefName = BluetoothClassicManager.getInstance().currentDevice.getName();
				String modelNumber = sharedPref.getString(prefName,"");
				if( modelNumber != null)
				{
					editor.putString(prefName, model);
					editor.commit();
				}
			}

			// Four models request revision 00 first, and its "VIV" reply then requests 01.
			// "MLX-8604" stores a fixed revision 00 and asks only for 01. Any other model gets
			// both revisions as fixed strings and sends no request.
			if( model.equals("MLX-3004") || model.equals("MLX-3012") || model.equals("MLX-2011") || model.equals("MLX-8414"))
			{
				Dakota.getInstance().sendMessage("RIV00");
			}
			else if( model.equals("MLX-8604") )
			{
				editor.putString("softRev00", "MLX123.01");
				editor.commit();
				Dakota.getInstance().sendMessage("RIV01");
			}
			else
			{
				editor.putString("softRev00", "MLX123.01");
				editor.putString("softRev01", "MLX456.02");
				editor.commit();
			}
		}
		else if ( code.equals("VIV") )
		{
			SharedPreferences sharedPref = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();

			// The value is a two-character index followed by the revision text, e.g. "00ABC"
			// stores "ABC" as softRev00. Any other prefix is ignored.
			if( value.startsWith("00"))
			{
				editor.putString("softRev00", value.substring(2));
				editor.commit();
				Dakota.getInstance().sendMessage("RIV01");
			}
			else if( value.startsWith("01"))
			{
				editor.putString("softRev01", value.substring(2));
				editor.commit();
			}
		}
	}
}
