/*
 * Receives each BLE scan hit, wraps it in a BeaconFrame with its signal strength and device
 * address, and appends it to the scanner's scanResults unless ScannerService.containsBeacon says
 * it is already listed. Any exception, such as an unparsable record, is swallowed, so that hit is
 * dropped.
 */
package zenrelor.dtest.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class ScanCallback implements BluetoothAdapter.LeScanCallback {

    final ScannerService scanner;

    ScanCallback(ScannerService scanner) {
        this.scanner = scanner;
    }


    // called whenever a beacon is found
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        try {
            BeaconFrame beacon = new BeaconFrame(rssi, scanRecord, device.getAddress());
            if (!ScannerService.containsBeacon(this.scanner, beacon)) {
                this.scanner.scanResults.add(beacon);
            }
        } catch (Exception ex) {
        }
    }
}
