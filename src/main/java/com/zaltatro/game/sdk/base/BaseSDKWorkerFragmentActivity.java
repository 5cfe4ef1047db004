/*
 * SDK base activity with the same reference counting, initialization check, theme, fullscreen and
 * orientation setup as BaseSDKFragmentActivity, plus two additions. Each instance registers a
 * receiver for the back-to-game broadcast action that finishes it, and unregisters it in
 * onDestroy. The current User is also saved into the instance state and put back into UserManager
 * on re-creation, before the initialization check and super.onCreate.
 */
package com.zaltatro.game.sdk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.zaltatro.framework.base.BaseWorkerFragmentActivity;
import com.zaltatro.game.sdk.api.common.IEventCode;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 要使用SDK的所有Activity必须继承这个行，否则没有标题栏风格以及没有做sdk初始化检查
 */
public class BaseSDKWorkerFragmentActivity extends BaseWorkerFragmentActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 增加引用数量
        SdkCore.incrementRefCount();
        
        // Each instance registers its own receiver, so one broadcast of this action closes every
        // live screen of this type.
        backReceiver = new BackToGameReceiver();
        IntentFilter filter = new IntentFilter("com.zaltatro.game.sdk.action_back_to_game");
        registerReceiver(backReceiver, filter);
        
        // A restored bundle puts the saved user back into UserManager before super.onCreate
        // rebuilds the screen. A missing user leaves UserManager unchanged.
        if (savedInstanceState != null) {
            User user = (User) savedInstanceState.getSerializable("user");
            if (user != null) {
                UserManager.getInstance().setCurrentUser(user);
            }
        }
        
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
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // 初始化
        super.onCreate(savedInstanceState);

    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The screens make their fragments anew in onCreate and keep them in fields, so only the
        // views' state is kept, not the fragments'.
        outState.remove("android:support:fragments");
        // Only a non-null current user is saved, under the same "user" key that onCreate reads
        // back.
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            outState.putSerializable("user", user);
        }
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // 减少引用
        SdkCore.decrementRefCount();
        if (SdkCore.getRefCount() == 0) {
            // 所有SDK界面均已关闭时通知平台
            PlatformEventDispatcher.dispatchEvent(IEventCode.GO_BACK_TO_GAME, null);
        }
        
        // Matches the registerReceiver in onCreate; a receiver left registered would outlive the
        // activity.
        if (backReceiver != null) {
            unregisterReceiver(backReceiver);
        }
    }
    
    private BackToGameReceiver backReceiver;
    
    class BackToGameReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again even though the filter already limits it, so a null
            // action is ignored.
            if (action != null && action.equals("com.zaltatro.game.sdk.action_back_to_game")) {
                finish();
            }
        }
    }
}
