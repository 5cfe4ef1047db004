/*
 * Stand-in for the Cocos2d-x engine (org.cocos2dx.lib), whose Java part and native game library
 * are not in the source: an activity that shows the view its subclass creates.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Cocos2d-x, sets up no renderer.
        setContentView(onCreateView());
    }

    /** The game's surface; subclasses configure their own. */
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
