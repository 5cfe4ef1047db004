/*
 * Builds a Parcelable.Creator by wrapping the given callbacks in a new
 * ParcelableCompatCreatorHoneycombMR2.
 */
package com.zaltatro.framework.v4;

import android.os.Parcelable;

/** @hide */
class ParcelableCompatCreatorHoneycombMR2Stub {

    static <T> Parcelable.Creator<T> instantiate(ParcelableCompatCreatorCallbacks<T> callbacks) {
        return new ParcelableCompatCreatorHoneycombMR2<T>(callbacks);
    }

}
