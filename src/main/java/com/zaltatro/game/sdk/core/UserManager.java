/*
 * Keeps one current user for the whole process, saves users as encrypted JSON files on external
 * storage, and wraps the account network calls: temporary accounts, login, registration,
 * passwords, phone binding, user info, pay records and messages. Each user is serialized to JSON,
 * encrypted in place by SdkCommonUtils.encryptBytes, and written to a file named after its user
 * name in AppPaths.USER_DATA_DIR. The path of the latest user is kept both in SharedPreferences
 * and in an encrypted config file, and the game type decides which config file is used. The
 * network methods block on an API object, and on success most of them pass the updated user
 * through setCurrentUser, which records the path and rewrites the file before the callback runs.
 * Reading back falls through the preference path, the registered-user files and the config-file
 * path, in an order that depends on the method.
 */
package com.zaltatro.game.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.game.sdk.api.common.BaseSDKConfig;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.CodeCallback;
import com.zaltatro.game.sdk.callback.DualCallback;
import com.zaltatro.game.sdk.callback.ErrorCallback;
import com.zaltatro.game.sdk.callback.InfoCallback;
import com.zaltatro.game.sdk.callback.ListCallback;
import com.zaltatro.game.sdk.callback.LoginCallback;
import com.zaltatro.game.sdk.callback.NoticeCallback;
import com.zaltatro.game.sdk.callback.NotifyCallback;
import com.zaltatro.game.sdk.callback.OrderListCallback;
import com.zaltatro.game.sdk.callback.PrepareCallback;
import com.zaltatro.game.sdk.callback.ProgressCallback;
import com.zaltatro.game.sdk.callback.RegisterCallback;
import com.zaltatro.game.sdk.callback.StatusCallback;
import com.zaltatro.game.sdk.callback.TextCallback;
import com.zaltatro.game.sdk.callback.UserInfoCallback;
import com.zaltatro.game.sdk.callback.UserResultCallback;
import com.zaltatro.game.sdk.entity.PayRecord;
import com.zaltatro.game.sdk.api.BindPhoneApi;
import com.zaltatro.game.sdk.api.CheckBoundPhoneTask;
import com.zaltatro.game.sdk.api.ConsumeRecordsApi;
import com.zaltatro.game.sdk.api.DistributeAccountClient;
import com.zaltatro.game.sdk.api.LoginApi;
import com.zaltatro.game.sdk.api.MessageActionClient;
import com.zaltatro.game.sdk.api.MessageInfoApi;
import com.zaltatro.game.sdk.api.MessageListApi;
import com.zaltatro.game.sdk.api.MobileCheckClient;
import com.zaltatro.game.sdk.api.ModifyPasswordApi;
import com.zaltatro.game.sdk.api.PasswordLoginApi;
import com.zaltatro.game.sdk.api.RegisterApi;
import com.zaltatro.game.sdk.api.ResetPasswordApi;
import com.zaltatro.game.sdk.api.SimpleRegisterApi;
import com.zaltatro.game.sdk.api.SmsApi;
import com.zaltatro.game.sdk.api.TipsApi;
import com.zaltatro.game.sdk.api.UnBindPhoneApi;
import com.zaltatro.game.sdk.api.UserCenterApi;
import com.zaltatro.game.sdk.utils.FileUtils;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 管理类，用户管理类<br>
 * 所含功能：登录，绑定手机，解绑手机，注册，修改密码，重置密码，用户信息，消息
 */
public class UserManager
{
	/**
	 * Created lazily by getInstance; only that method is synchronized, so the other methods share
	 * currentUser with no locking.
	 */
	private static UserManager instance;
	/**
	 * Set only by setCurrentUser and changed in place by the password, phone and user-info
	 * methods; getAvailableUser can find a user on disk without assigning it here.
	 */
	private User currentUser;

	private UserManager()
	{
	}

	/**
	 * The lock on the class makes the null check and the creation one step, so two threads calling
	 * at once still get the same instance.
	 */
	public static synchronized UserManager getInstance()
	{
		if (instance == null)
		{
			instance = new UserManager();
		}
		return instance;
	}

