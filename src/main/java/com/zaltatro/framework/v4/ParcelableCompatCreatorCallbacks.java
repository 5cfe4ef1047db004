package com.zaltatro.framework.v4;

import android.os.Parcel;

/** 
 * This is just a pointer to two functions, <code>createFromParcel(Parcel)</code>   
 * and <code>newArray(int)</code>, which must be supplied when instantiating an
 * <code>android.os.Parcelable.Creator</code> object.  
 *
 * @see android.os.Parcelable.Creator
 * @see ParcelableCompatCreatorHoneycombMR2
 */
public interface ParcelableCompatCreatorCallbacks<T> {
    /**
     * The loader is passed through so implementations can read nested parcelables that need a
     * specific class loader.
     */
    T createFromParcel(Parcel in, ClassLoader loader);
    T[] newArray(int size);
}
