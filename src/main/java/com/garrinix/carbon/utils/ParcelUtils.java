package com.garrinix.carbon.utils;

import android.os.Parcel;

import java.util.Date;

public class ParcelUtils {

    private ParcelUtils() { }

    public static void writeDate(Parcel out, Date date) {
        // A null date is written as 0, so it reads back as the epoch and not as null.
        out.writeLong(date != null ? date.getTime() : 0L);
    }

    public static Date readDate(Parcel parcel) {
        long value = parcel.readLong();
        return new Date(value);
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        final byte bool = (byte) (value ? 1 : 0);
        parcel.writeByte(bool);
    }

    public static boolean readBoolean(Parcel parcel) {
        // Any byte other than 1 reads as false, which matches the 0/1 writer.
        return parcel.readByte() == 1;
    }

}
