/*
 * Adapts a callbacks object to the platform's class-loader-aware Parcelable creator, so a loader
 * the system passes when unparcelling reaches the callbacks.
 */
package com.zaltatro.framework.v4;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A {@link Parcelable.ClassLoaderCreator} that hands both creator calls to the callbacks.
 */
class ParcelableCompatCreatorHoneycombMR2<T> implements Parcelable.ClassLoaderCreator<T> {
    private final ParcelableCompatCreatorCallbacks<T> mCallbacks;

    public ParcelableCompatCreatorHoneycombMR2(ParcelableCompatCreatorCallbacks<T> callbacks) {
        mCallbacks = callbacks;
    }

    public T createFromParcel(Parcel in) {
        // The plain call has no loader, so the callbacks get null and must cope with it.
        return mCallbacks.createFromParcel(in, null);
    }

    public T createFromParcel(Parcel in, ClassLoader loader) {
        return mCallbacks.createFromParcel(in, loader);
    }

    public T[] newArray(int size) {
        return mCallbacks.newArray(size);
    }
}
