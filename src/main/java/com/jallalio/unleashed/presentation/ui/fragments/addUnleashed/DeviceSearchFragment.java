/*
 * Runs the screen that scans for nearby devices over Bluetooth and lets the user connect one.
 * onCreateView binds views and builds an empty list and adapter. onStart registers the scan
 * callback, checks scanning requirements, and lists and connects devices already in the store.
 * Each requirements result reaches updateScanUi, which either starts a scan or explains what is
 * missing. Scan and connection callbacks add or replace FoundUnleashed rows in the shared devices
 * list behind the adapter, a tap on a disconnected row stores and connects that device, and onStop
 * stops scanning and empties the list.
 */
package com.jallalio.unleashed.presentation.ui.fragments.addUnleashed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.camera.model.FoundUnleashed;
import app.camera.settings.CameraSettingsProvider;
import app.devices.ResourceProvider;
import app.devices.UnleashedManager;
import app.gallery.BleRequestManager;
import app.gallery.RequirementsManager;
import navigation.MainActivityHost;
import app.search.DeviceSearchManager;
import app.unleashed.Unleashed;
import app.unleashed.UnleashedDevice;
import bluetooth.ConnectionState;
import camera.settings2.ManagerRegistry;
import ui.adapters.BluetoothDeviceAdapter;
import timer.CountdownTimer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Triple;
import kotlin.Unit;

import app.logging.Logger;

public class DeviceSearchFragment extends DeviceSearchFragmentBase {
    /**
     * Cast from the context in onAttach, so attaching to any context that is not a
     * MainActivityHost throws ClassCastException.
     */
    MainActivityHost host;

    ResourceProvider stringProvider;
    /**
     * Starts, stops and reports scans. onStart adds scanCallback to it and onStop removes it, so
     * results only arrive between those calls.
     */
    DeviceSearchManager scanner;
    /**
     * Holds known devices. onStart lists them, and item clicks add newly scanned ones.
     */
    UnleashedManager deviceStore;
    RequirementsManager locationChecker;
    CameraSettingsProvider pluralProvider;

    DeviceSearchManager bleConnector;
    ManagerRegistry pairingConfig;

    @BindView(R.id.searching_indicator)
    ProgressBar searching_indicator;

    @BindView(R.id.deviceListView)
    ListView deviceListView;

    @BindView(R.id.cancelTextView)
    TextView cancelTextview;

    @BindView(R.id.tapToPairTextView)
    TextView tapToPairTextView;

    @BindView(R.id.doneSearchingButton)
    Button doneSearchingButton;

    @BindView(R.id.notShowingText)
    View notShowingText;

    @BindView(R.id.scanLocationExplaination)
    TextView scanLocationExplanation;

    @BindView(R.id.startSearchingButton)
    View searchButton;

    @BindView(R.id.searchingText) TextView searchingText;

    BluetoothDeviceAdapter deviceAdapter;
    private Context attachedContext; // android context

    /**
     * Only the first onStart passes true to observeScanningRequirements, because onLocationResult
     * clears this on any result. After that, only the start button passes true.
     */
    private boolean shouldAutoScan = true;
    @BindView(R.id.title)
    TextView headerTitle;

    private void startLocationScan(boolean ask) {
        // The result arrives in onLocationResult as a Triple of the permission flag, the Bluetooth
        // enable state and the location flag.
        locationChecker.observeScanningRequirements(ask, this::onLocationResult);
    }

