package com.zaltatro.framework.v4;

import android.graphics.Paint;
import android.view.View;

/**
 * View helpers that the support library of this SDK's era does not hold.
 */
public class ViewCompat {
    /**
     * Sets the view's layer type; the platform has had the call since Honeycomb.
     */
    public static void setLayerType(View view, int layerType, Paint paint) {
        // Calling this below API 11 fails at runtime, since the method does not exist there.
        view.setLayerType(layerType, paint);
    }
}
