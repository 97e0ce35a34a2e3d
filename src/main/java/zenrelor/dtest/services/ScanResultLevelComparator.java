/*
 * Orders Wi-Fi scan results by signal level from strongest to weakest; for example, levels -40,
 * -70 and -55 sort to -40, -55, -70, and equal levels compare as 0.
 */
package zenrelor.dtest.services;

import android.net.wifi.ScanResult;

import java.util.Comparator;

final class ScanResultLevelComparator implements Comparator {
    final WifiService wifiService;

    ScanResultLevelComparator(WifiService wifiService) {
        this.wifiService = wifiService;
    }

    @Override
    public final int compare(Object first, Object second) {
        ScanResult firstResult = (ScanResult)first;
        ScanResult secondResult = (ScanResult)second;
        return firstResult.level > secondResult.level ? -1 : (firstResult.level == secondResult.level ? 0 : 1);
    }
}
