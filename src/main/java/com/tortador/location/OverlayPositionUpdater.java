package com.tortador.location;

import android.graphics.Point;
import android.view.View;

public class OverlayPositionUpdater implements Runnable {
	final LocationMapFragment overlay;
	private int lastY;
	private int lastX;

	public OverlayPositionUpdater(LocationMapFragment overlayView) {
		overlay = overlayView;
		lastX = Integer.MIN_VALUE;
		lastY = Integer.MIN_VALUE;
	}

	@Override
	public void run() {
		overlay.handler.postDelayed(this, 16);
		// 60fps
		if ((overlay.selectedLatLng != null)
				&& (overlay.popupView.getVisibility() == View.VISIBLE)) {
			/* Convert from geo-coordinates to screen pixels. */
			Point markerXY = overlay.getMap().getProjection().toScreenLocation(overlay.selectedLatLng);
			/* Update position only when needs to be changed. */
			if ((lastX != markerXY.x) || (lastY != markerXY.y)) {

				/*
				 * Calculate the new top left corner in actual pixels.
				 */
				overlay.popupParams.x = markerXY.x - overlay.popupHalfWidth;
				overlay.popupParams.y =  markerXY.y - overlay.popupHeight
						- overlay.defaultZoom - 30;
				overlay.popupView.setLayoutParams(overlay.popupParams);
				lastX = markerXY.x;
				lastY = markerXY.y;
			}
		}
	}
}
