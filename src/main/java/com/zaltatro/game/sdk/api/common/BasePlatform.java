package com.zaltatro.game.sdk.api.common;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.game.sdk.api.GameRoleUploadApi;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

/**
 * sdk工具类，
 * 本类中提供的方法供三方开发者调用，<p>
 * 
 * 目前提供的方法如下：<p>
 * 1、得到当前用户的信息，见{@link #getCurrentUser()}；<p>
 * 2、进入充值中心，见{@link #enterRechargeCenter(Activity)}与{@link #enterRechargeCenter(Activity, int)}；<p>
 * 3、进入重新注册面板，{@link #enterRegister(Activity)}；<p>
 * 4、进入游戏中心面板，{@link #enterGameCenter(Activity)}；<p>
 * 5、得到sdk的版本名，见{@link #getVersionName()}；<p>
 * 6、切换登录账号，见{@link #changeAccount(Activity)}；<p>
 * 7、释放sdk所占的资源，或者关闭游戏，见{@link #release(boolean)}；<p>
 * 8、得到此次sdk初始化时所传入的{@link BaseSDKConfig}，见{@link #getSDKConfig()}；<p>
 * 9、如果游戏相关的角色信息有变动，通知sdk及时更新，见{@link #notifyGameInfoChanged(String, int)}；<p>
 * 10、发送进入游戏或者退出游戏的统计数据，见{@link #sendEnterGameStatics(String, int)}；
 * 与{@link #sendExitGameStatics(String, int)}。
 */
public abstract class BasePlatform {
	
	/**
	 * Every public entry point below calls this first, so using the SDK before it is initialised
	 * fails fast with a RuntimeException.
	 */
	public static void checkInit(){
		if(!SdkCore.isInitialized()){
			throw new RuntimeException("sdk还没有初始化.");
		}
	}
	
	/**
	 * 得到当前已登录的用户的信息。<p>
	 * 此方法要求已经调用过sdk初始化方法，请参考{@link BasePlatform}，
	 * 否则将抛出{@link RuntimeException}。
	 * 
	 * @return 当前的用户。
	 */
    public static User getCurrentUser(){
    	checkInit();
        return UserManager.getInstance().getCurrentUserCopy();
    }
    
    /**
     * 进入充值面板。<p>
     * 此方法要求已经调用过sdk初始化方法，请参考{@link BasePlatform}，
     * 否则将抛出{@link RuntimeException}。
     * 
     * @param activity，当前正在使用的Activity
     * 
     */
    public static void enterRechargeCenter(Activity activity){
    	checkInit();
        SdkCore.openRecharge(activity);
    }

    /**
     * 进入制定金额的充值面板。<p>
     * 此方法要求已经调用过sdk初始化方法，请参考{@link BasePlatform}，
     * 否则将抛出{@link RuntimeException}。
     * 
     * @param activity，当前正在使用的Activity
     * @param moneyNum , 需要充值的额度
     */
    public static void enterRechargeCenter(Activity activity, int moneyNum){
    	checkInit();
        SdkCore.openRechargeWithAmount(activity, moneyNum);
    }
    
    /**
     * 进入注册界面。<p>
     * 此方法要求已经调用过sdk初始化方法，请参考{@link BasePlatform}，
     * 否则将抛出{@link RuntimeException}。
     * 
     * @param activity，当前正在使用的Activity
     * 
     */
    public static void enterRegister(Activity activity){
    	checkInit();
    	SdkCore.openRegisterByPhone(activity);
    }
    
    /**
     * 进入游戏中心。<p>
     * 此方法要求已经调用过sdk初始化方法，请参考{@link BasePlatform}，
     * 否则将抛出{@link RuntimeException}。
     * 
     * @param activity，当前正在使用的Activity
     * 
     */
    public static void enterGameCenter(Activity activity){
    	checkInit();
    	SdkCore.openGameCenter(activity);
    }
    
    /**
     * 得到当前sdk的版本名。
     * 此方法要求已经调用过sdk初始化方法，请参考{@link BasePlatform}，
     * 否则将抛出{@link RuntimeException}。
     * 
     * @return sdk的版本名。
     */
    public static String getVersionName(){
    	checkInit();
        return SdkCore.getSdkVersionName();
    }
    
    /**
     * 进入登录面板，切换登录账号。
     * 此方法要求已经调用过sdk初始化方法，请参考{@link BasePlatform}，
     * 否则将抛出{@link RuntimeException}。
     * 
     * @param activity，当前正在使用的Activity
     * 
     */
    public static void changeAccount(Activity activity){
    	checkInit();
        SdkCore.openLogin(activity);
    }
    
