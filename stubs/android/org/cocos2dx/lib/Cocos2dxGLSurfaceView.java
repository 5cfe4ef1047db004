/*
 * Stand-in for the Cocos2d-x engine (org.cocos2dx.lib): the game's GL surface, with no renderer
 * (the game's scenes live in the native library, which is not in the source).
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
