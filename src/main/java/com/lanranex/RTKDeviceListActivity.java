package com.lanranex;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

/**
 * Lists the paired devices and those found by a scan; a picked device's address goes back to
 * the caller with RESULT_OK.
 */
public class RTKDeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mDevicesArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview_rtk_devicelist);
        setResult(Activity.RESULT_CANCELED);

        mDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.mapview_rtk_btmsg);
        ListView DeviceListView = (ListView) findViewById(R.id.DeviceListView);
        DeviceListView.setAdapter(mDevicesArrayAdapter);
        DeviceListView.setOnItemClickListener(mDeviceClickListener);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            addDevice(device);
        }
        findViewById(R.id.NonePairedTextView).setVisibility(pairedDevices.isEmpty() ? View.VISIBLE : View.GONE);

        findViewById(R.id.ScanBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The scan finds nothing unless location access is granted
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                mBtAdapter.startDiscovery();
            }
        });
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            mBtAdapter.cancelDiscovery();
            // The address is the last 17 characters of the row
            String info = ((TextView) v).getText().toString();
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    /** A row is the device's name over its address; a device already listed is not added again. */
    private void addDevice(BluetoothDevice device) {
        String item = device.getName() + "\n" + device.getAddress();
        if (mDevicesArrayAdapter.getPosition(item) < 0) {
            mDevicesArrayAdapter.add(item);
        }
    }
}
