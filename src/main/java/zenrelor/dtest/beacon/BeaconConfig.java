package zenrelor.dtest.beacon;

/**
 * Beacon settings from the server, in the order the advertise payload packs them: [0] firstByte,
 * [1] secondByte, [18] major1B, [19] major2B, [20] minor1B, [21] minor2B, [22] txPower.
 */
final class BeaconConfig {
    /**
     * Values are kept as the server's strings; nothing here parses them or checks their range.
     */
    String uuid1, uuid2, uuid3, uuid4, uuid5;
    String major1B, major2B, minor1B, minor2B, txPower;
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
        this.major1B = major1B;
        this.major2B = major2B;
        this.minor1B = minor1B;
        this.minor2B = minor2B;
        this.txPower = txPower;
        // The beacon id bytes are stored as firstByte and secondByte, which are payload slots [0]
        // and [1].
        this.firstByte = beaconId1B;
        this.secondByte = beaconId2B;
        this.advertiseMode = advertiseMode;
        this.txPowerLevel = txPowerLevel;
        this.manufacturerId = manufacturerId;
    }
}
