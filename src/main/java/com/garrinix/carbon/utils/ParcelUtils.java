package com.garrinix.carbon.utils;

import android.os.Parcel;

import java.util.Date;

public class ParcelUtils {

    private ParcelUtils() { }

    public static void writeDate(Parcel out, Date date) {
        // A null date is written as Long.MIN_VALUE, so it reads back as null and not as a date.
        out.writeLong(date != null ? date.getTime() : Long.MIN_VALUE);
    }

    public static Date readDate(Parcel parcel) {
        long value = parcel.readLong();
        return value != Long.MIN_VALUE ? new Date(value) : null;
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeByte((byte) (value ? 1 : 0));
    }

    public static boolean readBoolean(Parcel parcel) {
        // Any byte other than 1 reads as false, which matches the 0/1 writer.
        return parcel.readByte() == 1;
    }

}
