/*
 * Lists the Bluetooth devices known to BluetoothClassicManager and connects through Dakota to the
 * one the user taps. A tap shows a progress message, which the Dakota.Listener callbacks then
 * hide. On connected the screen closes; on connectionError or error an error message is shown.
 * Each row shows the device's name, followed in brackets by a name saved in preferences under that
 * device name, if there is one.
 */
package com.bralavex.motorcycle.fragments;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bralavex.motorcycle.MainActivity;
import com.bralavex.motorcycle.R;
import com.bralavex.motorcycle.comm.BluetoothClassicManager;
import com.bralavex.motorcycle.comm.Dakota;

import fr.arnaudguyon.smartfontslib.FontTextView;

import java.util.ArrayList;

public class SelectDeviceFragment extends BaseFragment implements Dakota.Listener {

    private ArrayList<BluetoothDevice> devices;

    @Override
    public String getScreenTitle() {
        return "select device";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.select_device_fragment, container, false);

        // The cast needs getDevices to return an ArrayList at runtime, or it throws
        // ClassCastException. The same list backs the adapter and the click lookup, so positions
        // match.
        devices = (ArrayList<BluetoothDevice>) BluetoothClassicManager.getInstance().getDevices();

        ListView listView = root.findViewById(R.id.list_view);

        listView.setAdapter(new ListAdapter(getContext(), devices));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = devices.get(position);
                // This only starts the connection; the result arrives through connected,
                // connectionError or error.
                MainActivity.instance.showProgress("Connecting to " + device.getName());

                Dakota.getInstance().connect(getContext(), device);
            }
        });

        return root;
    }

    @Override
    public void discovered(boolean inProgress) {

    }

    @Override
    public void connected(boolean isConnected) {
        // Pops the screen whatever the value of isConnected.
        hideProgress();
        pop();
    }

    @Override
    public void disconnected() {
    }

    @Override
    public void connectionError(String error) {
        hideProgress();
        showMessage("Error connecting to device.");
    }

    @Override
    public void error(String error) {
        hideProgress();
        showMessage("Error connecting to device.");
    }

    @Override
    public void recvMessage(String message) {

    }

    @Override
    public void sentMessage(String message) {

    }

    @Override
    public boolean sendDemoOffOnBack() {
        return false;
    }

    public class ListAdapter extends ArrayAdapter<BluetoothDevice> {

        public ListAdapter(Context context, ArrayList<BluetoothDevice> devices) {
            // Resource 0 is passed because getView inflates select_device_item itself.
            super(context, 0, devices);
        }

        /**
         * Reassigned on every getView call, so it holds only the name for the row being built.
         */
        private String deviceNameStr="";

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            final BluetoothDevice device = getItem(position);

            String deviceIdKey = device.getName();

            // A user-assigned name for the device may be saved under its Bluetooth name
            SharedPreferences sharedPref = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
            // An empty string means nothing is saved, so the row shows only the Bluetooth name.
            deviceNameStr = sharedPref.getString(deviceIdKey, "");

            // A recycled row is reused when the list offers one.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.select_device_item, parent, false);
            }

            FontTextView name = convertView.findViewById(R.id.currentSavedTheme);
            if (deviceNameStr.equals("")) {
                name.setText(device.getName());
            } else {
                name.setText(device.getName() + " (" + deviceNameStr + ")");
            }
            return convertView;
        }

    }

}
