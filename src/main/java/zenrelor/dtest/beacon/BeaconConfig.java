package zenrelor.dtest.beacon;

/**
 * Beacon settings from the server. The byte fields are taken in the order the advertise payload
 * packs them: [0] firstByte, [1] secondByte, [18] major, [19] minor, [20] txPower, [21] rssi,
 * [22] extra, so major1B, major2B, minor1B, minor2B and txPower land on bytes 18-22.
 */
final class BeaconConfig {
    String uuid1, uuid2, uuid3, uuid4, uuid5;
    String major, minor, txPower, rssi, extra;
    String firstByte, secondByte;
    int advertiseMode, txPowerLevel, manufacturerId;

    BeaconConfig(String uuid1, String uuid2, String uuid3, String uuid4, String uuid5, String major1B, String major2B,
                 String minor1B, String minor2B, String txPower, String beaconId1B, String beaconId2B,
                 int advertiseMode, int txPowerLevel, int manufacturerId) {
        this.uuid1 = uuid1;
        this.uuid2 = uuid2;
        this.uuid3 = uuid3;
        this.uuid4 = uuid4;
        this.uuid5 = uuid5;
        this.major = major1B;
        this.minor = major2B;
        this.txPower = minor1B;
        this.rssi = minor2B;
        this.extra = txPower;
        this.firstByte = beaconId1B;
        this.secondByte = beaconId2B;
        this.advertiseMode = advertiseMode;
        this.txPowerLevel = txPowerLevel;
        this.manufacturerId = manufacturerId;
    }
}
