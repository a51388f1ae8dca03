/*
 * Reverse-geocodes a position, given as whole numbers scaled by 1E6, into a name for an observer.
 * doInBackground asks the platform Geocoder for at most one address. When isVille is set it keeps
 * only the locality; otherwise it joins all address lines with line breaks. allRight records
 * whether a name came out, and onPostExecute calls the found or not-found callback provided the
 * context and the weakly held observer still exist.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class GetPositionNameAsyncTask extends AsyncTask<String, String, String> {

    private static final String TAG = "GetPositionNameAsyncTask";
    private Context context = null;
    /**
     * Scaled by 1E6, so 48856600 stands for 48.8566 degrees; they are divided back before the
     * lookup.
     */
    private int myLat = 0, myLong = 0;
    private String name = "";
    private WeakReference<GetPositionNameInterface> Observer = null;
    /**
     * Stays false when the lookup throws, returns no address, or yields no locality or address
     * line.
     */
    private Boolean allRight = false;

    private boolean isVille = false;

    /**
     * Without the isVille flag the full address text is built.
     */
    public GetPositionNameAsyncTask(int myLat, int myLong, Context context, GetPositionNameInterface obs) {
        this.myLong = myLong;
        this.myLat = myLat;
        this.context = context;
        Observer = new WeakReference<GetPositionNameInterface>(obs);
    }

    public GetPositionNameAsyncTask(int myLat, int myLong, Context context, GetPositionNameInterface obs, boolean isVille) {
        this.myLong = myLong;
        this.myLat = myLat;
        this.context = context;
        Observer = new WeakReference<GetPositionNameInterface>(obs);
        this.isVille = isVille;
    }

    @Override
    protected String doInBackground(String... params) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> listeAdresse = geocoder.getFromLocation((double) myLat / (double) 1E6, (double) myLong / (double) 1E6, 1);
            if (isVille) {
                if (listeAdresse != null && listeAdresse.size() > 0) {
                    name = listeAdresse.get(0).getLocality();
                    // A null locality counts as not found, even though an address came back.
                    allRight = name != null;
                }
            } else {
                if (listeAdresse != null && listeAdresse.size() > 0) {
                    // getMaxAddressLineIndex() is the last valid index, so it is included
                    for (int j = 0; j <= listeAdresse.get(0).getMaxAddressLineIndex(); j++) {
                        // Each line ends with a newline, so two lines give "line0\nline1\n" with a
                        // trailing break; allRight turns true on the first line, and an address
                        // with no lines leaves it false.
                        name += listeAdresse.get(0).getAddressLine(j) + "\n";
                        allRight = true;
                    }
                }

            }
        } catch (IOException e) {
            allRight = false;
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
        GetPositionNameInterface obs = Observer.get();
        if (context != null && obs != null) {

            if (allRight) { //On execute le callback de la data trouvée
                obs.onPositionNameFound(name);
            } else {
                obs.onNoPositionNameFound();
            }
        }
    }


    public interface GetPositionNameInterface {
        void onPositionNameFound(String nom);

        void onNoPositionNameFound();
    }

}
