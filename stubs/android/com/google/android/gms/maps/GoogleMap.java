// Stands in for Google Play services' GoogleMap (written from the app's calls).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

// Keeps markers, circles, camera and settings in memory; draws nothing.
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    // The fragment's view, whose size places the camera target on screen; null before onCreateView.
    View view;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private boolean cameraChangePending;

    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    // Reports the camera as it stands once the moves of this main-loop turn are done.
    private final Runnable cameraChangeReport = new Runnable() {
        @Override
        public void run() {
            cameraChangePending = false;
            if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(camera);
        }
    };

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void clear() {
        markers.clear();
        circles.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.applyTo(camera));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    // Nothing is drawn, so an animation ends at once; the callback hears of it on the main looper.
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        setCamera(update.applyTo(camera));
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        CameraPosition next = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        if (next.equals(camera)) return;
        camera = next;
        if (!cameraChangePending) {
            cameraChangePending = true;
            handler.post(cameraChangeReport);
        }
    }

    // Places the camera target at the centre of the view less the padding.
    public Projection getProjection() {
        int width = view != null ? view.getWidth() : 0;
        int height = view != null ? view.getHeight() : 0;
        return new Projection(camera,
                paddingLeft + (width - paddingLeft - paddingRight) / 2,
                paddingTop + (height - paddingTop - paddingBottom) / 2);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    // Test accessor: the markers on the map, in the order they were added.
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    // Test accessor: the circles on the map, in the order they were added.
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    // Test hook: the user taps a marker; returns what the app's listener returned.
    public boolean performMarkerClick(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    // Test hook: the user taps the map at a point with no marker.
    public void performMapClick(LatLng point) {
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    // Test hook: the user long-presses the map at a point.
    public void performLongClick(LatLng point) {
        if (onMapLongClickListener != null) onMapLongClickListener.onMapLongClick(point);
    }
}
