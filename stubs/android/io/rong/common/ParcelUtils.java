/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: reads and writes the
 * text fields of a message content in a Parcel (null kept as null).
 */
package io.rong.common;

import android.os.Parcel;

public class ParcelUtils {

    public static void writeToParcel(Parcel out, String value) {
        out.writeInt(value == null ? 0 : 1);
        if (value != null) {
            out.writeString(value);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == 0 ? null : in.readString();
    }
}
