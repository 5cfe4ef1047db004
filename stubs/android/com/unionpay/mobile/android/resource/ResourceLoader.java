/*
 * Stand-in for the UnionPay payment SDK (com.unionpay.*), which is not in the source: only the
 * members that the app's code calls.
 */
package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/** Loads the SDK's images by id from the app's assets ("unionpay/<id>.png"). */
public class ResourceLoader {
    private static ResourceLoader instance;
    private final Context context;

    private ResourceLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ResourceLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceLoader(context);
        }
        return instance;
    }

    /** Returns null when the assets hold no image for the id. */
    public Drawable getDrawable(int id) {
        try {
            InputStream in = context.getAssets().open("unionpay/" + id + ".png");
            try {
                return Drawable.createFromStream(in, null);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
