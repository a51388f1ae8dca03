/*
 * Turns an address typed as text into a map position. doInBackground asks the platform Geocoder
 * for at most one match off the UI thread, returning null when the lookup throws an IOException.
 * onPostExecute runs on the UI thread. When nothing matched, it shows a toast and reports no
 * position. Otherwise it stores the first match's coordinates in the Player singleton, moves the
 * map camera there and passes the Address to the weakly held observer.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dornezo.Player;
import com.dornezo.ui.widget.ToastCd;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class GetPositionFromAddressV2AsyncTask extends AsyncTask<Void, Void, List<Address>>
{
    private Context mContext;
    private GoogleMap mGoogleMaps;
    private String  mAdressFinded;
    /**
     * Weak so the task does not keep the observer alive; a collected observer simply gets no
     * callback.
     */
    private final WeakReference<LocationFoundInterface> mObserver;

    public GetPositionFromAddressV2AsyncTask(Context context, GoogleMap googleMaps, String adress, LocationFoundInterface locationFoundInterface) {
        mAdressFinded = adress;
        mContext = context;
        mGoogleMaps = googleMaps;
        mObserver = new WeakReference<LocationFoundInterface>(locationFoundInterface);
    }

    @Override
    protected List<Address> doInBackground(Void... params) {
        Log.d("AsyncTask", "GeoCoder-doInBackGround");
        List<Address> addresses = null;
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            // The limit of 1 means the list holds at most one Address.
            addresses = geocoder.getFromLocationName(mAdressFinded,1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addresses;
    }
    @Override
    protected void onPostExecute(List<Address> addresses) {
        // The outer catch keeps any exception thrown here, from the map or from a callback, from
        // escaping onPostExecute.
        try {
            // No match shows a toast and calls onNoPositionNameFound.
            if( addresses == null || addresses.size() == 0 ){
                    ToastCd.makeText(mContext, "Adresse inconnue", Toast.LENGTH_SHORT).show();
                    LocationFoundInterface observer = mObserver.get();
                    if (observer != null){
                        observer.onNoPositionNameFound();
                    }
            }
            else {
                // Only index 0 is acted on; with a limit of one result it is also the only entry.
                for(int i=0; i<addresses.size(); i++)
                {
                    Address address = addresses.get(i);
                    LatLng coord = new LatLng(address.getLatitude(), address.getLongitude());
                    if(i==0){
                        // Default zoom is 15; when the first address line equals the locality,
                        // ignoring case and outer spaces, zoom drops to 14, one step wider.
                        int zoom = 15;
                        try{
                            // getLocality can return null, in which case trim throws, the catch
                            // below absorbs it and zoom stays 15.
                            boolean countryIsLocality = address.getAddressLine(0).trim().equalsIgnoreCase(address.getLocality().trim());
                            String adUsed;
                            String localityUsed;
                            if(!countryIsLocality){
                                adUsed = address.getAddressLine(0);
                            }
                            localityUsed = address.getLocality();
                            if (countryIsLocality){
                                zoom = 14;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // The player's position is updated before the observer is called, so the
                        // callback already sees the new coordinates.
                        Player.getInstance().setLatPos(address.getLatitude());
                        Player.getInstance().setLongPos(address.getLongitude());

                        CameraPosition.Builder CameraPositionBuilder = new CameraPosition.Builder();
                        CameraPosition cameraPosition = CameraPositionBuilder.target(coord).zoom(zoom).build();
                        // moveCamera jumps to the position without animation.
                        mGoogleMaps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                        if (mObserver.get() != null){
                            mObserver.get().onPositionNameFound(address);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public interface LocationFoundInterface {
        void onPositionNameFound(Address  address);
        void onNoPositionNameFound();
    }
}
