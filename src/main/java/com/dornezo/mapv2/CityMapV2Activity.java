/*
 * Shows squares as image overlays on a Google map and keeps them in step with camera moves, taps,
 * location fixes and a menu filter. onResume builds fresh area and square helpers, centres the
 * camera on the stored session point and asks for a location fix. Camera moves, throttled to one
 * every two seconds, drop the squares of bundles that left the view and ask the loader for more.
 * Two lists, squareMarkers for SquareCd squares and bundleOverlays for SquareItem squares, own the
 * overlays on the map. Taps select at most one entry across both lists and redraw the old and new
 * selections.
 */
package com.dornezo.mapv2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dornezo.map.AreaBundle;
import com.dornezo.mapv2.MapFilterSingleton.FilterEnum;
import com.dornezo.typesCD.SquareCd;
import com.dornezo.typesCD.SquareCd.ralliementEnum;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.maps.GeoPoint;
import com.lanretro.dornezo.R;
import com.supersonicads.sdk.controller.OpenUrlActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.SessionState;
import unnamed.LocationUpdater;
import unnamed.LocationProvider;
import unnamed.AreaBundleListener;
import unnamed.UiHelper;
import unnamed.LifecycleTracker;
import unnamed.AreaManager;
import unnamed.SquaresListener;
import unnamed.BundleChanges;
import unnamed.SquareOverlay;
import unnamed.SquareLoader;
import unnamed.LocationListener;
import unnamed.SquareMarker;
import unnamed.SquareItem;
import unnamed.ToastHelper;

public class CityMapV2Activity extends SherlockFragmentActivity implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, AreaBundleListener, SquaresListener, LocationListener {

    /**
     * Tag for the Log.d calls that trace bundles being added and removed.
     */
    static final String LOG_TAG = CityMapV2Activity.class.getSimpleName();

    private ActionBar actionBar;

    private GoogleMap map;

    /**
     * Time in milliseconds of the last camera change that did work; starting at 0 lets the first
     * camera change through the two-second throttle.
     */
    private long lastCameraUpdate = 0;

    /**
     * Overlays for SquareItem squares from the loader; showSquareItem replaces an equal entry, so
     * each square has one entry at most.
     */
    private ArrayList<SquareOverlay> bundleOverlays;
    /**
     * Overlays for SquareCd squares; drawSquare and removeSquare find entries by equals on a new
     * SquareMarker, so each square has one entry at most.
     */
    private ArrayList<SquareMarker> squareMarkers;

    AreaManager areaManager = null;
    private SquareLoader squareLoader = null;

    /**
     * Selected entries: after any tap that hits something, at most one of these two is non-null,
     * because selecting in one list clears the other.
     */
    private SquareMarker selectedMarker = null;
    private SquareOverlay selectedOverlay = null;

    private Location lastLocation = null;
    private LocationProvider locationProvider = null;

    private LocationUpdater locationUpdater;

