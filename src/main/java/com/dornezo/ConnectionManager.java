/*
 * Keeps a connection counter in shared preferences through SharesPrefHelper, which reads and
 * writes the stored number.
 */
package com.dornezo;

import android.content.Context;

import com.dornezo.helpers.SharesPrefHelper;

public class ConnectionManager {

    public static int getConnectionNumber(Context ctx) {

        return SharesPrefHelper.getConnectionNumber(ctx);
    }

    public static void incrementConnectionNumber(Context ctx) {
        int connectionNumber = getConnectionNumber(ctx);

        connectionNumber += 1;
        SharesPrefHelper.setConnectionNumber(ctx, connectionNumber);
    }

    public static void resetConnectionNumber(Context ctx) {
        // Resetting to -1 means the next increment stores 0.
        int defaultConnectionNumber = -1;
        SharesPrefHelper.setConnectionNumber(ctx, defaultConnectionNumber);
    }

}
