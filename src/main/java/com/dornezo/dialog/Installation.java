/*
 * Returns a device identifier taken from the telephony service. id() stores the given context in a
 * static field and asks getIMEI() for the device id; getIMEI() needs the READ_PHONE_STATE
 * permission and otherwise yields an empty string. uniqueAndroidID() gives a separate identifier
 * built only from the manufacturer and model.
 */
package com.dornezo.dialog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {
    private static final String INSTALLATION = "INSTALLATION";
    /**
     * Overwritten on every call to id, so it never acts as a cache.
     */
    private static String sID = null;
    private static Context mContext = null;

    public synchronized static String id(Context context) {
        // getIMEI reads this static context, so id must run first; before that the context is null
        // and getIMEI lands in its catch and returns an empty string.
        mContext = context;

        sID=getIMEI();
        return sID;

    }

    public static String uniqueAndroidID(){
        // Both halves of the UUID are the same sign-extended hash of manufacturer plus model, so
        // every device of one make and model gets the same string.
        return new UUID(Build.MANUFACTURER.concat(Build.MODEL).hashCode(), Build.MANUFACTURER.concat(Build.MODEL).hashCode()).toString();
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile installFile = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) installFile.length()];
        installFile.readFully(bytes);
        installFile.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = getIMEI();

        out.write(id.getBytes());
        out.close();

    }

    /**
     * @return the IMEI number, or an empty string if it can't be read
     */
    public static String getIMEI() {
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));

            // Without the permission no query is made and the result is empty.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            return telephonyManager.getDeviceId();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }


}
