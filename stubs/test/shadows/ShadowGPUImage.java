package shadows;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Stand-in for the device's GPU under Robolectric, which has none: GPUImage is told that OpenGL
 * ES 2.0 is there, and baking a filter returns a copy of the input instead of a GL rendering.
 * setFilter, setImage and deleteImage stay GPUImage's own; they only queue GL work.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        return bitmap.copy(bitmap.getConfig(), true);
    }

}
