/*
 * Decodes one BLE scan record into readable beacon fields, all kept as strings. The constructor
 * slices the record at fixed offsets, renders the header and UUID as uppercase hex, turns major
 * and minor into decimal and tx power into a negative number; isSameBeacon compares frames so a
 * scan can keep one per beacon.
 */
package zenrelor.dtest.beacon;

import java.math.BigInteger;
import java.util.Arrays;

public final class BeaconFrame
{
    private final char[] hexChars = "0123456789ABCDEF".toCharArray();

    private String uuid;
    private String major;
    private String minor;
    private String txPower;
    private String rssi;
    private String header;
    private String deviceId;

    public BeaconFrame(int rssi, byte[] scanRecord, String deviceName)
    {
        // Offsets are fixed: bytes 0-8 header, 9-24 UUID, 25-26 major, 27-28 minor, 29 tx power. A
        // record shorter than 29 bytes makes copyOfRange throw; a range running past the end is
        // padded with zeros.
        byte[] header = Arrays.copyOfRange(scanRecord, 0, 9);
        byte[] uuid = Arrays.copyOfRange(scanRecord, 9, 25);
        byte[] major = Arrays.copyOfRange(scanRecord, 25, 27);
        byte[] minor = Arrays.copyOfRange(scanRecord, 27, 29);
        byte[] txPower = Arrays.copyOfRange(scanRecord, 29, 30);

        this.rssi = String.valueOf(rssi);
        this.header = toHex(header);
        this.deviceId = deviceName;

        this.uuid = "";
        // Splits the 16 UUID bytes into groups of 4-2-2-2-6, giving the usual 8-4-4-4-12 hex
        // groups joined by hyphens.
        this.uuid = String.valueOf(this.uuid) + toHex(Arrays.copyOfRange(uuid, 0, 4)); this.uuid = String.valueOf(this.uuid) + "-";
        this.uuid = String.valueOf(this.uuid) + toHex(Arrays.copyOfRange(uuid, 4, 6)); this.uuid = String.valueOf(this.uuid) + "-";
        this.uuid = String.valueOf(this.uuid) + toHex(Arrays.copyOfRange(uuid, 6, 8)); this.uuid = String.valueOf(this.uuid) + "-";
        this.uuid = String.valueOf(this.uuid) + toHex(Arrays.copyOfRange(uuid, 8, 10)); this.uuid = String.valueOf(this.uuid) + "-";
        this.uuid = String.valueOf(this.uuid) + toHex(Arrays.copyOfRange(uuid, 10, uuid.length));

        // Read big-endian and unsigned: bytes 0x01 0x2C give "012C", parsed as 300.
        this.major = String.valueOf(toBigInteger(toHex(major)));
        this.minor = String.valueOf(toBigInteger(toHex(minor)));
        // One byte read as 0..255 minus 256, so 0xC5 (197) gives -59 and 0x00 gives -256.
        this.txPower = String.valueOf(Integer.parseInt(toHex(txPower), 16) - 256);
    }

    private String toHex(byte[] bytes)
    {
        char[] chars = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++)
        {
            // Masking undoes sign extension, so byte 0xC5 indexes 12 and 5 and yields "C5" rather
            // than a negative index.
            int x = bytes[i] & 0xFF;
            chars[i * 2] = hexChars[x >>> 4];
            chars[i * 2 + 1] = hexChars[x & 0x0F];
        }

        return new String(chars);
    }

    private static BigInteger toBigInteger(String s)
    {
        return new BigInteger(s, 16);
    }

    public final String getDeviceId()
    {
        return deviceId;
    }

    public final boolean isSameBeacon(BeaconFrame other)
    {
        boolean same = false;

        // rssi and header are not compared, so the same beacon heard again at another signal
        // strength counts as a duplicate.
        if(deviceId.equals(other.deviceId))
        {
            same = uuid.equals(other.uuid) && major.equals(other.major)
                && minor.equals(other.minor) && txPower.equals(other.txPower);
        }

        return same;
    }

    public final String getUuid()
    {
        return uuid;
    }

    public final String getMajor()
    {
        return major;
    }

    public final String getMinor()
    {
        return minor;
    }

    public final String getTxPower()
    {
        return txPower;
    }

    public final String getRssi()
    {
        return rssi;
    }

    public final String getHeader()
    {
        return header;
    }
}
