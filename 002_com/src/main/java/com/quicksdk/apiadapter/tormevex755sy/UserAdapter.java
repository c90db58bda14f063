/*
 * Bridges the host framework's user interface to a platform SDK reached through
 * SQPlatform.defaultSdk(). login and logout forward to that SDK. Results come back through the
 * public success, failure and cancel methods, which update the cached userInfo and call the
 * matching host notifier when one is registered. setGameRoleInfo turns role data into a
 * UserExtraData, picks a report type from its flag, SdkAdapter's isExist and the static
 * isEnterGame, and sends the data to the SDK. One shared instance is reached through getInstance.
 */
package com.quicksdk.apiadapter.tormevex755sy;

import android.app.Activity;
import android.util.Log;

import com.talvinix.vvsdk.open.SDKParams;
import com.talvinix.vvsdk.open.UserExtraData;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;
import com.tormevex.sdk.open.SQPlatform;

public class UserAdapter implements IUserAdapter {

	private String tag = ActivityAdapter.tag;
	private UserInfo userInfo = null;
	/**
	 * Set outside this class; setGameRoleInfo reads it to choose the enter report and clears it on
	 * the first onRoleEnter, so later calls with bool false and no exit report level-ups.
	 */
	public static boolean isEnterGame=false;
	@Override
	public void login(Activity activity) {
		Log.d(tag, "login");

		try {
			// Only exceptions thrown while starting login are caught here; the login result
			// arrives later through loginSuccessed or the failure and cancel methods.
			SQPlatform.defaultSdk().login(activity, SdkAdapter.getInstance().getSdkParams());
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGIN);
			loginFailed(e);
		}
	}

	@Override
	public void logout(Activity activity) {
		Log.d(tag, "logout");

		try {
			SQPlatform.defaultSdk().logout(activity,null);
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGOUT);
			logoutFailed(e);
		}
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo info, boolean bool) {
		Log.d(tag, "setGameRoleInfo");
		CheckGameRoleInfo.setGameRoleInfo(info);
		UserExtraData data = new UserExtraData();
		// Report type is 1 when bool is true, else 4 if the SDK adapter reports an exit, else 2
		// while isEnterGame is set, otherwise 3; the type is fixed before the flag is cleared
		// below.
		int type = 2;
		if (bool) {
			type = 1;
		} else if (SdkAdapter.getInstance().isExist) {
			type = 4;
		}else {
			if (isEnterGame) {
				type = 2;
			} else {
				type = 3;
			}
		}

		data.setDataType(type);
		int money = 0;
		try {
			// A missing or non-numeric balance falls back to 0.
			money = Integer.parseInt(CheckGameRoleInfo.getGameBalance());
		} catch (Exception e) {
			e.printStackTrace();
		}

		data.setMoneyNum(money);
		long createTime=System.currentTimeMillis()/1000;
		try {
			// The creation time is treated as milliseconds and sent as seconds, so "5000" becomes
			// 5; a null or unparsable value keeps the current time in seconds.
			createTime=Long.parseLong(info.getRoleCreateTime())/1000;
		} catch (Exception e) {
			// keep the current time as creation time
		}
		data.setRoleCreateTime(createTime);
		data.setRoleID(info.getGameRoleID());
		data.setRoleName(info.getGameRoleName());
		data.setRoleLevel(info.getGameRoleLevel());
		data.setRoleLevelUpTime(System.currentTimeMillis()/1000);
		data.setServerID(info.getServerID());
		data.setServerName(info.getServerName());

		SDKParams sdkParams=new SDKParams();
		sdkParams.put("EXTRA_INFO", data);
		try {
			// With bool true only submitRoleData runs; otherwise exactly one of the exit, enter or
			// level-up calls is made before it.
			if (!bool) {
				if (SdkAdapter.getInstance().isExist) {
					SQPlatform.defaultSdk().onRoleExit(activity, sdkParams);
				}else {
					if (isEnterGame) {
						isEnterGame=false;
						SQPlatform.defaultSdk().onRoleEnter(activity, sdkParams);
					}else {
						SQPlatform.defaultSdk().onRoleLevelUp(activity, sdkParams);
					}
				}
			}
			SQPlatform.defaultSdk().submitRoleData(activity, sdkParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public UserInfo getUserInfo(Activity activity) {
		return userInfo;
	}

	/**
	 * @param userId 用户ID
	 * @param username 用户登录返回的用户名
	 * @param token 用户token
	 */
	public void loginSuccessed(Activity activity, String userId, String username, String token) {
		Log.d(tag, "login successed");

		// The cached user is replaced before Connect.login is called, so getUserInfo returns the
		// new values as soon as this method runs.
		userInfo = new UserInfo();
		userInfo.setUID(userId);
		userInfo.setUserName(username);
		userInfo.setToken(token);
		Connect.getInstance().login(activity, userInfo, QuickSDK.getInstance().getLoginNotifier());
	}

	public void loginFailed(Throwable e) {
		Log.e(tag, "login failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			// Passes the exception message unchanged, which can be null, whereas the String
			// overload substitutes an empty string.
			QuickSDK.getInstance().getLoginNotifier().onFailed(e.getMessage(), "");
		}
	}

	public void loginFailed(String errMsg) {
		Log.e(tag, "login failed content：" + errMsg);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onFailed((errMsg == null ? "" : errMsg), "");
		}
	}

	public void loginCanceled() {
		Log.d(tag, "login canceled");
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}
	public void switchAccountSuccessed(Activity activity, String userId, String username, String token) {
		Log.d(tag, "switchAccount successed");

		userInfo = new UserInfo();
		userInfo.setUID(userId);
		userInfo.setUserName(username);
		userInfo.setToken(token);
		Connect.getInstance().login(activity, userInfo, QuickSDK.getInstance().getSwitchAccountNotifier());
	}

	public void switchAccountFailed(String errMsg) {
		Log.e(tag, "switchAccount failed content：" + errMsg);
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onFailed((errMsg == null ? "" : errMsg), "");
		}
	}

	public void switchAccountCanceled() {
		Log.d(tag, "switchAccount canceled");
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
		}
	}

	public void logoutSuccessed() {
		Log.d(tag, "logout successed");
		// getUserInfo returns null until loginSuccessed or switchAccountSuccessed sets the cache
		// again.
		userInfo = null;
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}

	public void logoutFailed(Throwable e) {
		Log.e(tag, "logout failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed(e.getMessage(), "");
		}
	}

	public void logoutFailed(String errMsg) {
		Log.e(tag, "logout failed content：" + errMsg);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed((errMsg == null ? "" : errMsg), "");
		}
	}

	/**
	 * The holder class creates the instance lazily on first call, and JVM class initialisation
	 * makes that happen once even across threads.
	 */
	public static UserAdapter getInstance() {
		return AdapterHolder.adapter;
	}

	private static class AdapterHolder {

		private static UserAdapter adapter = new UserAdapter();
	}
}
