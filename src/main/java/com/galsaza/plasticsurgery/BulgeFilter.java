package com.galsaza.plasticsurgery;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;

/**
 * Bulges the picture around center. Radius is a fraction of the picture, scale runs from -1
 * (pinch) to 1 (bulge), and center is in normalized view coordinates.
 */
public class BulgeFilter extends GPUImageBulgeDistortionFilter {

    public BulgeFilter(float radius, float scale, PointF center) {
        super(radius, scale, center);
    }

}
