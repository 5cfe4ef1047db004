/*
 * Holds one account's profile and session data: names, password, token and unix time, personal
 * details, bound phone, mail and gift state, a coin balance and reminder flags. It is Serializable
 * with a fixed serialVersionUID, and its string fields start as empty strings rather than null.
 * userType decides isRegistered, copySimpleUser builds a reduced copy, and toString changes its
 * output depending on LogUtil.isDebug.
 */
package com.zaltatro.game.sdk.api.common;

import com.zaltatro.framework.base.LogUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {

	/**
	 * userType values: a temporary account is 0 and a registered one is 1. The no-argument
	 * constructor leaves userType at 0, so such a user counts as temporary.
	 */
	public static final int TEMP_USER = 0;
	public static final int REGISTED_USER = 1;

	/**
	 * Values stored in sex as strings, "1" for men and "0" for women; setSex does not check them.
	 */
	public static final String MEN = "1";
	public static final String WOMEN = "0";

	/**
	 * Kept fixed so that serialized User data stays readable; changing it makes objects serialized
	 * earlier fail to deserialize.
	 */
	private final static long serialVersionUID = 2970969657132511477L;
	private String userName = "";
	private String nickName = "";
	private String passwordInternal = "";
	private String unixTime = "";
	private String token = "";
	private String kugouid = "";
	private String signature = "";
	private String sex = "";
	private String birthday = "";
	private String age = "";
	private String province = "";
	private String city = "";
	private int unreadmails = 0;
	private String bindPhoneNum = "";
	private String kugouToken = "";
	private long kugouTokenAppId;
	private boolean hasGift = false;
	private boolean canGetGift = false;
	/**
	 * -1 marks a balance that has not been set yet; getKubiNum reports it as 0.
	 */
	private float kubiNum = -1;
	private boolean unreadMailReminded = false;// 是否已经提醒玩家有未读邮件
	private boolean gameCenterNeedRedPointRemind = false;// 游戏中心是否需要红点提醒
	private boolean needRemindModifyPsd = false;// 是否需要提醒修改密码
	private int userType;

	public User() {
	}

	/**
	 * Sets only the four given fields; every other field keeps its initializer default.
	 */
	public User(String userName, String nickName, String password, int userType) {
		this.userName = userName;
		this.nickName = nickName;
		this.passwordInternal = password;
		this.userType = userType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPassword() {
		return passwordInternal;
	}

	public void setPassword(String password) {
		this.passwordInternal = password;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getUnixTime() {
		return unixTime;
	}

	public String getToken() {
		return token;
	}

	public void setUnixTime(String unixTime) {
		this.unixTime = unixTime;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getKugouid() {
		return kugouid;
	}

	public void setKugouid(String kugouid) {
		this.kugouid = kugouid;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getUnreadmails() {
		return unreadmails;
	}

	public void setUnreadmails(int unreadmails) {
		this.unreadmails = unreadmails;
	}

	/**
	 * 用户是否是注册用户
	 */
	public boolean isRegistered() {
		// Only REGISTED_USER (1) counts as registered; TEMP_USER and any other value return false.
		return userType == REGISTED_USER;
	}

	public String getBindPhoneNum() {
		return bindPhoneNum;
	}

	public void setBindPhoneNum(String bindPhoneNum) {
		this.bindPhoneNum = bindPhoneNum;
	}

	public String getKugouToken() {
		return kugouToken;
	}

	public void setKugouToken(String kugouToken) {
		this.kugouToken = kugouToken;
	}

	public long getKugouTokenAppId() {
		return kugouTokenAppId;
	}
	
	public void setKugouTokenAppId(long kugouTokenAppId) {
		this.kugouTokenAppId = kugouTokenAppId;
	}

	public boolean isHasGift() {
		return hasGift;
	}

	public void setHasGift(boolean hasGift) {
		this.hasGift = hasGift;
	}

	/**
	   * @return the canGetGift
	   */
	public boolean isCanGetGift() {
	    return canGetGift;
	}
	
	public void setCanGetGift(boolean canGetGift) {
		this.canGetGift = canGetGift;
	}

	public float getKubiNum() {
		// Negative balances, including the initial -1, are clamped to 0 and written back to the
		// field, so later reads also see 0; a value such as 3.5 is returned unchanged.
		if (kubiNum < 0) {
			kubiNum = 0;
		}
		return kubiNum;
	}

	public void setKubiNum(float kubiNum) {
		this.kubiNum = kubiNum;
	}

	public boolean isUnreadMailReminded() {
		return unreadMailReminded;
	}

	public void setUnreadMailReminded(boolean unreadMailReminded) {
		this.unreadMailReminded = unreadMailReminded;
	}

	/**
	 * @return the needRemindModifyPsd
	 */
	public boolean isNeedRemindModifyPsd() {
	    return needRemindModifyPsd;
	}

	/**
	 * @param needRemindModifyPsd
	 *            the needRemindModifyPsd to set
	 */
	public void setNeedRemindModifyPsd(boolean needRemindModifyPsd) {
	    this.needRemindModifyPsd = needRemindModifyPsd;
	}

	/**
	 * @return the gameCenterNeedRedPointRemind
	 */
	public boolean isGameCenterNeedRedPointRemind() {
	    return gameCenterNeedRedPointRemind;
	}

	/**
	 * @param gameCenterNeedRedPointRemind
	 *            the gameCenterNeedRedPointRemind to set
	 */
	public void setGameCenterNeedRedPointRemind(
	        boolean gameCenterNeedRedPointRemind) {
	    this.gameCenterNeedRedPointRemind = gameCenterNeedRedPointRemind;
	}

	/**
	 * 得到一个仅仅只有简要字段的user对象，去掉了密码，酷币数，是否有奖励等字段。
	 * 
	 * @return 简要的user信息。
	 */
	public User copySimpleUser() {
		// Copies eleven profile and session fields. The password, balance, gift flags, unread mail
		// count, reminder flags and the remaining id, signature and token fields keep the defaults
		// of a new User, so the copy's balance reads as 0.
		User user = new User();
		user.nickName = nickName;
		user.userName = userName;
		user.token = token;
		user.unixTime = unixTime;
		user.userType = userType;
		user.sex = sex;
		user.age = age;
		user.birthday = birthday;
		user.province = province;
		user.city = city;
		user.bindPhoneNum = bindPhoneNum;

		return user;
	}

	@Override
	public String toString() {
		// When LogUtil.isDebug is true, the fields are written as JSON and null strings are sent
		// as empty strings; if building the JSON throws, Object.toString is the fallback.
		if (LogUtil.isDebug()) {
			try {
				JSONObject json = new JSONObject();
				json.put("userName", userName == null ? "" : userName);
				json.put("nickName", nickName == null ? "" : nickName);
				json.put("password",
						passwordInternal == null ? "" : passwordInternal);
				json.put("userType",
						userType);
				json.put("unixTime", unixTime == null ? "" : unixTime);
				json.put("token", token == null ? "" : token);
				json.put("sex", sex == null ? "" : sex);
				json.put("age", age == null ? "" : age);
				json.put("birthday", birthday == null ? "" : birthday);
				json.put("province", province == null ? "" : province);
				json.put("city", city == null ? "" : city);
				json.put("bindPhoneNum", bindPhoneNum == null ? ""
						: bindPhoneNum);

				return json.toString();
			} catch (Exception e) {
				return super.toString();
			}
		} else {
			// Otherwise the result is plain text with one line for each of six fields; a null
			// value shows as the text null because nothing is substituted here.
			return "nickName: " + nickName + "\n"
					+ "userName: " + userName + "\n" 
					+ "unixTime: " + unixTime	+ "\n" 
					+ "token: " + token	+ "\n" 
					+ "bindPhoneNum: " + bindPhoneNum + "\n"
					+ "userType: " + userType;
		}
	}
}