	/**
	 * 将User对象序列化为JSON字节数组
	 * @param user
	 * @return
	 */
	private static byte[] serializeUser(User user)
	{
		// Every string field is written, with null turned into "", so each key is present in the
		// file; userType and kugouTokenAppId go in as numbers. Of these keys, readUserFile and
		// loadRegisteredUsers read back only userName, nickName, password, userType and the token
		// pair. If building the JSON throws, the method returns null.
		try
		{
			JSONObject j = new JSONObject();
			j.put("userName", user.getUserName() == null ? "" : user.getUserName());
			j.put("nickName", user.getNickName() == null ? "" : user.getNickName());
			j.put("password", user.getPassword() == null ? "" : user.getPassword());
			j.put("userType", user.getUserType());
			j.put("signature", user.getSignature() == null ? "" : user.getSignature());
			j.put("sex", user.getSex() == null ? "" : user.getSex());
			j.put("birthday", user.getBirthday() == null ? "" : user.getBirthday());
			j.put("age", user.getAge() == null ? "" : user.getAge());
			j.put("province", user.getProvince() == null ? "" : user.getProvince());
			j.put("city", user.getCity() == null ? "" : user.getCity());

			j.put("kugouTokenAppId", user.getKugouTokenAppId());			
			j.put("kugouToken", user.getKugouToken()==null ? "" : user.getKugouToken());
			
			String jsonStr = j.toString();
			if(!TextUtils.isEmpty(jsonStr)){
				return jsonStr.getBytes();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 读取SharedPrefrence中用户数据路径字段 
	 * @return
	 */
	private static String getLastUserPath()
	{
		// Returns null when no path has been saved; rememberUserPath with a null user stores ""
		// instead.
		return SdkCore.getAppContext().getSharedPreferences("last_user_path_setting", Context.MODE_PRIVATE).getString("userDataFilePath", null);
	}

	/**
	 * 读取sdcard中用户数据路径字段 
	 * @return
	 */
	private static String getUserPathFromSdcard()
	{
		// Stays null on any failure: no storage, no config file, empty data, or a parse error
		// swallowed below.
		String userDataFilePath = null;
		if (FileUtils.isStorageAvailable())
		{
			byte[] data = null;

			int type = SdkCore.getGameType();
			// Online games use CONFIG_FILE and every other game type uses SINGLE_CONFIG_FILE, the
			// same choice saveLastUserPath makes when writing, so each type reads back its own
			// file.
			if (type == BaseSDKConfig.GAME_TYPE_ONLINE)
			{
				if (FileUtils.isFileExists(AppPaths.CONFIG_FILE))
				{
					data = FileUtils.readFileBytes(AppPaths.CONFIG_FILE);
				}
			}
			else
			{
				if (FileUtils.isFileExists(AppPaths.SINGLE_CONFIG_FILE))
				{
					data = FileUtils.readFileBytes(AppPaths.SINGLE_CONFIG_FILE);
				}
			}

			if (data != null && data.length > 0)
			{
				// The bytes are decrypted in place, so they must be decrypted before being turned
				// into a String.
				SdkCommonUtils.decryptBytes(data);

				String dataString = new String(data);
				if (!TextUtils.isEmpty(dataString))
				{
					try
					{
						JSONObject jsonObject = new JSONObject(dataString);
						// getString throws when the key is absent; the empty catch then leaves the
						// result null.
						userDataFilePath = jsonObject.getString("userDataFilePath");
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		return userDataFilePath;		
	}

	/**
	 * 保存用户数据路径字段
	 * @param lastUserDataFilePath
	 */
	private static void saveLastUserPath(String lastUserDataFilePath)
	{
		// The preference is written even for an empty path, so an empty value replaces any earlier
		// path; commit writes synchronously.
		SdkCore.getAppContext().getSharedPreferences("last_user_path_setting", Context.MODE_PRIVATE).edit().putString("userDataFilePath", lastUserDataFilePath).commit();
		// The config file is updated only for a non-empty path, so an empty path leaves its
		// earlier content as it was.
		if (TextUtils.isEmpty(lastUserDataFilePath) == false)
		{
			if (FileUtils.isStorageAvailable())
			{
				// Both config files are created whatever the game type, but only the one matching
				// the type is written below.
				if (!FileUtils.isFileExists(AppPaths.CONFIG_FILE))
				{
					FileUtils.createFile(AppPaths.CONFIG_FILE, true);
				}
				if (!FileUtils.isFileExists(AppPaths.SINGLE_CONFIG_FILE))
				{
					FileUtils.createFile(AppPaths.SINGLE_CONFIG_FILE, true);
				}

				JSONObject jsonObject = new JSONObject();
				try
				{
					jsonObject.put("userDataFilePath", lastUserDataFilePath);

					// encryptBytes works on this array in place, and the encrypted array is what
					// gets written.
					byte[] data = jsonObject.toString().getBytes();
					//加密
					SdkCommonUtils.encryptBytes(data);

					int type = SdkCore.getGameType();
					if (type == BaseSDKConfig.GAME_TYPE_ONLINE)
					{
						FileUtils.writeFileBytes(AppPaths.CONFIG_FILE, data);
					}
					else
					{
						FileUtils.writeFileBytes(AppPaths.SINGLE_CONFIG_FILE, data);
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * 获取用户数据的路径， 用户名+".ud"
	 * @param user
	 * @return
	 */
	private static String getUserFilePath(User user)
	{
		// A null user gives "", which saveLastUserPath stores in preferences without touching the
		// config file.
		if (user == null)
		{
			return "";
		}
		else
		{
			// No separator is added, so USER_DATA_DIR has to supply one; user name "abc" gives
			// USER_DATA_DIR + "abc.ud".
			return new StringBuilder(AppPaths.USER_DATA_DIR).append(user.getUserName()).append(".ud").toString();
		}
	}

	/**
	 * 序列化用户，并保存到sdcard中
	 * @param user 用户实例，参数
	 * @return 是否保存成功
	 */
	public boolean saveUserData(User user)
	{
		// True only when the user is non-null, storage is available and no exception was thrown;
		// an existing file is overwritten.
		boolean result = false;
		if (user != null)
		{
			try
			{
				if (FileUtils.isStorageAvailable())
				{
					String userDataFilePath = getUserFilePath(user);
					if (!FileUtils.isFileExists(userDataFilePath))
					{
						FileUtils.createFile(userDataFilePath, true);
					}

					// serializeUser returns null if building the JSON fails.
					byte[] data = serializeUser(user);
					//加密
					SdkCommonUtils.encryptBytes(data);

					FileUtils.writeFileBytes(userDataFilePath, data);

					result = true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 删除用户数据
	 * @param user 用户
	 * @return  删除是否成功
	 */
	public boolean deleteUserData(User user)
	{
		boolean result = false;
		if (user != null)
		{
			try
			{
				if (FileUtils.isStorageAvailable())
				{
					String userDataFilePath = getUserFilePath(user);
					if (FileUtils.isFileExists(userDataFilePath))
					{
						FileUtils.deleteFile(userDataFilePath);
					}
					// Reported as success even when no file existed, so the result means "no file
					// remains" rather than "a file was deleted".
					result = true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 记录用户数据的路径，为用户数据目录/用户名+.ud
	 * @param user 用户
	 * @return 记录是否成功
	 */
	public boolean rememberUserPath(User user)
	{
		boolean result = false;
		try
		{
			// Records the path of the user file, not the user itself; the file is written
			// separately by saveUserData.
			String userDataFilePath = getUserFilePath(user);
			saveLastUserPath(userDataFilePath);

			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 加载最后登录用户,sharedpreference记录的上次用户名所对应的数据文件 
	 * @return 用户对象
	 */
	public User loadLastUser()
	{

		User user = null;
		if (FileUtils.isStorageAvailable())
		{
			try
			{
				// Uses only the SharedPreferences path, with no fallback to the registered files
				// or the config file; the result is null when the path, the file or its parsing is
				// missing.
				String userDataFilePath = getLastUserPath();
				user = readUserFile(userDataFilePath);

				if (user != null)
				{
					return user;
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return user;	
	}

	/**
	 * 加载最新登录过的用户  <br>
	 * 优先读取已注册用户列表，如果读取为空， <br>
	 * 则从sdcard记录的用户数据路径中读取
	 * @return user
	 */
	public User loadLatestUser()
	{
		User user = null;
		if (FileUtils.isStorageAvailable())
		{
			try
			{
				//1.已注册用户
				ArrayList<User> userlist =  loadRegisteredUsers();
				if(userlist!=null&& userlist.size()>0) {
					return userlist.get(0);
				}
				//2.sdcard记录的路径
				String userDataFilePath = getUserPathFromSdcard();
				user = readUserFile(userDataFilePath);
				if (user != null)
				{
					return user;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return user;
	}

	/**
	 * 获取用户数据文件， 通过已记录的文件路径 
	 * @param a_userDataFilePath  用户数据文件路径
	 * @return 
	 */
	private User readUserFile(String a_userDataFilePath)
	{
		User user = null;

		// Returns null for a missing file, empty data or any parse failure; only the stored fields
		// named below are restored.
		if (FileUtils.isFileExists(a_userDataFilePath))
		{
			byte[] data = FileUtils.readFileBytes(a_userDataFilePath);
			if (data != null && data.length > 0)
			{
				//解密
				SdkCommonUtils.decryptBytes(data);

				String s = new String(data);
				if (!TextUtils.isEmpty(s))
				{
					try
					{
						JSONObject j = new JSONObject(s);
						// getString and getInt throw on a missing key, and the catch below then
						// leaves the user null.
						String userName = j.getString("userName");
						String nickName = j.getString("nickName");
						String password = j.getString("password");

						int userType = j.getInt("userType");
						
						String kugouToken = "";
						long kugouTokenAppId = 0;
						
						// The token pair is read only when both keys are present and non-null;
						// otherwise it defaults to "" and 0.
						if(!j.isNull("kugouToken") && !j.isNull("kugouTokenAppId")){
							kugouToken = j.getString("kugouToken");
							kugouTokenAppId = j.getLong("kugouTokenAppId");
						}

						user = new User(userName, nickName, password, userType);
						
						user.setKugouToken(kugouToken);
						user.setKugouTokenAppId(kugouTokenAppId);
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return user;
	}

	/**
	 * 从用户数据目录中读取已注册用户
	 * @return ArrayList<User> 用户数据列表
	 */
	public ArrayList<User> loadRegisteredUsers()
	{
		// Null means storage is unavailable, the directory is missing or empty, or an outer
		// exception occurred. An empty list means files exist but none qualify.
		ArrayList<User> users = null;

		try
		{
			  if (!FileUtils.isStorageAvailable())
			  {
		        return users;
			  }
			  if(FileUtils.isFileExists(AppPaths.USER_DATA_DIR)){
				  int type = SdkCore.getGameType();
				  // Every file in the directory is read, whatever its extension.
				  List<File> files =  FileUtils.listFiles(AppPaths.USER_DATA_DIR);
				  if(files==null || files.size() == 0){
					  return users;
				  }
				  users = new ArrayList<User>();
				  for(File f : files){
					  byte[] data = FileUtils.readFileBytes(f.getAbsolutePath());
					  if (data != null && data.length > 0)
					  {
							// 解密
							SdkCommonUtils.decryptBytes(data);
							String s = new String(data);
							if (!TextUtils.isEmpty(s))
							{
								try
								{
									// An exception inside this try skips only the current file, so
									// one unreadable file does not empty the result.
									JSONObject j = new JSONObject(s);
									String userName = j.getString("userName");
									String nickName = j.getString("nickName");
									String password = j.getString("password");
									int userType = j.getInt("userType");
									
									String kugouToken = "";
									long kugouTokenAppId = 0;
									if(!j.isNull("kugouToken") && !j.isNull("kugouTokenAppId")){
										kugouToken = j.getString("kugouToken");
										kugouTokenAppId = j.getLong("kugouTokenAppId");
									}
									
									//1,只取普通账号
									if(userType == User.REGISTED_USER){
										// Only users whose stored type is REGISTED_USER get past
										// this point; temporary and other types are dropped.
										User user = new User(userName, nickName, password,
												userType);
										user.setKugouToken(kugouToken);
										user.setKugouTokenAppId(kugouTokenAppId);	
										
										// Online games drop user names of exactly 32 characters,
										// so a 32-character name is skipped and a 31-character one
										// kept; other game types drop any name containing "_".
										if (type == BaseSDKConfig.GAME_TYPE_ONLINE) {
											// 2，排除长度为32位的账号
											if (userName.length() != 32) {
												// 3,加入到结果集
												users.add(user);
											}
										} else {
											if (!userName.contains("_")) {
												users.add(user);
											}
										}
									}
								  }
									catch (Exception e)
								      {
								      }

							}  
					  } 
				 }
			 }
			 return users;
				
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;	
	}

	public User getCurrentUser()
	{
		// Returns the live object, so changes made by a caller change the shared current user
		// without saving it.
		return currentUser;
	}

	public User getCurrentUserCopy()
	{
		User user = null;
		if (currentUser != null)
		{
			// Returns what copySimpleUser builds, or null when there is no current user.
			user = currentUser.copySimpleUser();
		}
		return user;
	}

	/**
	 * 设置当前使用的用户，会把当前用户记录到默认user路径，以及保存用户数据到文件
	 * @param user
	 */
	public void setCurrentUser(User user)
	{
		// The field is set first, then the path is recorded and the file rewritten. A null user
		// clears the field, stores an empty preference path and saves nothing.
		currentUser = user;
		rememberUserPath(currentUser);
		saveUserData(currentUser);
	}

	/**
	 * 用户是否已绑定手机
	 * @return  是否已绑定
	 */
	public boolean hasBindPhone()
	{
		// False with no current user, or when the bound number is null or "", as unbindPhone and
		// login set it.
		return currentUser != null && TextUtils.isEmpty(currentUser.getBindPhoneNum()) == false;
	}

	/**
	 * 分配临时账号
	 * @param a_merchantId          应用的商户号 (必填) 
	 * @param a_appId               应用的Id(必填) 
	 * @param a_channelId           渠道号（必填） 
	 * @param a_gameId              游戏id （选填）  
	 * @param a_serverId            游戏的服务器id（选填）  
	 * @param a_appKey              应用的appkey（必填） 
	 * @param a_imei                终端需要进行联网操作的设备id，即平台的imei(必填) 
	 * @param listener
	 */
	public void requestTempUser(int a_merchantId, long a_appId, int a_channelId, int a_gameId, int a_serverId, String a_appKey, String a_imei,
			UserResultCallback listener)
	{
		// A null listener throws before any network call is made.
		if (listener == null)
		{
			throw new RuntimeException("OnTempUserCreateListener can't be null");
		}

		DistributeAccountClient task = new DistributeAccountClient();
		// The call returns its result directly, so this method blocks its calling thread until the
		// request finishes.
		DistributeAccountClient.DistributeAccountResult result = task.distributeAccount(a_merchantId, a_appId, a_channelId, a_gameId, a_serverId, a_appKey, a_imei);
		if (result != null)
		{
			if (result.isSuccess())
			{
				// A temporary user gets an empty password and type TEMP_USER, and setCurrentUser
				// runs before onSuccess, so the listener sees a user already saved.
				User user = new User();
				user.setNickName(result.getNickName());// 昵称
				user.setToken(result.getToken());// token
				user.setUnixTime(result.getUnixtime());// 时间戳
				user.setUserName(result.getUserName());// 注册id
				user.setPassword(""); // 密码
				user.setUserType(User.TEMP_USER); // 用户类型（0-临时用户，1-普通用户， 3-单机用户）
				user.setHasGift(result.getHasGift() == 1);
				user.setCanGetGift(result.getCanGetGift() == 1);
				user.setKubiNum(result.getKubiNum()); // 酷币数量
				setCurrentUser(user);
				listener.onSuccess(user);
				return;
			}
			else
			{
				listener.onFailed(result.getPrompt());
				return;
			}
		}
		// Reached only when the client returned no result at all.
		listener.onFailed("分配临时账号失败");
	}

	/**
	 * 登陆
     * @param a_userName            酷狗游戏账号 
     * @param a_password            账号密码（若使用酷狗账号登陆则为酷狗token） 
     * @param a_merchantId          应用的商户号 (必填) 
     * @param a_appId               应用的Id(必填) 
     * @param a_gameId              游戏id
     * @param a_appKey              应用的appkey（必填） 
     * @param a_sdkVersion          sdk版本
     * @param a_interfaceVersion    登录来源，0为账号密码登录
     * @param kugouTokenAppId       酷狗token对应的appid
	 */
	public void login(String a_userName, String a_password, int a_merchantId, long a_appId, int a_gameId, String a_appKey, int a_sdkVersion,
			int a_interfaceVersion,long kugouTokenAppId, LoginCallback listener)
	{
		if (listener == null)
		{
			throw new RuntimeException("OnLoginListener can't be null");
		}
		
		LoginApi.LoginResponse result = null;
		PasswordLoginApi passwordLoginTask = null;
		
		int type = SdkCore.getGameType();
		// Online games, or any game with interface version 1, use LoginApi with every argument.
		// Otherwise PasswordLoginApi is used, which does not receive the SDK version, interface
		// version or token app id; a non-online game with version 0 goes this way.
		if(type == BaseSDKConfig.GAME_TYPE_ONLINE || a_interfaceVersion == 1){
			LoginApi task = new LoginApi();
			result = task.login(a_userName, a_password, a_merchantId, a_appId, a_gameId, a_appKey, a_sdkVersion, a_interfaceVersion, kugouTokenAppId);
		}else{
			passwordLoginTask = new PasswordLoginApi();
			result = passwordLoginTask.passwordLogin(a_userName, a_password, a_merchantId, a_appId, a_gameId, a_appKey);
		}
		
		if (result != null)
		{
			if (result.isSuccess())
			{
				User user = new User();

				user.setNickName(result.getNickName());//用户名
				
				// Version 0 keeps the entered password, and any other version keeps the token app
				// id instead and leaves the password unset.
				if (a_interfaceVersion == 0) {
					user.setPassword(a_password);//密码
				} else {
					user.setKugouTokenAppId(kugouTokenAppId);
				}				
				user.setKugouToken(result.getKugouToken());
				user.setToken(result.getToken());//token
				user.setKugouid(result.getKugouUserId());//酷狗id
				user.setUnixTime(result.getUnixTime());//时间戳
				user.setUserName(result.getUserName());//注册id
				
				// Account type 0 maps to REGISTED_USER and any other value to TEMP_USER.
				int accountType = result.getAccountType();
				if(accountType == 0){
					user.setUserType(User.REGISTED_USER);// 普通用户
				}else{
					user.setUserType(User.TEMP_USER);// 临时用户
				}
				
				String bindphoneNum = result.getBindedPhone();
				// A null or empty bound phone is stored as "", which keeps hasBindPhone false.
				if (TextUtils.isEmpty(bindphoneNum) == false)
				{
					user.setBindPhoneNum(bindphoneNum);//绑定手机
				}
				else
				{
					user.setBindPhoneNum("");
				}

				user.setHasGift(result.getHasGift() == 1);
				user.setCanGetGift(result.getCanGetGift() == 1);
				user.setKubiNum(result.getKubiNum());//酷币数量 
				user.setUnreadmails(result.getUnreadMails()); //未读信息数量
				setCurrentUser(user);
				listener.onSuccess(user);
				return;
			}
			else
			{
				listener.onFailed(result.getPrompt());
				return;
			}
		}
		// Only a missing result reaches here; a server failure has already returned through
		// onFailed with its prompt.
		listener.onFailed("网络请求失败");
	}


	/**
	 *注册
	 * @param a_merchantId        应用的商户号 (必填) 
     * @param a_appId             应用的Id(必填) 
     * @param a_userName          酷狗游戏账号
     * @param a_nickName          商户分配的临时账号 
     * @param a_password          账号密码（若使用酷狗账号登陆则为酷狗token） 
     * @param a_gameId            游戏id
     * @param a_serverId          游戏的服务器id
     * @param a_appkey            应用的appkey（必填） 
     * @param a_imei              终端需要进行联网操作的设备id，即平台的imei
     * @param a_interfaceVersion
     * @param a_checkCode
     * @param a_kugouTokenAppId
     * @param channelId
     * @param registerType
     * @param listener 回调
	 */
	public void register(int a_merchantId, long a_appId, String a_userName, String a_nickName, String a_password, int a_gameId, int a_serverId, String a_appkey,
			                  String a_imei, int a_interfaceVersion, String a_checkCode,long a_kugouTokenAppId, int channelId, int registerType,RegisterCallback listener)
	{
		if (listener == null)
		{
			throw new RuntimeException("OnRegisterListener can't be null");
		}
		RegisterApi.RegisterResponse result = null;
		// Only AppException is caught; any other exception thrown by the API objects passes to the
		// caller.
		try{
		int type = SdkCore.getGameType();
		// Online games use RegisterApi; other types use SimpleRegisterApi, which does not receive
		// the server id, interface version or token app id.
		if (type == BaseSDKConfig.GAME_TYPE_ONLINE) {
			RegisterApi task = new RegisterApi();
			result = task.register(a_merchantId, a_appId, a_userName, a_nickName, a_password, a_gameId, a_serverId, a_appkey, a_imei, a_interfaceVersion, a_checkCode,a_kugouTokenAppId, channelId, registerType);
		} else {
			SimpleRegisterApi task = new SimpleRegisterApi();
			result = task.register(a_merchantId,a_appId,a_checkCode,a_userName,a_nickName,a_password,a_imei,a_gameId,channelId,a_appkey,registerType);
		}
		if (result != null)
		{
			if (result.isSuccess())
			{
				User user = new User();
				user.setNickName(result.getNickName());//用户名
				
				// With version 0, register type 1 keeps the entered password, and types 2 and 3
				// keep the password returned by the server after decryptString, but only if it is
				// non-empty. Any other type stores no password. Any non-zero version keeps the
				// token app id instead.
				if (a_interfaceVersion == 0) {
					//账号密码登陆
					if (registerType == 1) {
						user.setPassword(a_password);//密码
					}
					else if (registerType == 2 || registerType == 3) {
						if (!TextUtils.isEmpty(result.getPassword())) {
							String pwd = SdkCommonUtils.decryptString(result.getPassword());
							user.setPassword(pwd);
						} 
					}
				} else {
					//token登陆
					user.setKugouTokenAppId(a_kugouTokenAppId);
				}
				user.setKugouToken(result.getKugouToken());
				user.setToken(result.getToken());//token
				user.setKugouid(result.getKugouUserId());//酷狗id
				user.setUnixTime(result.getUnixtime());//时间戳
				user.setUserName(result.getUserName());//注册id
				
				user.setUserType(User.REGISTED_USER);// 普通用户
				// When a check code was sent, the response's nick name is stored as the bound
				// phone number.
				if (!TextUtils.isEmpty(a_checkCode))
				{
					user.setBindPhoneNum(result.getNickName());//绑定手机
				}
				
				user.setHasGift(result.getHasGift() == 1);
				user.setCanGetGift(result.getCanGetGift() == 1);
				user.setKubiNum(result.getKubiNum());//酷币数量 
				user.setUnreadmails(result.getUnreadMails()); //未读信息数量
				setCurrentUser(user);
				listener.onSuccess(user);
				return;
			}
			else
			{
				// 返回推荐用户名
				if("19".equals(result.getCode()) && result.getRecommendUsernames() != null) {
					// Code "19" with a non-null recommendation list branches on its size: an empty
					// list reports a plain failure, and a non-empty one goes to
					// onRecommendRegisterName without calling onFailed.
					if(result.getRecommendUsernames().size() == 0) {
						listener.onFailed(result.getPrompt(), result.getCode());
					}else {
						ArrayList<String> usernames = result.getRecommendUsernames();
						listener.onRecommendRegisterName(usernames);
					}
				}else {
					listener.onFailed(result.getPrompt(), result.getCode());
				}
				return;
			}
		}
		}catch(AppException e){
			// The AppException type becomes the code string, for example type 3 gives "3".
			listener.onFailed("网络请求失败",e.getType()+"");
			return;
		}
		// A missing result gives an empty code, unlike the AppException path above.
		listener.onFailed("网络请求失败","");
	}

	/**
	 * 修改密码
	 * @param a_merchantId      应用的商户号 
	 * @param a_appId           应用的id 
	 * @param a_userName        账号 
	 * @param a_oldPassword     旧密码 
	 * @param a_newPassword     新密码 
	 * @param a_appkey          应用的appkey 
	 * @param listener          修改密码回调
	 */
	public void modifyPassword(int a_merchantId, long a_appId, String a_userName, String a_oldPassword, String a_newPassword, String a_appkey,ErrorCallback listener)
	{
		if (listener == null)
		{
			throw new RuntimeException("OnModifyPasswordListener can't be null");
		}

		ModifyPasswordApi task = new ModifyPasswordApi();
		ModifyPasswordApi.ModifyPasswordResult result = task.modifyPassword(a_merchantId, a_appId, a_userName, a_oldPassword, a_newPassword, a_appkey);
		if (result != null)
		{
			if (result.isSuccess())
			{
				// The new password is saved only when a current user exists; success is reported
				// through onCancel and failure through onError.
				if (currentUser != null)
				{
					currentUser.setPassword(a_newPassword);
					setCurrentUser(currentUser);
				}
				listener.onCancel();
				return;
			}
			else
			{
				listener.onError(result.getPrompt());
				return;
			}

		}
		listener.onError("网络请求失败");
	}

	/**
	 * 请求验证码
	 * @param a_merchantId   应用的商户号 
	 * @param a_appId        应用的id 
	 * @param a_appKey       应用的appkey 
	 * @param a_userName     账号 
	 * @param a_registerType 注册类型 
	 * @param a_smstype      推送消息类型 
	 * @param a_mobilephone  手机号 
	 * @param listener       回调
	 */
	public void requestValidateCode(int a_merchantId, long a_appId, String a_appKey, String a_userName, int a_registerType, int a_smstype, String a_mobilephone,
			DualCallback listener)
	{
		if (listener == null)
		{
			throw new RuntimeException("OnRequestValidateCodeListener can't be null");
		}

		// Success calls onReady; a server failure passes its prompt and code to onResult, and an
		// AppException passes its type as the code.
		try {
		SmsApi task = new SmsApi();
		SmsApi.SmsSendResponse result = task.requestVerifyCode(a_merchantId, a_appId, a_appKey, a_userName, a_registerType, a_smstype, a_mobilephone);
		if (result != null)
		{
			if (result.isSuccess())
			{
				listener.onReady();
				return;
			}
			else
			{
				listener.onResult(result.getPrompt(), result.getCode());
				return;
			}
		}
		
		} catch(AppException e) {
			listener.onResult("网络请求失败", e.getType()+"");
			return;
		}
		listener.onResult("网络请求失败","");
	}

	/**
	 * 检查手机号是否绑定
	 * @param a_merchantId   应用的商户号 
	 * @param a_appId        应用的id 
	 * @param a_username     账号 
	 * @param a_mobilephone  手机号 
	 * @param a_code         验证码 
	 * @param a_appkey       应用的appkey 
	 * @param listener
	 */
	public void checkPhoneBinded(int a_merchantId, long a_appId, String a_username, String a_mobilephone, String a_code, String a_appkey,
			StatusCallback listener)
	{
		if (listener == null)
		{
			throw new RuntimeException("OnCheckPhoneIsBindedListener can't be null");
		}

		MobileCheckClient task = new MobileCheckClient();
		MobileCheckClient.MobileCheckResult result = task.checkBindedMobile(a_merchantId, a_appId, a_username, a_mobilephone, a_code, a_appkey);
		if (result != null)
		{
			if (result.isSuccess())
			{
				// Success hands on the server's unixtime and token, while every failure passes a
				// single prompt string.
				listener.onStatusDetail(result.getUnixtime(), result.getToken());
				return;
			}
			else
			{
				listener.onStatus(result.getPrompt());
				return;
			}

		}
		listener.onStatus("网络请求失败");

	}

	/**
	 * 绑定手机
	 * @param a_merchantId   应用的商户号 
	 * @param a_appId        应用的id 
	 * @param a_app_key      应用的appkey 
	 * @param a_user_name    用户名 
	 * @param mobile_phone   手机号 
	 * @param a_code         验证码 
	 * @param listener
	 */
	public void bindPhone(int a_merchantId, long a_appId, String a_app_key, String a_user_name, String mobile_phone, String a_code, ProgressCallback listener)
	{
		if (listener == null)
		{
			throw new RuntimeException("OnBindPhoneListener can't be null");
		}

		BindPhoneApi task = new BindPhoneApi();
		BindPhoneApi.BindPhoneResponse result = task.bindPhone(a_merchantId, a_appId, a_user_name, mobile_phone, a_app_key, a_code);
		if (result != null)
		{
			if (result.isSuccess())
			{
				// Stores the number passed in, not one taken from the response; success is
				// reported through onStart and failure through onProgress.
				if (currentUser != null)
				{
					currentUser.setBindPhoneNum(mobile_phone);
					setCurrentUser(currentUser);
				}
				listener.onStart();
				return;
			}
			else
			{
				listener.onProgress(result.getPrompt());
				return;
			}
		}

		listener.onProgress("网络请求失败");
	}

	/**
	 * 解绑手机
	 * @param a_merchantId      应用的商户号 
	 * @param a_appId           应用id 
	 * @param a_appKey          应用的appkey 
	 * @param a_username        用户名 
	 * @param a_mobilephone     手机号
	 * @param a_smsCheckCode    验证码 
	 * @param listener
	 */
	public void unbindPhone(int a_merchantId, long a_appId, String a_appKey, String a_username, String a_mobilephone, String a_smsCheckCode,
			PrepareCallback listener)
	{
		if (listener == null)
		{
			throw new RuntimeException("OnUnbindPhoneListener can't be null");
		}
		UnBindPhoneApi task = new UnBindPhoneApi();
		UnBindPhoneApi.UnBindPhoneResponse result = task.unbindPhone(a_merchantId, a_appId, a_appKey, a_username, a_mobilephone, a_smsCheckCode);
		if (result != null)
		{
			if (result.isSuccess())
			{
				if (currentUser != null)
				{
					// Set to "" so hasBindPhone becomes false; success is reported through
					// onPrepare and failure through onDismiss.
					currentUser.setBindPhoneNum("");
					setCurrentUser(currentUser);
				}
				listener.onPrepare();
				return;
			}

			else
			{
				listener.onDismiss(result.getPrompt());
				return;
			}
		}
		listener.onDismiss("网络请求失败");
	}

	/**
	 * 检查已验证用户绑定手机
	 * @param a_merchantId   应用的商户号 
	 * @param a_appId        应用的id 
	 * @param a_appKey       应用的appkey 
	 * @param a_userName     应用的用户名 
	 * @param listener
	 */
	public void checkUserBindedPhone(int a_merchantId, long a_appId, String a_appKey, String a_userName, CodeCallback listener)
	{
		if (listener == null)
		{
			throw new RuntimeException("OnCheckUserBindedPhoneListener can't be null");
		}

		CheckBoundPhoneTask task = new CheckBoundPhoneTask();
		CheckBoundPhoneTask.CheckBoundPhoneResponse result = task.checkBoundPhone(a_merchantId, a_appId, a_appKey, a_userName);
		if (result != null)
		{
			// There are three outcomes: success calls onCodeSuccess(null), code "23" with a
			// non-empty bound phone calls onCodeSuccess with that number, and anything else calls
			// onCodeFailed.
			if (result.isSuccess())
			{
				listener.onCodeSuccess(null);
			}else if("23".equals(result.getCode()) && !TextUtils.isEmpty(result.getBoundPhone())) {
				listener.onCodeSuccess(result.getBoundPhone());
			}
			else
			{
				listener.onCodeFailed(result.getPrompt());
			}
		
			// Every non-null result returns here, so the network-failure message below is only for
			// a missing result.
			return;

		}
		listener.onCodeFailed("网络请求失败");
	}

	/**
	 * 重置密码
	 * @param a_merchantId      应用的商户号 
	 * @param a_appId           应用的 id 
	 * @param a_appKey          应用的appkey 
	 * @param a_userName        应用的用户名 
	 * @param a_newPsd          重置的新密码
	 * @param a_unixTime        时间戳  
	 * @param a_token           token 
	 * @param listener
	 */
	public void resetPassword(int a_merchantId, long a_appId, String a_appKey, String a_userName, String a_newPsd, String a_unixTime, String a_token,
			NotifyCallback listener)
	{
		if (listener == null)
		{
			throw new RuntimeException("OnResetPasswordListener can't be null");
		}

		ResetPasswordApi task = new ResetPasswordApi();
		ResetPasswordApi.ResetPasswordResponse result = task.resetPassword(a_merchantId, a_appId, a_appKey, a_userName, a_newPsd, a_unixTime, a_token);
		if (result != null)
		{
			if (result.isSuccess())
			{
				// The match is against the current user's nick name, not its user name. If
				// a_userName is "abc" and the current nick name is "abc", the password is updated
				// and saved; otherwise only the server is changed.
				if (currentUser != null && a_userName.equals(currentUser.getNickName()))
				{
					currentUser.setPassword(a_newPsd);
					setCurrentUser(currentUser);
				}
				listener.onReset();
				return;
			}
			else
			{
				listener.onNotify(result.getPrompt());
				return;
			}
		}
		listener.onNotify("网络请求失败");
	}

	/**
	 * 加载消费记录
	 * @param a_merchantId    应用的商户号 
	 * @param a_appId         应用的id 
	 * @param a_userName      应用的用户名 
	 * @param a_appKey        应用的appkey 
	 * @param listener
	 */
	public void loadPayRecords(int a_merchantId, long a_appId, String a_userName, String a_appKey, OrderListCallback listener)
	{
		if (listener == null)
		{
			throw new RuntimeException("OnLoadPayRecordListener can't be null");
		}

		ConsumeRecordsApi task = new ConsumeRecordsApi();
		ConsumeRecordsApi.ConsumeRecordsResponse result = task.queryConsumeRecords(a_merchantId, a_appId, a_userName, a_appKey);
		if (result != null)
		{
			if (result.isSuccess())
			{
				// The records are passed on exactly as the response returns them.
				ArrayList<PayRecord> records = result.getRecords();
				listener.onOrderListLoaded(records);
				return;
			}
			else
			{
				listener.onOrderListFailed(result.getPrompt());
				return;
			}
		}
		listener.onOrderListFailed("网络请求失败");
	}

	/**
	 * 请求用户信息
	 * @param a_merchantId      应用的商户号 
	 * @param a_appId           应用的id 
	 * @param a_appKey          应用的appkey 
	 * @param a_username        用户名 
	 * @param a_nickorpwd       密码（非账号密码登录时为酷狗token） 
	 * @param interfaceversion  登录来源，0为账号密码登录
	 * @param kugoutokenappid   酷狗token对应的appid
	 * @param gameid            游戏id
	 * @param listener
	 */
	public void requestUserInfo(int a_merchantId, long a_appId, String a_appKey, String a_username, String a_nickorpwd, int interfaceversion,long kugoutokenappid,int gameid, UserInfoCallback listener)
	{
		if (listener == null)
		{
			throw new RuntimeException("OnRequestUserInfoListener can't be null");
		}

		UserCenterApi task = new UserCenterApi();
		UserCenterApi.UserCenterResponse result = task.requestUserInfo(a_merchantId, a_appId, a_appKey, a_username, a_nickorpwd, interfaceversion, kugoutokenappid, gameid);
		if (result != null)
		{
			if (result.isSuccess())
			{
				// With a current user, the nick name is overwritten with a_username, and version 0
				// stores a_nickorpwd as the password while other versions store it as the token
				// together with its app id.
				if (currentUser != null)
				{
					currentUser.setKugouid(result.getKugouId());// 用户id
					currentUser.setNickName(a_username);

					if (interfaceversion == 0) {
						currentUser.setPassword(a_nickorpwd);// 密码
					} else {
						currentUser.setKugouToken(a_nickorpwd);
						currentUser.setKugouTokenAppId(kugoutokenappid);
					}

					currentUser.setSignature(result.getSignature());//签名
					currentUser.setSex(result.getSex()); //性别
					currentUser.setBirthday(result.getBirthday());// 生日
					currentUser.setAge(result.getAge()); // 年龄
					currentUser.setProvince(result.getProvince());// 省份
					currentUser.setCity(result.getCity()); // 城市
					currentUser.setUnreadmails(result.getUnreadMails()); //未读信息数量
				}

				setCurrentUser(currentUser);
				listener.onUserUpdated(currentUser);
				return;
			}
			else
			{
				listener.onUserError(result.getPrompt());
				return;
			}
		}

		listener.onUserError("网络请求失败");
	}

	    /**
	     * 加载游戏中心消息列表
	     * @param a_userName　用户名
	     * @param page　当前页
	     * @param pagesize　每页数量
	     * @param gameId　游戏id
	     * @param listener　消息列表回调接口
	     */
		public void loadMessageList(String a_userName,int page,int pagesize,int gameId,ListCallback listener)
		{
			if(listener==null)
			{
				throw new RuntimeException("OnLoadMessageListListener can't be null");
			}
			MessageListApi task= new MessageListApi();
			MessageListApi.MessageListResponse result=task.fetchMessageList(a_userName, page, pagesize, gameId);
			// isOk and isSuccess are checked separately: a result that is not ok counts as a
			// network failure, while an ok result that failed passes on the server prompt.
			if(result!=null&&result.isOk())
			{
				if(result.isSuccess())
				{
					listener.onListLoaded(result.getMessageList());
				}
				else
				{
					listener.onListFailed(result.getPrompt());
				}
				return;
			}
			
			listener.onListFailed("网络请求失败");
		}
		
        /**
         * 加载游戏中心消息详情
         * @param a_userName　用户名
         * @param messageId　消息id
         * @param listener　消息详情回调接口
         */
		public void loadMessageInfo(String a_userName,int messageId,InfoCallback listener)
		{
			if(listener==null)
			{
				throw new RuntimeException("OnLoadMessageInfoListener can't be null");
			}
			MessageInfoApi task=new MessageInfoApi();
			MessageInfoApi.MessageInfoResponse result=task.fetchMessageInfo(a_userName, messageId);
			// Follows the same ok-then-success check as loadMessageList.
			if(result!=null&&result.isOk())
			{
				if(result.isSuccess())
				{
					listener.onInfoLoaded(result.getMessageInfo());
				}
				else
				{
					listener.onInfoFailed(result.getPrompt());
				}
				return;
			}
			listener.onInfoFailed("网络请求失败");
		}
		
		
		 /** 
		 * 删除和阅读进行编辑 
		 * @param a_appId　应用id
		 * @param a_userName　用户名
		 * @param a_token 　密码或token
		 * @param a_action　用户操作类型
		 * @param a_ids　要编辑的消息id
		 * @param a_interfaceVersion　接口版本
		 * @param a_kugouTokenAppId　kugou token appid
		 * @param a_pageIndex　页码
		 * @param a_pageSize　每页数量
		 * @param listener　删除阅读回调接口 
		 */
		public void editMessage(long a_appId, String a_userName,String a_token,String a_action,String a_ids, int a_interfaceVersion, long a_kugouTokenAppId,int a_pageIndex,int a_pageSize,NoticeCallback listener)	
		{
		    if(listener==null)
		    {
		    	throw new RuntimeException("OnEditMessageListener can't be null");
		    }
			MessageActionClient task=new MessageActionClient();
			// a_action and a_ids are passed before a_token here, so their order differs from this
			// method's parameter list.
			MessageActionClient.MessageActionResult result = task.messageAction(a_appId, a_userName, a_action, a_ids,a_token, a_interfaceVersion, a_kugouTokenAppId ,a_pageIndex,a_pageSize);
			if(result!=null)
			{
				if(result.isSuccess())
				{
					listener.onShow();
			
				}
				else
				{
					listener.onNotice(result.getPrompt());
				}
				
				return;
			}
			listener.onNotice("网络请求失败");
		}
		
		/**
		 * 请求游戏大厅红点状态
		 * @param a_kugouId　酷狗id
		 * @param a_imei　应用的设备号
		 * @param a_netType　网络类型
		 * @param mid　设备mid
		 * @param a_uuid　设备uuid
		 * @param listener　红点状态回调接口
		 */
		public void requestRedPointStatus(String a_kugouId, String a_imei, int a_netType,String mid,String a_uuid,TextCallback listener)
		{
			if(listener==null)
			{
				throw new RuntimeException("OnRequestGamecenterRedPointListener can't be null");
			}
			TipsApi task=new TipsApi();
			TipsApi.TipsResponse response = task.fetchTips(a_kugouId, a_imei, a_netType, mid,a_uuid);
			// The listener runs only for a non-null, ok response; in every other case the method
			// returns without calling it.
			if(response!=null&&response.isOk())
			{
			    listener.onText(response.getTips());
			}
		}

		/**
		 * 获取可用用户
		 */
		public User getAvailableUser()
		{
			User user = null;
			// Sources are tried in order: the current user, the SharedPreferences path, the first
			// registered user, then the config-file path. A user found on disk is returned without
			// being assigned to currentUser or saved.
			if (currentUser != null)
			{
				user = currentUser;
			}
			else
			{
				if (!FileUtils.isStorageAvailable())
				{
					return user;
				}
				try
				{
					// 1.首先从sharedpreference
					String userDataFilePath = getLastUserPath();
					user = readUserFile(userDataFilePath);
					if (user != null)
					{
						return user;
					}
					//2.从已注册用户中读取
					ArrayList<User> userlist = loadRegisteredUsers();
					if(userlist!=null&&userlist.size()>0) {
						user = userlist.get(0);
						return user;
					}
					//3.sdcard记录的路径
					userDataFilePath = getUserPathFromSdcard();
					user = readUserFile(userDataFilePath);
					if (user != null)
					{
						return user;
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return user;
		}

		public String getDisplayName()
		{
			String name = "";
			// Only a registered current user shows its nick name; with no user, or a user that is
			// not registered, the fixed text "you are not logged in yet" is returned.
			if (currentUser != null && currentUser.isRegistered())
			{
				name = currentUser.getNickName();
			}
			else
			{
				name = "您还没登录";
			}
			return name;
		}
		
}