    DeviceSearchManager.Callback scanCallback = new DeviceSearchManager.Callback() {
        @Override
        public void onConnectionStateChanged(Unleashed device, ConnectionState connectionState) {
            Logger.info("onConnectionStateChanged: device %s (serial %s) connectionState %s", device.getAddress(), device.getSerialNumber(), connectionState);
            // Each row with the device's serial is replaced by a copy carrying the new state.
            // ArrayList.set leaves the list's structure unchanged, so this loop does not throw
            // ConcurrentModificationException.
            for (FoundUnleashed foundDevice : devices) {
                if (foundDevice.getDeviceSerial().equals(device.getSerialNumber())) {
                    // Update connection state in displayed data
                    devices.set(devices.indexOf(foundDevice), foundDevice.withConnectionState(connectionState));
                }
            }
            deviceAdapter.notifyDataSetChanged();
        }

        @Override
        public void onScanResult(BluetoothDevice device, String deviceSerial, boolean bootloaderMode, boolean autoConnect) {
            // Serials are compared ignoring case. For example, a stored device listed in onStart
            // and then found again by scan sets exists, so no second row appears.
            boolean exists = false;
            for (FoundUnleashed foundDevice : devices) {
                if (foundDevice.getDeviceSerial().equalsIgnoreCase(deviceSerial)) {
                    exists = true;
                    break;
                }
            }

            // addDevice runs for every result. A row is added only when the adapter reports the
            // device as new and no row already has the serial.
            boolean wasAdded = deviceAdapter.addDevice(device);
            if (wasAdded && !exists) {
                devices.add(new FoundUnleashed( ConnectionState.DISCONNECTED, device.getName(), deviceSerial, device.getAddress(), device, bootloaderMode, autoConnect));
                // if we're not currently showing any devices... start showing them
                deviceListView.setVisibility(View.VISIBLE);
                tapToPairTextView.setVisibility(View.VISIBLE);
                // The count is taken after the add; finding a second device shows 2.
                tapToPairTextView.setText(stringProvider.getFormattedString(R.string.msg_unleashed_found, devices.size()));

                deviceAdapter.notifyDataSetChanged();
                Logger.debug("BleScan onDeviceFound %s %s", device.getName(), deviceSerial);
            }
            // Runs for every result, duplicates included, choosing between two texts by whether
            // any row exists.
            updateSearchingText();
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes devices directly. This holds because initViews built the adapter on
            // this same list.
            FoundUnleashed connectedDevice = devices.get(position);
            FoundUnleashed foundDevice = connectedDevice;
            // Taps on rows that are connecting or connected do nothing.
            if (connectedDevice.getConnectionState() == ConnectionState.DISCONNECTED) {
                BluetoothDevice device = foundDevice.getDevice();

                // A stored device with the same address is reused; otherwise one is built from the
                // scan row and pairingConfig.
                Unleashed stored = deviceStore.findUnleashedByAddress(device.getAddress());
                if (stored == null) {
                    stored = UnleashedDevice.createFromScan(foundDevice, pairingConfig);
                }
                // The row shows CONNECTING before the connection starts. Later changes arrive
                // through onConnectionStateChanged and replace the row by serial.
                devices.set(position, foundDevice.withConnectionState(ConnectionState.CONNECTING));
                stored.setActive(true);

                // The device is marked active and added to the store before connectTo runs with
                // the row's bootloader flag.
                deviceStore.addUnleashed(stored);
                stored.onExposureUpdated();
                stored.connectTo(foundDevice.isBootloader());

                // Once a connection starts, the cancel link is hidden and Done is shown instead.
                cancelTextview.setVisibility(View.INVISIBLE);
                doneSearchingButton.setVisibility(View.VISIBLE);
                deviceAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Any result turns off the ask flag for later starts. The Triple's first value is the
     * permission flag and its third is the location flag. For Bluetooth, only ALREADY_ENABLED
     * counts as on. The null return satisfies the Kotlin Unit callback.
     */
    private Unit onLocationResult(Triple state) {
        shouldAutoScan = false;
        updateScanUi((Boolean) state.getFirst(), (BleRequestManager.BleEnableState) state.getSecond() == BleRequestManager.BleEnableState.ALREADY_ENABLED, (Boolean) state.getThird());
        return null;
    }

    private void updateScanUi(boolean permission, boolean blueEnabled, boolean locationEnabled) {
        if (permission && blueEnabled && locationEnabled) {
            // A scan already running is left alone, so a repeated result neither restarts it nor
            // starts another timer.
            if (!scanner.isScanning() && locationEnabled ) {
                scanner.startScan(0);

                // After 10 seconds, show "unleashed not showing up" text
                CountdownTimer timer = new CountdownTimer(TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(1), new CountdownTimer.CountdownCallback() {
                    @Override
                    public void onTick() {

                    }

                    @Override
                    public void onFinish() {
                        notShowingText.setVisibility(View.VISIBLE);
                    }
                });
                timer.start();
            }
            searchingText.setVisibility(View.VISIBLE);
            searching_indicator.setVisibility(View.VISIBLE);
            scanLocationExplanation.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);

        } else {
            // If any requirement is missing, a running scan is stopped and the searching views are
            // swapped for the explanation and the start button.
            if (scanner.isScanning()) {
                scanner.stopScan();
            }
            searching_indicator.setVisibility(View.GONE);
            searchingText.setVisibility(View.GONE);
            notShowingText.setVisibility(View.GONE);
            scanLocationExplanation.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            // For example, permission granted and Bluetooth on but location off selects the first
            // branch of getScanStatusMessage.
            int explainStringId = getScanStatusMessage(permission, blueEnabled, locationEnabled);
            scanLocationExplanation.setText(getString(explainStringId));
        }
    }

    private void updateSearchingText() {
        // Chooses between two string resources depending on whether the list is empty.
        if (devices.size() == 0) {
            searchingText.setText(2131886575);
        } else {
            searchingText.setText(2131886576);
        }
    }

    /**
     * Pairs of granted requirements are checked before single ones, so each of the seven
     * combinations with something missing maps to exactly one message. For example, permission
     * alone fails all three pair tests and reaches the fourth branch. All three true never reaches
     * here from updateScanUi.
     */
    private static int getScanStatusMessage(boolean permission, boolean blueEnabled, boolean locationEnabled) {
        if (permission && blueEnabled) {
            // all three except location
            return 2131886879;
        } else if (permission && locationEnabled) {
            // all three except bluetooth
            return 2131886878;
        } else if (blueEnabled && locationEnabled) {
            // all three except permission
            return 2131886880;
        } else if (permission) {
            // turn on bluetooth and location
            return 2131886877;
        } else if (blueEnabled) {
            // permission and location
            return 2131886883;
        } else if (locationEnabled) {
            // permission and bluetooth
            return 2131886881;
        } else {
            // all three
            return 2131886882;
        }
    }

    private void initViews() {
        // Rebuilt each time the view is created. The adapter wraps this same list, so adds and
        // sets show after notifyDataSetChanged.
        this.devices = new ArrayList<>();
        // Relies on host already being set, since onAttach runs before onCreateView.
        this.deviceAdapter = new BluetoothDeviceAdapter((Activity) host, devices);
        this.deviceListView.setOnItemClickListener(itemClickListener);
        this.headerTitle.setText(stringProvider.getString(2131886573));
    }

    private void openMainAndFinish() {
        // The flags start the main activity as the root of a fresh task; finishAffinity then
        // closes this activity and those below it with the same affinity.
        Intent intent = new Intent(requireContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        ((Activity)host).finishAffinity();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops scanning, unregisters the callback, then empties both the list and the adapter, so
        // the next onStart rebuilds them without duplicate rows.
        scanner.stopScan();
        scanner.removeCallback(scanCallback);
        devices.clear();
        deviceAdapter.clearDevices();
    }

    ArrayList<FoundUnleashed> devices;
    @Override
    public void onStart() {
        super.onStart();
        // The adapter is attached here rather than in initViews, after onStop has cleared it.
        deviceListView.setAdapter(deviceAdapter);
        // The callback is registered before requirements are checked, so a scan started by that
        // result already reports here.
        scanner.addCallback(scanCallback);

        startLocationScan(shouldAutoScan);

        ArrayList<Unleashed> storedUnleashed = deviceStore.getUnleasheds();
        // go through existing paired devices and put them in the list
        for (Unleashed unleashed : storedUnleashed) {
            // Only UnleashedDevice instances are listed. Each row copies the device's current
            // state, and the device is then marked active and asked to connect.
            if (unleashed instanceof UnleashedDevice) {
                FoundUnleashed foundDevice = new FoundUnleashed(unleashed.getState(), unleashed.getName(), unleashed.getSerialNumber(), unleashed.getAddress(),
                        ((UnleashedDevice) unleashed).getDevice2(), unleashed.isDemoMode(), unleashed.isAutoConnect());
                devices.add(foundDevice);
                unleashed.setActive(true);
                unleashed.connect();
            }
        }

        // The text shows devices.size(), the number of rows actually listed.
        if (storedUnleashed.size() > 0) {
            // if we have paired devices already, then show them
            Logger.debug("Added %d unleashed - already paired", storedUnleashed.size());
            deviceListView.setVisibility(View.VISIBLE);
            cancelTextview.setVisibility(View.INVISIBLE);
            doneSearchingButton.setVisibility(View.VISIBLE);
            tapToPairTextView.setVisibility(View.VISIBLE);
            tapToPairTextView.setText(stringProvider.getFormattedString(R.string.msg_unleashed_found, devices.size()));

            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requirement observations are cancelled on destroy, not on stop, so a result may still
        // arrive while the fragment is stopped.
        locationChecker.cancelAll();
    }

    @OnClick(R.id.cancelTextView)
    public void onCancelClicked(View v) {
        ((Activity)host).finish();
    }

    @OnClick(R.id.doneSearchingButton)
    public void onDoneSearchingClicked(View view) {
        openMainAndFinish();
    }

    @OnClick(R.id.notShowingText)
    public void onNotShowingClicked(View view) {
        // Opens the checklist screen, whose start button leads back to searching.
        host.openScreen("CHECKLIST");
    }

    @OnClick(R.id.startSearchingButton)
    public void onStartSearchingClicked(View view) {
        // Always passes true, unlike onStart after the first result.
        startLocationScan(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
        host = (MainActivityHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife must bind before initViews, which uses deviceListView and headerTitle.
        View rootView = inflater.inflate(2131492977, container, false);
        ButterKnife.bind(this, rootView);

        initViews();

        return rootView;
    }
}
