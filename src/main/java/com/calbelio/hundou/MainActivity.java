/*
 * Hosts a Cocos2d-x game: the native library is loaded with the class, lifecycle callbacks are
 * forwarded to GameHelper, and the screen orientation comes from the KGPlatform SDK configuration.
 */
package com.calbelio.hundou;

import android.os.Bundle;
import android.view.KeyEvent;

import com.hundou.lib.GameHelper;
import com.zaltatro.game.sdk.api.online.KGPlatform;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends Cocos2dxActivity {
	private long exitTime;
	static {
		// Runs once when the class loads, so the native code is in place before any instance's
		// onCreate.
		System.loadLibrary("game");
	}
	public MainActivity() {
		exitTime = 0l;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		GameHelper.onCreate(this);
		setRequestedOrientation(KGPlatform.getSDKConfig().getActivityOrientation());
	}

	protected void onPause() {
		super.onPause();
		GameHelper.onPause();

	}

	protected void onResume() {
		super.onResume();
		GameHelper.onResume();
	}

	protected void onDestroy() {
		// GameHelper is torn down before the superclass, the reverse of the order used in
		// onCreate.
		GameHelper.onDestroy();
		super.onDestroy();

	}

	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView cocos2dxglsurfaceview = new Cocos2dxGLSurfaceView(this);
		// Asks for an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		cocos2dxglsurfaceview.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return cocos2dxglsurfaceview;
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		// The back key is consumed and passed to GameHelper.exit(); other keys get
		// default handling.
		boolean bInterceptor = false;
		if(keyCode == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_DOWN)
		{
			GameHelper.exit();
			bInterceptor = true;
		}
		else {
			bInterceptor = super.onKeyDown(keyCode, keyevent);
		}
		return bInterceptor;
	}
}
