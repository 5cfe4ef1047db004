/*
 * Base activity that counts open SDK screens in SdkCore. onCreate increments the count, rejects an
 * uninitialized SDK, applies the SDK theme, fullscreen flag and orientation, and only then calls
 * super.onCreate. onDestroy decrements the count and dispatches GO_BACK_TO_GAME once it reaches
 * zero.
 */
package com.zaltatro.game.sdk.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.zaltatro.framework.base.BaseFragmentActivity;
import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 要使用SDK的所有Activity必须继承这个行，否则没有标题栏风格以及没有做sdk初始化检查
 */
public abstract class BaseSDKFragmentActivity extends BaseFragmentActivity {

    /**
     * Theme, window flag and orientation are set before super.onCreate, so they take effect before
     * any view is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 增加引用数量
        SdkCore.incrementRefCount();

        // 检查是否初始化
        if (!SdkCore.isInitialized()) {
            throw new RuntimeException("sdk还没有初始化.");
        }

        // 渲染SDK主题
        setTheme(ResourceIds.getStyleId(getApplicationContext(), "kg_SdkTheme"));

        // 全屏显示
        if (SdkCore.isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }

        // 屏幕方向
        if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Any orientation value other than portrait, including unspecified or sensor values,
            // becomes fixed landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // 初始化
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 减少引用
        SdkCore.decrementRefCount();
        // The counter is shared with BaseSDKWorkerFragmentActivity, so the event fires only when
        // the last SDK screen of either kind is destroyed.
        if (SdkCore.getRefCount() == 0) {
            // 所有SDK界面均已关闭时通知平台
            PlatformEventDispatcher.dispatchEvent(IEventCode.GO_BACK_TO_GAME, null);
        }
    }

}
