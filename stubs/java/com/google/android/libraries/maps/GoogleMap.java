// Stand-in for the Maps SDK v3 class of the same name (not served; the SDK is a renderer), written
// from its callers. It keeps the camera and what the code adds, calls the listeners the code sets
// and maps degrees to the view's pixels; it draws nothing.
package com.google.android.libraries.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.Circle;
import com.google.android.libraries.maps.model.CircleOptions;
import com.google.android.libraries.maps.model.GroundOverlay;
import com.google.android.libraries.maps.model.GroundOverlayOptions;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		/** True when the click is used up. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnGroundOverlayClickListener {
		void onGroundOverlayClick(GroundOverlay groundOverlay);
	}

	public interface OnCameraMoveListener {
		void onCameraMove();
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	/** A tap this close to a marker's position, in pixels, hits the marker. */
	private static final int MARKER_TOUCH_RADIUS = 24;

	private final View mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
	private boolean mCameraMovePosted;
	private final List<GroundOverlay> mGroundOverlays = new ArrayList<>();
	private final List<Marker> mMarkers = new ArrayList<>();
	private final List<Circle> mCircles = new ArrayList<>();
	private OnMapClickListener mMapClickListener;
	private OnMapLongClickListener mMapLongClickListener;
	private OnMarkerClickListener mMarkerClickListener;
	private OnGroundOverlayClickListener mGroundOverlayClickListener;
	private OnCameraMoveListener mCameraMoveListener;
	private OnCameraIdleListener mCameraIdleListener;

	/**
	 * @param view the map's view, whose size the projection uses.
	 */
	GoogleMap(View view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Projection getProjection() {
		return new Projection(mCamera, mView.getWidth(), mView.getHeight(), mView.getResources().getDisplayMetrics().density);
	}

	/**
	 * The camera moves at once. As on the real map, the move and idle listeners hear of it later
	 * on the main thread, once for all the moves made before then.
	 */
	public void moveCamera(CameraUpdate update) {
		mCamera = update.apply(mCamera);
		if (!mCameraMovePosted) {
			mCameraMovePosted = true;
			mHandler.post(() -> {
				mCameraMovePosted = false;
				if (mCameraMoveListener != null) {
					mCameraMoveListener.onCameraMove();
				}
				if (mCameraIdleListener != null) {
					mCameraIdleListener.onCameraIdle();
				}
			});
		}
	}

	/**
	 * Nothing is drawn, so there is nothing to animate: the same as moveCamera.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay groundOverlay = new GroundOverlay(options, mGroundOverlays);
		mGroundOverlays.add(groundOverlay);
		return groundOverlay;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mMarkers);
		mMarkers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, mCircles);
		mCircles.add(circle);
		return circle;
	}

	/**
	 * Removes every overlay, marker and circle.
	 */
	public void clear() {
		mGroundOverlays.clear();
		mMarkers.clear();
		mCircles.clear();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) {
		mGroundOverlayClickListener = listener;
	}

	public void setOnCameraMoveListener(OnCameraMoveListener listener) {
		mCameraMoveListener = listener;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		mCameraIdleListener = listener;
	}

	/**
	 * Not in the real API: the overlays on the map, for tests.
	 */
	public List<GroundOverlay> getGroundOverlays() {
		return new ArrayList<>(mGroundOverlays);
	}

	/**
	 * Not in the real API: the markers on the map, for tests.
	 */
	public List<Marker> getMarkers() {
		return new ArrayList<>(mMarkers);
	}

	/**
	 * Not in the real API: the circles on the map, for tests.
	 */
	public List<Circle> getCircles() {
		return new ArrayList<>(mCircles);
	}

	/**
	 * Not in the real API: a tap on the map at this point, as a finger would make it. The last
	 * added visible marker near the point takes it, else the highest clickable overlay under it,
	 * else the map. Nothing is shown when a marker click is not used up.
	 */
	public void click(LatLng point) {
		Projection projection = getProjection();
		Point tap = projection.toScreenLocation(point);
		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			Marker marker = mMarkers.get(i);
			Point p = projection.toScreenLocation(marker.getPosition());
			if (marker.isVisible() && Math.hypot(p.x - tap.x, p.y - tap.y) <= MARKER_TOUCH_RADIUS) {
				if (mMarkerClickListener != null) {
					mMarkerClickListener.onMarkerClick(marker);
				}
				return;
			}
		}
		GroundOverlay top = null;
		for (GroundOverlay groundOverlay : mGroundOverlays) {
			if (groundOverlay.isVisible() && groundOverlay.isClickable() && groundOverlay.getBounds().contains(point)
					&& (top == null || groundOverlay.getZIndex() >= top.getZIndex())) {
				top = groundOverlay;
			}
		}
		if (top != null && mGroundOverlayClickListener != null) {
			mGroundOverlayClickListener.onGroundOverlayClick(top);
		} else if (mMapClickListener != null) {
			mMapClickListener.onMapClick(point);
		}
	}

	/**
	 * Not in the real API: a long press on the map at this point.
	 */
	public void longClick(LatLng point) {
		if (mMapLongClickListener != null) {
			mMapLongClickListener.onMapLongClick(point);
		}
	}
}
