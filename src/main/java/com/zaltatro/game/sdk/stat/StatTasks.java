/*
 * Static entry points that each build one report object and queue it for background sending. Each
 * report method reads any user or SdkCore values it needs on the calling thread and builds a
 * BaseStatPackage subclass. It then passes that object to submitTask(), which runs send() on a
 * shared thread pool, so no network work blocks the caller. Nothing is returned; failures show up
 * only in the log.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import com.zaltatro.game.sdk.api.GameEnterStatRequest;
import com.zaltatro.game.sdk.api.GameStatRequest;
import com.zaltatro.game.sdk.api.common.StaticsParams;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatTasks {
    
    /**
     * A cached pool starts threads as needed and reuses idle ones, so reports submitted together
     * run in parallel with no cap on thread count.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static void submitTask(final BaseStatPackage staticsTask) {
        // A null task is ignored. send() and its network check run on a pool thread, not on the
        // caller's.
        if (staticsTask != null) {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    staticsTask.send();
                }
            });
        }
    }
    
    /**
     * 道具、经验值修改接口 默认带上用户名
     * 
     * @param context
     * @param itemid
     */
    public static void reportItemStatDefault(Context context, int itemid) {
        // Stat type 0, with the current user's nickname.
        reportItemStatWithUser(context, itemid, 0);
    }

    /**
     * 道具、经验值修改接口 不带用户名
     * 
     * @param context
     * @param itemid
     */
    public static void reportItemStatNoNickname(Context context, int itemid) {
        // Stat type 0, with no user name.
        reportItemStatAnonymous(context, itemid, 0);
    }

    /**
     * 道具、经验值修改接口 默认不带上用户名
     * 
     * @param context
     * @param itemid
     * @param stattype
     */
    public static void reportItemStatAnonymous(Context context, int itemid, int stattype) {
        // The empty nickname makes ItemStatRequest leave out its UserName field.
        ItemStatRequest task = new ItemStatRequest(context, itemid, stattype, "");
        submitTask(task);
    }

    /**
     * 道具、经验值修改接口
     * 
     * @param context
     * @param itemid
     * @param stattype
     */
    public static void reportItemStatWithUser(Context context, int itemid, int stattype) {
        // The nickname is read now, on the caller's thread. Unlike reportInit there is no
        // try/catch, so anything thrown while reading it reaches the caller.
        String nickname = UserManager.getInstance().getCurrentUserCopy().getNickName();
        ItemStatRequest task = new ItemStatRequest(context, itemid, stattype, nickname);
        submitTask(task);
    }

    /**
     * 启动统计
     * 
     * @param context
     */
    public static void reportStartup(Context context) {
        StartupStatRequest task = new StartupStatRequest(context);
        submitTask(task);
    }

    /**
     * 启动统计 cmd=3
     * 
     * @param context
     */
    public static void reportGameCenterClick(Context context) {
        GameCenterClickStatRequest task = new GameCenterClickStatRequest(context);
        submitTask(task);
    }

    /**
     * 启动统计 cmd=2
     * 
     * @param context
     */
    public static void reportUserCenterClick(Context context) {
        UserCenterClickStatRequest task = new UserCenterClickStatRequest(context);
        submitTask(task);
    }

    /**
     * 注册统计
     * 
     * @param context
     * @param cmd
     * @param type
     */
    public static void reportRegister(Context context, int cmd, int type) {
        RegisterStatRequest task = new RegisterStatRequest(context, cmd, type);
        submitTask(task);
    }

    /**
     * sdk崩溃日志
     * 
     * @param context
     * @param crashLog
     * @param mark
     */
    public static void reportErrorLog(Context context, String crashLog, int mark) {
        ErrorLogRequest task = new ErrorLogRequest(context, crashLog, mark);
        submitTask(task);
    }

    /**
     * 充值取消统计
     * 
     * @param context
     */
    public static void reportRechargeCancel(Context context, String username, int chargetype,
            String orderid, int recordtype, int errorcode, String errormsg) {
        RechargeCancelRequest task = new RechargeCancelRequest(context, username, chargetype,
                orderid, recordtype, errorcode, errormsg);
        submitTask(task);
    }

    /**
     * 玩家启动游戏、初始化接口 统计类型为1
     * 
     * @param context
     */
    public static void reportInitDefault(Context context) {
        // Passes StaticsParams.TYPE_LOGIN as the stat type id.
        reportInit(context, StaticsParams.TYPE_LOGIN);
    }

    /**
     * 玩家启动游戏、初始化接口
     * 
     * @param context
     * @param staticsTypeId
     */
    public static void reportInit(Context context, int staticsTypeId) {
	    // Any exception while reading SdkCore or user values, or while building the request, is
	    // printed and the report is dropped, so it does not reach the caller.
	    try {
        	int merchantid = SdkCore.getMerchantId();
        	long appid = SdkCore.getAppId();
        	String appkey = SdkCore.getAppKey();
        	int gameid = SdkCore.getGameId();
        	int serverid = SdkCore.getServerId();
        	String nickname = UserManager.getInstance().getCurrentUserCopy().getNickName();
        	int channelid = SdkCore.getChannelId();
        	String imei = SdkCommonUtils.getMachineSn(context);
        	// submitTask() accepts this object, so GameStatRequest is a BaseStatPackage subclass
        	// and is sent the same way.
        	GameStatRequest task = new GameStatRequest(context, merchantid, appid,
	                    appkey, gameid, serverid, nickname, staticsTypeId, channelid, imei);
	        	submitTask(task);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
    }

    /**
     * 玩家进入角色接口
     */
    public static void reportRole(Context context, String roleid, String rolename, int rolelevel, int stattype) {
	    // Follows the same pattern as reportInit, adding the game type and the role id, name,
	    // level and stat type.
	    try {
        	int merchantid = SdkCore.getMerchantId();
        	long appid = SdkCore.getAppId();
        	String appkey = SdkCore.getAppKey();
        	int gameid = SdkCore.getGameId();
        	int serverid = SdkCore.getServerId();
        	String nickname = UserManager.getInstance().getCurrentUserCopy().getNickName();
        	int channelid = SdkCore.getChannelId();
        	String imei = SdkCommonUtils.getMachineSn(context);
        	int gametype = SdkCore.getGameType();
        	GameEnterStatRequest task = new GameEnterStatRequest(context, merchantid, appid, appkey, gameid, 
        							serverid, nickname, gametype, channelid, imei, roleid, rolename, rolelevel, stattype);
	        	submitTask(task);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
    }
    
    /**
     * 游戏中心打点统计
     */
    public static void reportGameCenterEvent(Context context, String gameid, String positionid, int itemid, 
            String statvalue, int errorcode, String errorlog, String mid, String uuid, String kugouid, 
            String kugoutoken, long clientAppid, String statParams) {
        // All event values come from the caller; only the device details are read later, at send
        // time.
        GameCenterEventRequest task = new GameCenterEventRequest(context, gameid, positionid, itemid, 
                statvalue, errorcode, errorlog, mid, uuid, kugouid, kugoutoken, clientAppid, statParams);
        submitTask(task);
    }
    
    /**
     * 游戏中心统计
     * 
     * @param context
     */
    public static void reportGameCenter(Context context) {
        GameCenterStatRequest task = new GameCenterStatRequest(context);
        submitTask(task);
    }
    
    /**
     * 充值成功请求
     * 
     * @param context
     * @param orderid
     */
    public static void reportRechargeSuccess(Context context, String orderid) {
        RechargeSuccessRequest task = new RechargeSuccessRequest(context, orderid);
        submitTask(task);
    }
}
