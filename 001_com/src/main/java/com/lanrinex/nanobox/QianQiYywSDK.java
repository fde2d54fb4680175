/*
 * Bridges the NaNo framework to the YaYaWan channel SDK. A lazily created singleton runs the
 * channel's init, login, pay, role data, exit and real-name lookup, using the activity held by
 * NaNoSDK, and reports outcomes through NaNoSDK's result methods. A small state enum gates the
 * work, so login and pay are refused until an init callback has fired. After login, onLoginRsp
 * asks the channel for the player's verified birthday and works out an age, or -1. It stores that
 * on the pending LoginResult and hands it to the QianQiYywUser instance recorded by that class's
 * constructor. Activity lifecycle events reach the channel SDK through a callback registered
 * during init.
 */
package com.lanrinex.nanobox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.lanrinex.nanobox.log.NaNoLog;
import com.lanrinex.nanobox.param.PayParams;
import com.lanrinex.nanobox.param.SDKParams;
import com.lanrinex.nanobox.param.UserExtraData;
import com.lanrinex.nanobox.verify.LoginResult;
import com.lanrinex.nanobox.verify.VerifyToken;
import com.yayawan.callback.YYWAnimCallBack;
import com.yayawan.callback.YYWApiCallback;
import com.yayawan.callback.YYWExitCallback;
import com.yayawan.callback.YYWPayCallBack;
import com.yayawan.callback.YYWUserCallBack;
import com.yayawan.domain.YYWOrder;
import com.yayawan.domain.YYWUser;
import com.yayawan.main.YaYaWan;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class QianQiYywSDK {
	private static QianQiYywSDK instance = null;
	/**
	 * The constants are in the order init progresses. isInited compares ordinals, so reordering
	 * them changes which states may log in or pay.
	 */
	enum SDKState {
		StateDefault,
		StateIniting,
		StateInited,
		StateLogin,
		StateLogined,
	}
	private SDKState state= SDKState.StateDefault;
	/**
	 * The age from the real-name lookup in whole years. It is -1 when the age is unknown, under
	 * one, or the lookup failed or was cancelled. toPostAuth reads it.
	 */
	int mAge = -1;
	/**
	 * The instance is created on the first call and reused after that, so every caller shares the
	 * same state and mAge.
	 */
	public static QianQiYywSDK getInstance() {
		if (instance == null) {
			instance = new QianQiYywSDK();
		}
		return instance;
	}
	private QianQiYywSDK() {
	}

	/**
	 * Runs the channel init first and then installs the lifecycle forwarder. Lifecycle events
	 * reach YaYaWan only after this registration, each paired with NaNoSDK's current activity.
	 */
	public void initSDK(final SDKParams sdkParams) {
		parseSDKParams(sdkParams);
		initSDK(NaNoSDK.getInstance().getActivity());

		NaNoSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {


			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				YaYaWan.getInstance().onActivityResult(NaNoSDK.getInstance().getActivity(), requestCode, resultCode, data);
			}
			
			@Override
			public void onCreate(Bundle savedInstanceState) {
				YaYaWan.getInstance().onCreate(NaNoSDK.getInstance().getActivity());
			}
			
			@Override
			   public void onStart() {
				super.onStart();
				}
			   @Override
			    public void onPause() {
				super.onPause();
				YaYaWan.getInstance().onPause(NaNoSDK.getInstance().getActivity());
			}
			   @Override
			    public void onResume() {
				super.onResume();
				YaYaWan.getInstance().onResume(NaNoSDK.getInstance().getActivity());
			}
			@Override
			public void onNewIntent(Intent intent) {
				super.onNewIntent(intent);
				YaYaWan.getInstance().onNewIntent(intent);
			}
			   @Override
			    public void onStop() {
				super.onStop();
				YaYaWan.getInstance().onStop(NaNoSDK.getInstance().getActivity());
			}
			   @Override
			    public void onDestroy() {
				super.onDestroy();
				YaYaWan.getInstance().onDestroy(NaNoSDK.getInstance().getActivity());
			}
			   @Override
			    public void onRestart() {
				super.onRestart();
				YaYaWan.getInstance().onRestart(NaNoSDK.getInstance().getActivity());
			}
			@Override
			public void onConfigurationChanged(Configuration newConfig) {
				super.onConfigurationChanged(newConfig);
			}
			@Override
			public void onSaveInstanceState(Bundle outState) {
				super.onSaveInstanceState(outState);
			}
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				super.onWindowFocusChanged(hasFocus);
			}
			@Override
			public void onRequestPermissionResult(int code,
					String[] permissions, int[] grantResults) {
				super.onRequestPermissionResult(code, permissions, grantResults);
				YaYaWan.getInstance().onRequestPermissionsResult(code, permissions, grantResults);
			}
		});
	}
	
	private void parseSDKParams(SDKParams sdkparams) {
	}

	/**
	 * state becomes StateInited only inside the animation callback. Until one of its three methods
	 * runs, login and pay answer with code 2.
	 */
	private void initSDK(Activity activity) {
		NaNoLog.d("NaNoSDK", "执行了初始化");
		// Any outcome of the splash animation counts as a finished init
		YaYaWan.getInstance().anim(activity, new YYWAnimCallBack() {
			
			@Override
			public void onAnimSuccess(String msg, Object data) {
				state = SDKState.StateInited;
				NaNoSDK.getInstance().onResult(1, " sdk init success");
			}
			
			@Override
			public void onAnimFailed(String msg, Object data) {
				state = SDKState.StateInited;
				NaNoSDK.getInstance().onResult(1, " sdk init success");
			}
			
			@Override
			public void onAnimCancel(String msg, Object data) {
				state = SDKState.StateInited;
				NaNoSDK.getInstance().onResult(1, " sdk init success");
			}
		});
		YaYaWan.getInstance().initSdk(activity);
	}
	
	/**
	 * Refuses with code 2 before init and code 0 without a network; otherwise it marks StateLogin
	 * and starts the channel login. Failure and cancel both report code 5 but leave state at
	 * StateLogin, which still counts as inited, so login can be retried.
	 */
	public void login(final Activity activity) {
	    if (!isInited()) {
	      NaNoSDK.getInstance().onResult(2, "The sdk is not inited.");
	      return;
	    }

	    if (!SDKTools.isNetworkAvaiable(activity)) {
	      NaNoSDK.getInstance().onResult(0, "The network now is unavailable");
	      return;
	    }

	    state = SDKState.StateLogin;
	    try {
	      YaYaWan.getInstance().login(activity, new YYWUserCallBack() {

			@Override
			public void onLogout(Object data) {
				System.out.println("登出成功--");
				NaNoSDK.getInstance().onLogout();
			}

			@Override
			public void onLoginSuccess(YYWUser user, Object data) {
				System.out.println("登录成功--"+user);
			      state = SDKState.StateLogined;
			      // The channel user's uid and token become the VerifyToken that is passed on. The
			      // login result is delivered before the code 4 success message.
			      VerifyToken tokenObj = new VerifyToken();
			      tokenObj.setUserId(user.uid);
			      tokenObj.setAccessToken(user.token);
			      NaNoSDK.getInstance().onLoginResult(tokenObj);
			      NaNoSDK.getInstance().onResult(4, "The SDK Login success");
			}

			@Override
			public void onLoginFailed(String msg, Object data) {
				NaNoLog.d("登陆失败");
				NaNoSDK.getInstance().onResult(5,
					          "The SDK Login fail");
			}
			@Override
			public void onCancel() {
				NaNoLog.d("登陆取消");
				NaNoSDK.getInstance().onResult(5,
					          "The SDK Login fail");
			}
		});
	    } catch (Exception e) {
	      // An exception thrown while starting the login is only logged: no result code is sent,
	      // and state stays StateLogin.
	      NaNoLog.d("NaNoSDK", "Exception:" + Log.getStackTraceString(e));
	    }
	}
	
	/**
	 * Tells NaNoSDK of the logout straight after asking the channel, without waiting for any
	 * channel callback.
	 */
	public void logout(Activity act) {
		YaYaWan.getInstance().logout(act);
		NaNoSDK.getInstance().onLogout();
	}
	
	/**
	 * A null payParams returns without reporting anything; the other guards match login. The order
	 * number fills both the first and the last YYWOrder argument, and the price goes through
	 * Long.valueOf.
	 */
	public void pay(Activity activity, PayParams payParams) {
	    if (payParams == null) {
	      return;
	    }
	    if (!isInited()) {
	      NaNoSDK.getInstance().onResult(2, "The sdk is not inited.");
	      return;
	    }
	    if (!SDKTools.isNetworkAvaiable(activity)) {
	      NaNoSDK.getInstance().onResult(0, "The network now is unavailable");
	      return;
	    }
	    try {
	    	 YYWOrder order = new YYWOrder(payParams.getOrderNo(), payParams.getProductName(), Long.valueOf(payParams.getPrice()),payParams.getOrderNo());
	    	 order.setGoods_id(payParams.getProductId());
	    	 
	    	 // These pay callbacks only print; no outcome is reported back through NaNoSDK.
	    	 YaYaWan.getInstance().pay(activity, order, new YYWPayCallBack() {

				@Override
				public void onPaySuccess(YYWUser user, YYWOrder paidOrder, Object data) {
					System.out.println( "支付成功");
				}

				@Override
				public void onPayFailed(String msg, Object data) {
					System.out.println( "支付失败");
					
				}

				@Override
				public void onPayCancel(String msg, Object data) {
					System.out.println( "支付退出");
				}
			});
	    	 
	    } catch (Exception e) {
		      // Any exception from building the order or starting the payment is only logged, and
		      // the caller receives no result.
		      NaNoLog.d("NaNoSDK", "Exception:" + Log.getStackTraceString(e));
		    }
	}
	
	/**
	 * Only data types 2, 3 and 4 reach the channel; other types are ignored without notice. Server
	 * ID and role creation time are turned into strings by concatenation. A null playerInfo ends
	 * in the logged catch below.
	 */
	public void submitExtraData(final Activity activity, final UserExtraData playerInfo) {
		 try {
			 // The channel SDK uses its own codes for the reported event
			 if (playerInfo.getDataType() == 3) {
				YaYaWan.getInstance().setData(activity, playerInfo.getRoleID(), playerInfo.getRoleName(), playerInfo.getRoleLevel(),
						 ""+playerInfo.getServerID(), playerInfo.getServerName(), ""+playerInfo.getRoleCreateTime(),"1");
			} else if (playerInfo.getDataType() == 2) {
				YaYaWan.getInstance().setData(activity, playerInfo.getRoleID(), playerInfo.getRoleName(), playerInfo.getRoleLevel(),
						 ""+playerInfo.getServerID(), playerInfo.getServerName(), ""+playerInfo.getRoleCreateTime(),"2");
			} else if (playerInfo.getDataType() == 4) {
				YaYaWan.getInstance().setData(activity, playerInfo.getRoleID(), playerInfo.getRoleName(), playerInfo.getRoleLevel(),
						 ""+playerInfo.getServerID(), playerInfo.getServerName(), ""+playerInfo.getRoleCreateTime(),"3");
			}

		    } catch (Exception e) {
		      NaNoLog.d("NaNoSDK", "Exception:" + Log.getStackTraceString(e));
		    }
	}
	
	/**
	 * When the channel reports exit, the activity is finished and the process ends with
	 * System.exit(0).
	 */
	public void exitSDK(final Activity activity) {
		try {
			 YaYaWan.getInstance().exit(activity, new YYWExitCallback() {
				
				@Override
				public void onExit() {
					activity.finish();
					System.exit(0);
				}
			});
	    } catch (Exception e) {
	      NaNoLog.d("NaNoSDK", "Exception:" + Log.getStackTraceString(e));
	    }
	}
	
	/**
	 * True for StateInited, StateLogin and StateLogined, that is, any state at or after init in
	 * the enum's order.
	 */
	private boolean isInited() {
		return state.ordinal()>= SDKState.StateInited.ordinal();
	}
	    LoginResult mLoginResult;  
		@SuppressLint("SimpleDateFormat")
	    public void onLoginRsp(LoginResult loginResult) {
	    	mLoginResult = loginResult;
	    	YaYaWan.getInstance().doGetVerifiedInfo(NaNoSDK.getInstance().getActivity(), new YYWApiCallback() {
				
				@Override
				public void onVerifySuccess(String result) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getInt("err_code")==0) {
							// The bday field is read as yyyyMMdd, and a time is appended so that
							// the pattern below can parse it.
							String bday =json.getString("bday") + " 00:00:00";
							SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
							// Whole years: today's yyyyMMdd less the birthday's, divided by 10000.
							SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
							// A difference of 239999 gives 23 and 240000 gives 24, so a year
							// counts only once its month and day are reached.
							mAge = (Integer.parseInt(ymd.format(new java.util.Date())) - Integer.parseInt(ymd.format(df.parse(bday)))) / 10000;
							// An age under one year is treated as unknown, and so is a birthday
							// later than today, which gives a negative result.
							if (mAge<1) {
								mAge = -1;
							}
							toPostAuth();
							NaNoLog.d(result+"年龄为" + mAge);
						}else {
							NaNoLog.d("err_code不为0");
							mAge = -1;
							toPostAuth();
						}
					} catch (Exception e) {
						// A missing err_code or bday, or a bday that does not parse, lands here,
						// and the login is still passed on with age -1.
						e.printStackTrace();
						NaNoLog.d("bday转换出错");
						mAge = -1;
						toPostAuth();
					}
				}
				
				@Override
				public void onVerifyCancel() {
					mAge = -1;
					toPostAuth();
					NaNoLog.d("玩家取消了实名");
				}
			});
	    }
	    
	    /**
	     * Needs mLoginResult, set by onLoginRsp, and QianQiYywUser.mQianQiYywUser, set by that
	     * class's constructor. It hands the result to that instance's one-argument onPostAuth.
	     */
	    private void toPostAuth(){
	    	mLoginResult.setAge(mAge);
	    	QianQiYywUser.mQianQiYywUser.onPostAuth(mLoginResult);
	    }
}