    /**
     * 发送进入游戏统计数据。<p>
     * 
     * 此方法要求已经调用过sdk初始化方法，请参考{@link BasePlatform}，
     * 否则将抛出{@link RuntimeException}。
     * 
     * @param roleName，游戏中的角色名
     * @param roleLevel，游戏中的角色等级
     * 
     */
    public static void sendEnterGameStatics(String roleName, int roleLevel){
    	checkInit();
        // The role id is always sent as "0". The last argument is 0 for entering the game and 1
        // for leaving it.
        String roleId = "0";
        StatTasks.reportRole(SdkCore.getAppContext(), roleId, roleName, roleLevel, 0);
    }
    
    /**
     * 发送退出游戏统计数据。<p>
     * 
     * 此方法要求已经调用过sdk初始化方法，请参考{@link BasePlatform}，
     * 否则将抛出{@link RuntimeException}。
     * 
     * @param roleName，游戏中的角色名
     * @param roleLevel，游戏中的角色等级
     * 
     */
    public static void sendExitGameStatics(String roleName, int roleLevel){
    	checkInit();
        String roleId = "0";
        StatTasks.reportRole(SdkCore.getAppContext(), roleId, roleName, roleLevel, 1);
    }
    
    /**
     * 发送自定义统计数据。<p>
     * 此方法要求已经调用过sdk初始化方法，请参考{@link BasePlatform}，
     * 否则将抛出{@link RuntimeException}。
     * 
     * @param context，当前正在使用的Context
     * @param staticsTypeId，统计类型，参考{@link StaticsParams}
     * 
     */
    public static void sendCustomStatics(Context context, int staticsTypeId){
    	checkInit();
        StatTasks.reportInit(context, staticsTypeId);
    }
    
    /**
     * 释放sdk所占的资源，或者关闭游戏。
     * 此方法要求已经调用过sdk初始化方法，请参考{@link BasePlatform}，
     * 否则将抛出{@link RuntimeException}。
     * 
     * @param killProcess，true，如果需要关闭游戏；反之，只释放sdk的资源。
     * 
     */
    public static void release(boolean killProcess){
    	checkInit();
    	SdkCore.exitSdk(killProcess);
    }
    
    /**
     * 得到此次sdk初始化时所传入的{@link BaseSDKConfig}。
     * 此方法要求已经调用过sdk初始化方法，请参考{@link BasePlatform}，
     * 否则将抛出{@link RuntimeException}。
     * 
     * @return sdk初始化的时候传入的{@link BaseSDKConfig}。
     */
    public static BaseSDKConfig getSDKConfig(){
    	checkInit();
    	return SdkCore.getSdkConfig();
    }
    
    /**
     * 游戏角色信息变动时，在后台线程中上传角色名与等级。
     * 
     * @param roleName 游戏中的角色名
     * @param roleLevel 游戏中的角色等级
     * 
     */
    public static void notifyGameInfoChanged(final String roleName,
            final int roleLevel) {
    	// Unlike the doc comment above says, this also throws if the SDK has not been initialised,
    	// because checkInit runs outside the try block.
    	checkInit();
    	
        try {

            // All values are read on the calling thread before the worker thread starts, so the
            // upload uses the state as it was at call time.
            final int merchantid = SdkCore.getMerchantId();
            final long appid = SdkCore.getAppId();
            final String appKey = SdkCore.getAppKey();

            final String imei = SdkCommonUtils.getMachineSn(SdkCore
                    .getAppContext());

            final int gameid = SdkCore.getGameId();
            final int serverid = SdkCore.getServerId();
            // If there is no current user this throws inside the try block. The exception is
            // printed and no upload thread is started.
            final String username = UserManager.getInstance().getCurrentUser()
                    .getNickName();
            final int gameType = SdkCore.getGameType();
            final int channelid = SdkCore.getChannelId();
            
            // The upload runs on its own thread so the caller is not blocked by network work.
            // Failures on that thread are not passed back to the caller.
            new Thread() {
                public void run() {
                    GameRoleUploadApi task = new GameRoleUploadApi();
                    task.uploadRoleLevel(merchantid, appid, appKey, imei,
                            gameid, serverid, username, gameType, channelid,
                            "0", roleName, roleLevel);
                };
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
