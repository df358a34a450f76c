/*
 * Connects the aggregator's container interface to an external channel SDK reached through
 * Api.getInstance(). doChannelInit registers one HubAction listener, and every asynchronous result
 * comes back through it. Each doChannel* method stores the caller's callback in a field and then
 * starts the SDK call, so that field must be set before the matching HubAction event arrives.
 * Login results become a ChannelUserInfo, payments are built from JuHePayInfo, and role data is
 * sent as GameEventInfo events. The activity field, set by onCreate or doChannelInit, is passed to
 * the SDK calls, and onDestroy unregisters the listener.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeXmlTools;

import org.json.JSONObject;

public class JuHeSdkContainer_WangYiMuMu implements IContainer {
	private boolean isLandScape = false;
	
	/**
	 * Login callback set by doChannelLogin. onLogin reports to it, and so does onLogout when no
	 * logout was requested, so it must be set before either event arrives.
	 */
	private OnChannelLoginCallback lcb;
	private String userid_WangYiMuMu;
	private String accesstokenString;
	private Activity activity;

	/** 用户名 */
	private String username_WangYiMuMu;
	/**
	 * Set by doChannelPay and read by onPay. Only the latest payment's callback is kept.
	 */
	private OnPayCallBack pcb;
	
	private OnAppExitCallBack exit;
	/**
	 * Non-null only between a logout or switch request and the next onLogout, which clears it.
	 */
	private OnLogoutCallBack logoutcb;
	private HubAction mAction;
	
	/**
	 * Role fields are cached from the last doChannelSubmitGameData call and used to build each
	 * game event.
	 */
	private String role_id;
	private String role_name;
	private String server_id;
	private String server_name;
	private String role_level;

	@Override
	public String getChannelSdkVersion() {
		return "V1.0.9";
	}

	@Override
	public void doChannelInit(Activity activity, final OnInitCallBack icb) {
		
		this.activity =activity;
		Log.d("kxd" , "do WangYiMuMu init");
		Api.getInstance().splashCreate(activity);
		
		// The listener captures this method's activity and icb parameters, so its callbacks use
		// the init activity even if onCreate later stores another one.
		mAction = new HubAction() {
			
			@Override
			public void onSplash() {}
			
			@Override
			public void onQuit(boolean realQuit) {
				
				// Only a real quit ends the app, by finishing the activity and killing the
				// process. A false value leaves the game running.
				if(realQuit){
					Log.d("kxd" , "do WangYiMuMu realQuit success111");
					activity.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
					//此处调用回调退出游戏
					exit.ChannelSDKExit();
				}
			}
			
			@Override
			public void onPay(int errorCode, String errorMessage, PayInfo info) {
				// Error code 0 means success. Any other code is passed on as text, for example 5
				// becomes "5", with an empty third argument.
				if (errorCode == 0) {
					Log.d("kxd" , "do WangYiMuMu pay success111");
					pcb.onPaySuccess(info.toString());
				} else {
					pcb.onPayFailed(errorCode + "" , errorMessage , "");
				}
			}
			
			@Override
			public void onLogout() {
				Log.d("kxd" , "do WangYiMuMu onLogout success111");
				// A logout the aggregator asked for answers its logout callback; one started inside
				// the SDK goes to the login callback.
				if (logoutcb != null) {
					logoutcb.onLogoutSuccess("logout success");
					logoutcb = null;
				} else {
					lcb.onLogoutSuccess("logout success");
				}
			}
			
			@Override
			public void onLogin(int errorCode, String errorMessage, UserInfo userInfo) {
				
				// On success, the aggregator parameters are reloaded from juhe_config.xml before
				// the user is reported, so JuHeSdk already holds the new package id, app id and
				// secret when onLoginSuccess runs.
				if (errorCode == 0) {
					String juhePackageId = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
                    String juheAppId = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppId");
                    String juheAppSecret = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppSecret");
                    //设置聚合SDK新的渠道配置参数
                    JuHeSdk.getInstance().doJuHeSetNewParams(juhePackageId, juheAppId, juheAppSecret);
					
					userid_WangYiMuMu = userInfo.getUid();
					accesstokenString = userInfo.getToken();
					// The SDK uid serves as both the user id and the user name.
					username_WangYiMuMu = userInfo.getUid();
					ChannelUserInfo info = new ChannelUserInfo();
					info.setChannel_deviceid("MUMU");
					info.setChannel_token(accesstokenString);
					info.setChannel_userid(userid_WangYiMuMu);
					info.setChannel_username(username_WangYiMuMu);
					lcb.onLoginSuccess(info);
				} else {
					// Failure always reports code "-1", and the SDK code goes in the third
					// argument. For example, errorCode 3 gives ("-1", msg, "3").
					lcb.onLoginFailed("-1", errorMessage , ""+errorCode);
					Log.d("kxd" , "do WangYiMuMu LoginFailed== "+errorCode+", msg= " +errorMessage);
				}
				
			}
			
			@Override
			public void onInit(int code, String msg) {
				Log.d("kxd" , "do WangYiMuMu onInit success111");
				// Success is reported with null no matter what code and msg the SDK sends.
				icb.onInitSuccess(null);
			}
			
			@Override
			public void onIsShowingSdkUi(boolean isShowing) {}
		};
		 
		 
		Api.getInstance().register(mAction);
		Api.getInstance().setDebugMode(false);
	}

	@Override
	public void doChannelLogin(OnChannelLoginCallback lcb) {
		Log.d("kxd" , "do WangYiMuMu login");
		this.lcb =lcb;
		// The result arrives only through HubAction.onLogin, so doChannelInit must already have
		// registered the listener.
		Api.getInstance().login(activity);
		

	}

	@Override
	public void doChannelSwitchAccount(OnLogoutCallBack logoutcb) {
		// A switch uses the same channel logout; onLogout answers logoutcb.
		this.logoutcb = logoutcb;
		Api.getInstance().logout(activity);

	}

	@Override
	public void doChannelLogout(OnLogoutCallBack logoutcb) {
		Log.d("kxd" , "do WangYiMuMu logout");
		// onLogout answers this callback and then clears it.
		this.logoutcb = logoutcb;
		Api.getInstance().logout(activity);

	}

	@Override
	public void doChannelShowGameCenter() {

	}

	@Override
	public void doChannelShowFloat() {
		Log.d("kxd" , "do WangYiMuMu ShowFloat");
	}
	
	@Override
	public void doChannelShowFloat(Activity activity) {
		Log.d("kxd" , "do WangYiMuMu ShowFloat");
	}

	@Override
	public void doChannelHideFloat() {
		Log.d("kxd" , "do WangYiMuMu HideFloat");

	}

	@Override
	public void doChannelPay(JuHePayInfo payInfo, OnPayCallBack pcb) {
		Log.d("kxd" , "do WangYiMuMu Pay");

		this.pcb = pcb;
		PayInfo info = new PayInfo();
		info.setGameOrderId(payInfo.getJuHeOrderId());
		info.setGoodsId(payInfo.getProductId());
		info.setGoodsName(payInfo.getProductName());
		info.setGoodsCount(1);
		// The price string must be an integer, because parseInt throws on a value such as "6.5".
		// It is multiplied by 100 and used for the goods, order and actual price with a count of
		// 1, so "6" gives 600.
		info.setGoodsPrice(Integer.parseInt(payInfo.getProductPrice()) * 100);
		info.setOrderPrice(Integer.parseInt(payInfo.getProductPrice()) * 100);
		info.setActualPrice(Integer.parseInt(payInfo.getProductPrice()) * 100);
		info.setCurrency("CNY");
		// The notify address ends with this app's package id from JuHeUtils.
		info.setNotifyUrl("http://callback.example/Api/Callback/pay/platform/163/package_id/" + JuHeUtils.getPackageId(activity));
		try {
		    // The aggregator order id is also sent in the reserved JSON under "extra". If building
		    // it fails, the reserved field stays unset and the payment still goes ahead.
		    JSONObject reserveInfo = new JSONObject();
		    reserveInfo.put("extra", payInfo.getJuHeOrderId());
		    info.setReserved(reserveInfo.toString());
		} catch (Exception e) {
		}
		// The outcome returns through HubAction.onPay to pcb.
		Api.getInstance().pay(activity, info);

	}

	@Override
	public void doChannelSubmitGameData(JuHeGameData gameData, String dataType) {
		Log.d("kxd" , "do WangYiMuMu SubmitGameData "+dataType);
		// Role data is cached for every data type, including types that send no event.
		role_id = gameData.getRoleId();
		role_name = gameData.getRoleName();
		server_id = gameData.getServerId();
		server_name = gameData.getServerName();
		role_level = gameData.getRoleLevel();
		
		// Only the create-role, level-up and role-login types upload an event. Role level must
		// parse as a long, so "12" gives 12L. Role type, party, power, VIP level and money are
		// fixed values, not taken from gameData.
		if (dataType.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)) {
			GameEventInfo info = new GameEventInfo.GameEventInfoBuilder()
					.eventType(GameEventType.ROLE_CREATE_SUCCESS)
					.roleId(role_id)
					.roleName(role_name)
					.roleLevel(Long.valueOf(role_level))
					.serverId(server_id)
					.serverName(server_name)
					.roleType("Warrior").partyName("My Party")
					.powerNum(1000L).gameVipLevel(5L).gameMoney(5000L).build();
			Log.d("kxd" , "do WangYiMuMu SubmitGameData JUHE_DATA_CREATE_ROLE "+dataType);
			
			Api.getInstance().uploadGameEventInfo(activity, info);
			Log.d("kxd" , "do WangYiMuMu SubmitGameData JUHE_DATA_CREATE_ROLE111 "+dataType);
			
		} else if (dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)) {
			GameEventInfo info = new GameEventInfo.GameEventInfoBuilder()
					.eventType(GameEventType.ROLE_UPGRADE)
					.roleId(role_id)
					.roleName(role_name)
					.roleLevel(Long.valueOf(role_level))
					.serverId(server_id)
					.serverName(server_name)
					.roleType("Warrior").partyName("My Party")
					.powerNum(1000L).gameVipLevel(5L).gameMoney(5000L).build();
			Log.d("kxd" , "do WangYiMuMu SubmitGameData JUHE_DATA_ROLE_LEVELUP "+dataType);

			Api.getInstance().uploadGameEventInfo(activity, info);
			Log.d("kxd" , "do WangYiMuMu SubmitGameData JUHE_DATA_ROLE_LEVELUP111 "+dataType);

		} else if (dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)) {
			GameEventInfo info = new GameEventInfo.GameEventInfoBuilder()
					.eventType(GameEventType.LOGIN_SUCCESS)
					.roleId(role_id)
					.roleName(role_name)
					.roleLevel(Long.valueOf(role_level))
					.serverId(server_id)
					.serverName(server_name)
					.roleType("Warrior").partyName("My Party")
					.powerNum(1000L).gameVipLevel(5L).gameMoney(5000L).build();
			Log.d("kxd" , "do WangYiMuMu SubmitGameData JUHE_DATA_ROLE_LOGIN "+dataType);
			
			Api.getInstance().uploadGameEventInfo(activity, info);
			Log.d("kxd" , "do WangYiMuMu SubmitGameData JUHE_DATA_ROLE_LOGIN111 "+dataType);
			
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	
	@Override
	public void onStart(Activity activity) {
		
	}

	@Override
	public void onResume(Activity activity) {
		
	}

	@Override
	public void onRestart(Activity activity) {
		
	}

	
	@Override
	public void onPause(Activity activity) {
		
	}

	@Override
	public void onStop(Activity activity) {
		
	}

	@Override
	public void onDestroy(Activity activity) {
		// mAction stays null until doChannelInit runs, so a destroy before init skips
		// unregistering.
		if(mAction != null){
			Api.getInstance().unregister(mAction);
		}
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		
	}

	@Override
	public void onBackPressed(Activity activity) {
		
	}

	@Override
	public void onCreate(Activity activity) {
		// Gives the SDK calls an activity even before doChannelInit sets the field.
		this.activity  = activity;
	}

	@Override
	public void doChannelAppExit(OnAppExitCallBack exit) {
		// Stored before calling quit. The SDK's answer comes back through HubAction.onQuit with
		// its realQuit flag.
		this.exit = exit;
		Api.getInstance().quit(activity);
	}

	@Override
	public void doChannelShiMing(int type, OnShiMingCallBack smcb) {
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("kxd", "channel onRequestPermissionsResult");
	}
}