    private Menu menu;
    private SharedPreferences prefs;
    /**
     * Holds the overlay most recently added by drawSquare.
     */
    private GroundOverlay overlay;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_map_v2);
        getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Every other map call in this class assumes this is non-null, though onResume checks it
        // before moving the camera.
        map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        // The "filtre" key in this store picks which menu icon onCreateOptionsMenu marks.
        prefs = getSharedPreferences("playerPrefs", Context.MODE_PRIVATE);
        actionBar = getSupportActionBar();
        actionBar.setTitle(getBaseContext().getString(R.string.title_map_activity));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // With rotation and tilt off, the visible region in onCameraChange stays an upright
        // rectangle, so its far-left and near-right points are opposite corners.
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.setMyLocationEnabled(true);
        map.setOnCameraChangeListener(this);
        map.setOnMapClickListener(this);

        locationProvider = new LocationProvider();
        locationUpdater = new LocationUpdater(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new AreaManager and SquareLoader are made on each resume; onPause releases the
        // AreaManager and sets it to null, so the camera callbacks depend on this running first.
        areaManager = new AreaManager();
        areaManager.init(this);
        areaManager.setSquaresListener(this);
        squareLoader = new SquareLoader();
        squareLoader.init(this);
        squareLoader.setLocationListener(this);

        // The old overlays are taken off the map before the list is replaced; otherwise they would
        // stay drawn with nothing left to track or remove them.
        if (squareMarkers != null) {
            for (SquareMarker sm : squareMarkers) {
                if (sm.overlay != null) {
                    sm.overlay.remove();
                }
            }
        }
        squareMarkers = new ArrayList<SquareMarker>();

        bundleOverlays = new ArrayList<SquareOverlay>();

        LatLng position = null;
        // The saved point is in E6 microdegrees: a latitude of 48856600 divided by 1E6 gives
        // 48.8566.
        if (SessionState.getInstance().geoPoint != null) {
            position = new LatLng((double) SessionState.getInstance().geoPoint.getLatitudeE6() / 1E6,
                    (double) SessionState.getInstance().geoPoint.getLongitudeE6() / 1E6);
        }
        if (map != null && position != null) {
            // Zoom 15 is above the 13 that onCameraChange needs before it loads anything.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
        }
        UiHelper.setBusy(this, true);
        // The last known fix, which may be null; the activity also passes itself as the listener,
        // so later fixes arrive through onLocationReceived.
        lastLocation = locationProvider.requestLocation(this, this, true);
        if (lastLocation == null) {
            ToastHelper.makeToast(this, R.string.g_olocalisation_impossible_pour_le_moment_veuillez_patienter_,
                    Toast.LENGTH_LONG).show();
        } else {
            ToastHelper.makeToast(this, R.string.g_olocalisation_impossible_pour_le_moment_veuillez_patienter_,
                    Toast.LENGTH_LONG).show();
            // Saves the fix both as degrees and as an E6 GeoPoint, which the next onResume uses to
            // centre the camera.
            SessionState.getInstance().latitude = lastLocation.getLatitude();
            SessionState.getInstance().longitude = lastLocation.getLongitude();
            final GeoPoint geoPoint = new GeoPoint((int) (lastLocation.getLatitude() * 1E6),
                    (int) (lastLocation.getLongitude() * 1E6));
            SessionState.getInstance().geoPoint = geoPoint;
        }
        // Called with null as well when no fix was available.
        locationUpdater.updateLocation(lastLocation);
    }

    @Override
    public final void onAreaBundle(final AreaBundle bundle) {
        // The map and squareMarkers are only touched on the main thread, so the drawing is posted
        // there; Google Maps requires overlay changes on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                getBaseContext();
                // A null list means nothing to draw for this bundle.
                List<SquareCd> list = areaManager.getSquares(bundle);
                if (list != null) {
                    Log.d(LOG_TAG, "add from load bundle ->" + bundle.latitude + ":" + bundle.longitude);
                    for (SquareCd square : list) {
                        drawSquare(square);
                    }
                }
            }
        });
    }

    @Override
    public final void onSquaresLoaded(final List<SquareItem> squares) {
        for (SquareItem square : squares) {
            showSquareItem(square);
        }
    }

    /**
     * Finds the stored marker equal to a new probe, since only the stored one holds the overlay
     * that is really on the map. That overlay is taken off the map and the entry is dropped. If no
     * marker is equal, nothing happens.
     */
    private void removeSquare(SquareCd square) {
        SquareMarker squareToRemove = new SquareMarker(square);
        if (squareMarkers.contains(squareToRemove)) {
            for (SquareMarker sm : squareMarkers) {
                if (sm.equals(squareToRemove)) {
                    squareToRemove = sm;
                    if (squareToRemove.overlay != null) {
                        squareToRemove.overlay.remove();
                    }
                    break;
                }
            }
        } else {
            squareToRemove = null;
        }
        if (squareToRemove != null) {
            squareMarkers.remove(squareToRemove);
        }
    }

    /**
     * Redraws one square: any equal marker already stored is taken off the map and dropped first,
     * then a new 50 by 50 bitmap is drawn and added as a ground overlay. Because of that
     * replacement, calling it again for the same square keeps a single entry, which is how
     * selection and filter changes show up.
     */
    final void drawSquare(final SquareCd square) {
        SquareMarker marker = new SquareMarker(square);
        SquareMarker squareToRemove = marker;
        if (squareMarkers.contains(squareToRemove)) {
            for (SquareMarker sm : squareMarkers) {
                if (sm.equals(squareToRemove)) {
                    squareToRemove = sm;
                    if (squareToRemove.overlay != null) {
                        squareToRemove.overlay.remove();
                    }
                    break;
                }
            }
        } else {
            squareToRemove = null;
        }
        if (squareToRemove != null) {
            squareMarkers.remove(squareToRemove);
        }

        GoogleMap geoMap = map;

        int width = 50;
        int height = 50;
        int offset = 0;
        // The bitmap holds a filled square with its outline and the owner icon.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        Point p = new Point(offset, offset);
        path.moveTo(p.x, p.y);
        path.lineTo(p.x + width, p.y);
        path.lineTo(p.x + width, p.y + height);
        path.lineTo(p.x, p.y + height);
        path.close();
        Paint fill = new Paint();

        // Every filter but rally uses the owner's fill colour; rally colours the square by its
        // rally status.
        if (MapFilterSingleton.getInstance().filter == FilterEnum.filterNormal) {
            fill.setColor(square.owner.fillColor);
        } else if (MapFilterSingleton.getInstance().filter == FilterEnum.filterDiplomatie) {
            fill.setColor(square.owner.fillColor);
        } else if (MapFilterSingleton.getInstance().filter == FilterEnum.filterGangOnly) {
            fill.setColor(square.owner.fillColor);
        } else if (MapFilterSingleton.getInstance().filter == FilterEnum.filterMyGang) {
            fill.setColor(square.owner.fillColor);
        } else if (MapFilterSingleton.getInstance().filter == FilterEnum.filterPlayersOnly) {
            fill.setColor(square.owner.fillColor);
        } else if (MapFilterSingleton.getInstance().filter == FilterEnum.filterRally) {
            // Red, blue, yellow or green for the four statuses; any other status leaves the
            // Paint's default colour.
            if (square.rallyStatus == ralliementEnum.rallieFalse) {
                fill.setColor(Color.RED);
            } else if (square.rallyStatus == ralliementEnum.rallieNoMen) {
                fill.setColor(Color.BLUE);
            } else if (square.rallyStatus == ralliementEnum.rallieNow) {
                fill.setColor(Color.YELLOW);
            } else if (square.rallyStatus == ralliementEnum.rallieTrue) {
                fill.setColor(Color.GREEN);
            }
        }
        // Closed squares are filled more opaquely, at 180 of 255 against 100.
        if (square.closed) {
            fill.setAlpha(180);
        } else {
            fill.setAlpha(100);
        }
        fill.setStyle(Paint.Style.FILL);
        Paint stroke = new Paint();
        if (MapFilterSingleton.getInstance().filter == FilterEnum.filterNormal) {
            stroke.setColor(square.owner.strokeColor);
        } else if (MapFilterSingleton.getInstance().filter == FilterEnum.filterDiplomatie) {
            stroke.setColor(square.owner.strokeColor);
        } else if (MapFilterSingleton.getInstance().filter == FilterEnum.filterGangOnly) {
            stroke.setColor(square.owner.strokeColor);
        } else if (MapFilterSingleton.getInstance().filter == FilterEnum.filterMyGang) {
            stroke.setColor(square.owner.strokeColor);
        } else if (MapFilterSingleton.getInstance().filter == FilterEnum.filterPlayersOnly) {
            stroke.setColor(square.owner.strokeColor);
        } else if (MapFilterSingleton.getInstance().filter == FilterEnum.filterRally) {
            stroke.setColor(Color.BLACK);
        }
        // Width 6 when selected and 2 otherwise, but a closed square always gets 10, so a closed
        // selected square is drawn at 10.
        if (square.selected) {
            stroke.setStrokeWidth(6);
        } else {
            stroke.setStrokeWidth(2);
        }
        if (square.closed) {
            stroke.setStrokeWidth(10);
        }
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setAlpha(180);
        Paint iconAlpha = new Paint();
        iconAlpha.setAlpha(150);
        // Fill is drawn before stroke so the outline sits on top; the icon is drawn last at (12,
        // 12) with alpha 150.
        canvas.drawPath(path, fill);
        canvas.drawPath(path, stroke);
        canvas.drawBitmap(square.owner.icon, 12, 12, iconAlpha);

        final GroundOverlayOptions display = new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(bitmap));
        float distLat = 30000f;
        // E6 latitude span of the overlay, shrunk by the cosine of the latitude. At the equator:
        // cos is 1, 10 rounds to 10, 30000 / 10 gives 3000. At 60 degrees: cos is 0.5, 10 / 0.5
        // rounds to 20, 30000 / 20 gives 1500.
        long distLatitud = (int) Math.floor(distLat / Math.round(10 / Math.cos(Math.toRadians((long) square.location.getLatitudeE6() / 1E6))));
        // Takes away a twentieth: 3000 becomes 2850 and 1500 becomes 1425.
        distLatitud = distLatitud - (distLatitud / 20);
        // Corner at the same latitude, moved 2850 E6 units east, used as the north-east bound.
        GeoPoint tmp = new GeoPoint(square.location.getLatitudeE6(), (int) (square.location.getLongitudeE6() + 2850));
        LatLng northeast = OpenUrlActivity.a.convertGeoPointToLatLng(tmp);

        // Corner moved south by the span at the same longitude, used as the south-west bound;
        // together the bounds put the square's location at the overlay's top-left corner.
        tmp = new GeoPoint((int) (square.location.getLatitudeE6() - distLatitud), square.location.getLongitudeE6());
        LatLng southwest = OpenUrlActivity.a.convertGeoPointToLatLng(tmp);
        LatLngBounds bound = new LatLngBounds(southwest, northeast);
        // The bitmap is stretched over those bounds; the new overlay is stored on the marker so
        // removeSquare and later redraws can take it off the map.
        overlay = geoMap.addGroundOverlay(display.positionFromBounds(bound));
        marker.overlay = overlay;
        squareMarkers.add(marker);
    }

    /**
     * Swaps out the overlay of an equal stored item, if one is stored, for a new overlay built
     * from the item's own options.
     */
    private void showSquareItem(final SquareItem square) {
        SquareOverlay squareToRemove;
        SquareOverlay sqov = new SquareOverlay(square);
        // contains and findOverlay both use SquareOverlay.equals, so findOverlay returns the
        // stored instance whose overlay is on the map.
        if (bundleOverlays.contains(sqov)) {
            squareToRemove = findOverlay(sqov);
        } else {
            squareToRemove = null;
        }
        if (squareToRemove != null) {
            if (squareToRemove.overlay != null) {
                squareToRemove.overlay.remove();
            }
            bundleOverlays.remove(squareToRemove);
        }
        sqov.overlay = map.addGroundOverlay(square.createOverlayOptions());
        bundleOverlays.add(sqov);
    }

    /**
     * Linear search returning the first stored overlay equal to the probe, or null when no stored
     * overlay is equal.
     */
    private SquareOverlay findOverlay(SquareOverlay sqov) {
        SquareOverlay ret = null;
        for (SquareOverlay so : bundleOverlays) {
            if (so.equals(sqov)) {
                ret = so;
                break;
            }
        }

        return ret;
    }

    @Override
    public final void onLocationReceived(final Location location) {
        // Stores the fix the same way onResume does: 48.8566 degrees times 1E6 is cast to the int
        // 48856600. A null fix only shows a toast.
        if (location != null) {
            SessionState.getInstance().latitude = location.getLatitude();
            SessionState.getInstance().longitude = location.getLongitude();
            final GeoPoint geoPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
                    (int) (location.getLongitude() * 1E6));
            SessionState.getInstance().geoPoint = geoPoint;
        } else {
            ToastHelper.makeToast(this, R.string.g_olocalisation_impossible_pour_le_moment_veuillez_patienter_,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the first overlay whose bounds hold the tap point, checking loader items first and
     * squares second, so an item wins where the two overlap. A tap that hits nothing changes no
     * selection.
     */
    @Override
    public void onMapClick(LatLng position) {
        SquareOverlay overlay = null;

        if (bundleOverlays != null) {
            for (SquareOverlay sm : bundleOverlays) {
                if (sm.overlay != null) {
                    if (sm.overlay.getBounds().contains(position)) {
                        overlay = sm;
                        break;
                    }
                }
            }
        }
        if (overlay != null) {
            // The previous item is marked unselected before it is redrawn, so the redraw shows it
            // unselected.
            if (selectedOverlay != null) {
                selectedOverlay.item.setSelected(false);
                SquareItem prev = selectedOverlay.item;
                showSquareItem(prev);
            }
            // A selected square is cleared too, keeping at most one selection across both lists.
            if (selectedMarker != null) {
                selectedMarker.square.selected = false;
                SquareCd prev = selectedMarker.square;
                drawSquare(prev);
                selectedMarker = null;
            }
            // Tapping the already selected item clears it, redraws it, then selects and redraws it
            // again.
            overlay.item.setSelected(true);
            showSquareItem(overlay.item);
            selectedOverlay = overlay;
        } else {
            SquareMarker squareMarker = null;

            if (squareMarkers != null) {
                for (SquareMarker sm : squareMarkers) {
                    if (sm.overlay != null) {
                        if (sm.overlay.getBounds().contains(position)) {
                            squareMarker = sm;
                            break;
                        }
                    }
                }
            }
            if (squareMarker != null) {
                // The old square is marked unselected before drawSquare, which reads the selected
                // flag to choose a stroke width of 2.
                if (selectedMarker != null) {
                    selectedMarker.square.selected = false;
                    SquareCd prev = selectedMarker.square;
                    drawSquare(prev);
                }
                if (selectedOverlay != null) {
                    selectedOverlay.item.setSelected(false);
                    SquareItem prev = selectedOverlay.item;
                    showSquareItem(prev);
                    selectedOverlay = null;
                }
                // drawSquare replaces the stored marker with a new one, so the redraw with the
                // thick stroke reaches the map.
                squareMarker.square.selected = true;
                drawSquare(squareMarker.square);
                selectedMarker = squareMarker;
            }
        }
    }

    @Override
    public void onCameraChange(final CameraPosition position) {
        // Loading only happens at zoom 13 or closer.
        final float zoom = 13;
        final long currentTimeMillis = System.currentTimeMillis();
        // Throttle: a change less than 2000 ms after the last handled one is ignored. With
        // lastCameraUpdate at 10000, a change at 11500 is skipped and one at 12001 is handled.
        if (lastCameraUpdate + 2000 < currentTimeMillis) {
            lastCameraUpdate = currentTimeMillis;

            VisibleRegion region = map.getProjection().getVisibleRegion();
            LatLng southwest = region.farLeft;
            LatLng northeast = region.nearRight;

            // The value returned for the two opposite corners of the view must be under 4.5 before
            // bundle changes are checked.
            double radiusI = OpenUrlActivity.a.calculateDistance(southwest.latitude, southwest.longitude,
                    northeast.latitude, northeast.longitude);
            if (map.getCameraPosition().zoom >= zoom) {
                if (radiusI < 4.5) {
                    if (areaManager.shouldFetch(southwest, northeast)) {
                        final BundleChanges changes =
                                areaManager.getBundleChanges(OpenUrlActivity.a.convertLatLngToGeoPoint(southwest),
                                        OpenUrlActivity.a.convertLatLngToGeoPoint(northeast),
                                        getBaseContext());

                        if (changes != null) {
                            // Squares of bundles that left the view are removed before the bundle
                            // is released, while getSquares can still return them.
                            for (AreaBundle ab : changes.removed) {
                                getBaseContext();
                                List<SquareCd> list = areaManager.getSquares(ab);
                                if (list != null) {
                                    Log.d(LOG_TAG, "remove bundle ->" + ab.latitude + ":" + ab.longitude);
                                    for (SquareCd sc : list) {
                                        removeSquare(sc);
                                    }
                                }
                                areaManager.releaseBundle(ab);
                            }
                            // Added bundles are only looked up and logged in this loop; squares
                            // reach the map through drawSquare, which onAreaBundle calls for each
                            // square.
                            for (AreaBundle ab : changes.added) {
                                getBaseContext();
                                List<SquareCd> list = areaManager.getSquares(ab);
                                if (list != null) {
                                    Log.d(LOG_TAG, "add bundle ->" + ab.latitude + ":" + ab.longitude);
                                }
                            }
                        }
                    }
                }

                // Runs whenever zoom is 13 or closer, even if the corner check or shouldFetch
                // failed; the results come back through onSquaresLoaded.
                squareLoader.requestSquares(northeast, 35000.0);
            }
        }
    }

    @Override
    protected void onStart() {
        // Each lifecycle call is wrapped by a LifecycleTracker call before and after the
        // superclass call.
        LifecycleTracker.beforeStart();
        super.onStart();
        LifecycleTracker.afterStart();
    }

    @Override
    public void onUserLeaveHint() {
        LifecycleTracker.beforeLeave();
        super.onUserLeaveHint();
        LifecycleTracker.afterLeave();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LifecycleTracker.beforeResult();
        super.onActivityResult(requestCode, resultCode, data);
        LifecycleTracker.afterResult(this, requestCode, resultCode);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.beforePause();

        // Clears keep-screen-on while the activity is not in front.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Released and set to null here, then rebuilt in onResume.
        areaManager.release();
        areaManager = null;
        super.onPause();
        LifecycleTracker.afterPause();
    }

    @Override
    protected void onStop() {
        LifecycleTracker.beforeStop(this);
        super.onStop();
        LifecycleTracker.afterStop();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Marks one filter button from the saved "filtre" string. Values 1, 3, 4, 5, 6 and 7 pick
        // their own buttons; 0, 2 or any other number falls to the gang button, so "2" marks
        // buttonMapsGang. A non-numeric value makes parseInt throw NumberFormatException.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.activity_map_action_bar, menu);
        // Kept so onOptionsItemSelected and resetMenuIcons can change icons later; both assume
        // this has run.
        this.menu = menu;
        String st = prefs.getString("filtre", "0");
        int valeur = Integer.parseInt(st);
        if (this.menu != null) {
            switch (valeur) {
                case 1:
                    this.menu.findItem(R.id.buttonMapsGangJoueurs).setIcon(R.drawable.ic_ajout_adjoint);
                    break;
                case 3:
                    this.menu.findItem(R.id.buttonMapsMonGang).setIcon(R.drawable.ic_ajout_adjoint);
                    break;
                case 4:
                    this.menu.findItem(R.id.buttonMapsQG).setIcon(R.drawable.ic_ajout_adjoint);
                    break;
                case 5:
                    this.menu.findItem(R.id.buttonMapsRevenu).setIcon(R.drawable.ic_ajout_adjoint);
                    break;
                case 6:
                    resetMenuIcons();
                    this.menu.findItem(R.id.buttonMapsDiplomatie).setIcon(R.drawable.ic_ajout_adjoint);
                    break;
                case 7:
                    this.menu.findItem(R.id.buttonMapsRalliment).setIcon(R.drawable.ic_ajout_adjoint);
                    break;
                default:
                    this.menu.findItem(R.id.buttonMapsGang).setIcon(R.drawable.ic_ajout_adjoint);
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Up in the action bar closes the activity.
            case android.R.id.home:
                finish();
                break;
            // Each filter button clears every icon and then marks only itself, so one button at a
            // time shows as chosen.
            case R.id.buttonMapsGang:
                resetMenuIcons();
                menu.findItem(R.id.buttonMapsGang).setIcon(R.drawable.ic_ajout_adjoint);
                break;
            case R.id.buttonMapsGangJoueurs:
                resetMenuIcons();
                menu.findItem(R.id.buttonMapsGangJoueurs).setIcon(R.drawable.ic_ajout_adjoint);
                break;
            case R.id.buttonMapsJoueurs:
                resetMenuIcons();
                menu.findItem(R.id.buttonMapsJoueurs).setIcon(R.drawable.ic_ajout_adjoint);
                break;
            case R.id.buttonMapsMonGang:
                resetMenuIcons();
                menu.findItem(R.id.buttonMapsMonGang).setIcon(R.drawable.ic_ajout_adjoint);
                break;
            case R.id.buttonMapsRevenu:
                resetMenuIcons();
                menu.findItem(R.id.buttonMapsRevenu).setIcon(R.drawable.ic_ajout_adjoint);
                break;
            case R.id.buttonMapsQG:
                resetMenuIcons();
                menu.findItem(R.id.buttonMapsQG).setIcon(R.drawable.ic_ajout_adjoint);
                break;
            case R.id.buttonMapsDiplomatie:
                resetMenuIcons();
                menu.findItem(R.id.buttonMapsDiplomatie).setIcon(R.drawable.ic_ajout_adjoint);
                break;
            case R.id.buttonMapsRalliment:
                resetMenuIcons();
                FilterEnum f = FilterEnum.filterRally;
                // Squares are redrawn only when the filter really changes, since drawSquare reads
                // the filter to choose colours.
                if (MapFilterSingleton.getInstance().filter != f) {
                    MapFilterSingleton.getInstance().filter = f;
                    // The squares are copied out first because drawSquare removes from and adds to
                    // squareMarkers; changing that list while looping over it would throw
                    // ConcurrentModificationException.
                    List<SquareCd> squareMarkersToDraw = new ArrayList<SquareCd>();
                    for (SquareMarker sm : squareMarkers) {
                        if (sm.square != null) {
                            squareMarkersToDraw.add(sm.square);
                        }
                    }
                    for (SquareCd sc : squareMarkersToDraw) {
                        drawSquare(sc);
                    }
                }
                menu.findItem(R.id.buttonMapsRalliment).setIcon(R.drawable.ic_ajout_adjoint);
                break;
        }
        // Returns false for every item, the home button included.
        return false;
    }

    /**
     * Sets all eight filter buttons to the unselected icon; menu must already be set by
     * onCreateOptionsMenu.
     */
    private void resetMenuIcons() {
        menu.findItem(R.id.buttonMapsGang).setIcon(R.drawable.ic_suppr_adjoint);
        menu.findItem(R.id.buttonMapsGangJoueurs).setIcon(R.drawable.ic_suppr_adjoint);
        menu.findItem(R.id.buttonMapsJoueurs).setIcon(R.drawable.ic_suppr_adjoint);
        menu.findItem(R.id.buttonMapsMonGang).setIcon(R.drawable.ic_suppr_adjoint);
        menu.findItem(R.id.buttonMapsRevenu).setIcon(R.drawable.ic_suppr_adjoint);
        menu.findItem(R.id.buttonMapsQG).setIcon(R.drawable.ic_suppr_adjoint);
        menu.findItem(R.id.buttonMapsRalliment).setIcon(R.drawable.ic_suppr_adjoint);
        menu.findItem(R.id.buttonMapsDiplomatie).setIcon(R.drawable.ic_suppr_adjoint);
    }
}
