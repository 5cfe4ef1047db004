package com.zaltatro.framework.v4;

import android.view.View;

/**
 * This class accesses methods on the {@link android.view.View View} class
 * for the Eclair MR1 compatibility layer.
 */
class ViewCompatEclairMr1 {
    /**
     * Delegates straight to View.isOpaque.
     */
    public static boolean isOpaque(View view) {
        return view.isOpaque();
    }
}
