/*
 * Gives an identifier tied to the app's stored data. On the first call it writes the device's
 * ANDROID_ID into a file named INSTALLATION in the app's files directory if that file is missing,
 * reads the file back and caches the string in a static field. Later calls return the cached value
 * without touching the file.
 */
package com.dornezo.dialog;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class InstallationEmail {
    private static final String INSTALLATION = "INSTALLATION";
    private static String sID = null;
    private static Context mContext = null;


    public synchronized static String id(Context context) {
        mContext = context;

        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists())
                    writeInstallationFile(installation);
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                // Read or write failures are rethrown unchecked, and sID stays null, so the next
                // call tries again.
                throw new RuntimeException(e);
            }
        }

        return sID;

    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile installFile = new RandomAccessFile(installation, "r");
        // The whole file is read into one array sized by its length and decoded with the platform
        // default charset.
        byte[] bytes = new byte[(int) installFile.length()];
        installFile.readFully(bytes);
        installFile.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = android.provider.Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        out.write(id.getBytes());
        out.close();

    }




}
