/*
 * Lets the user pick one of the already paired Bluetooth devices and returns it as this activity's
 * result. onCreate fills two lists in step from the adapter's bonded devices and shows the display
 * list. A tap returns the address at the same position with RESULT_OK and finishes the screen.
 */
package com.zalneno.vms.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalneno.vms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. The picked device's address goes back to the caller under
 * EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {

    /**
     * Key under which the caller reads the chosen address from the result intent.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Set before anything else, so leaving with Back, or with no devices to tap, reports
        // RESULT_CANCELED and no data.
        setResult(Activity.RESULT_CANCELED);

        final List<String> addresses = new ArrayList<>();
        List<String> names = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter; the list then stays empty.
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                addresses.add(device.getAddress());
                names.add(device.getName() + "\n" + device.getAddress());
            }
        }

        ListView listView = (ListView) findViewById(R.id.activity_device_list_listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Works because both lists were filled in the same loop, so position indexes the
                // same device in each.
                intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
