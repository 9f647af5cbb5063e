/*
 * Wraps Google Sign-In and Play Games calls for the host activity held in
 * Brasaria_Entry_Model.mActivity, and init must run before anything else. google_login and
 * google_changelogin start the sign-in screen. The host forwards its results to onActivityResult,
 * and handleSignInResult then fills Brasaria_Statics.mHashMap_Login and runs loginCheck on a
 * worker thread, which reports through GoogleLib_Login_callback. Game requests enter through
 * Channel_Spreads. They may first pass through a games sign-in round trip before Channel_SpreadsEX
 * dispatches them, and every answer goes to Brasaria_Statics.mSpreadsCallBack as "0", "1", "-1" or
 * "-2". A shared "google_logout" preference marks a pending sign-out that init and google_login
 * carry out later.
 */
package brasaria.android.channels.GoogleLogin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;

import brasaria.android.channels.USNet.Brasaria_US_LoginAuth;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * 功能说明：google类包装
 */
public class Brasaria_GoogleLib_Login {

	/** 功能回调 **/
	public interface GoogleLib_Login_callback {

		/**
		 * IsChange carries ISChange as it was when the login started. displayName and PhotoUrl
		 * come from Google_Acct, and PhotoUrl is "" when the account has no photo.
		 */
		public void LoginSuccess(boolean IsChange, String brasaria_token,
				String mUserInfo, String displayName, String PhotoUrl);

		/**
		 * code is 0 when Google sign-in fails, or whatever the Brasaria login check reports.
		 */
		public void LoginFail(boolean IsChange, int code, String message);
	}

	/**
	 * Set by init and called by handleSignInResult and the loginCheck listener without a null
	 * check, so init must run before any sign-in result arrives.
	 */
	private GoogleLib_Login_callback mGoogleLib_Login_callback;

	/**
	 * Passed to loginCheck after each successful Google sign-in, and from there into
	 * Brasaria_US_LoginAuth.
	 */
	private static final String userPlatformId = "0330";

	/**
	 * Non-null only while a login check is running. loginCheck starts a new check only when this
	 * is null, and both listener paths set it back to null.
	 */
	private Brasaria_US_LoginAuth mLoginAuth = null;

	/**
	 * The account from the last successful RC_SIGN_IN result. The success listener in loginCheck
	 * reads it again for the display name and photo, so it must be set before a check completes.
	 */
	private GoogleSignInAccount Google_Acct;

	/** true为账号切换 **/
	private boolean ISChange = false;

	/** google客户端id **/
	private String serverClientId;

	/**
	 * Built in init and set to null by Destroyed. Only the sign-out, game-logout and revoke
	 * methods check it for null, so the other methods need init to have run since the last
	 * Destroyed.
	 */
	private GoogleApiClient mGoogleApiClient;

	public Handler mHandler;

	/**
	 * 登陆返回码
	 */
	public static final int RC_SIGN_IN = 9001001;

	/**
	 * 静默登陆返回码
	 */
	public static final int RC_SIGN_IN_Silently = 9001002;

	/**
	 * 成就界面返回码
	 */
	public static final int RC_ACHIEVEMENT_UI = 9003001;

	/**
	 * 排行榜界面返回码
	 */
	public static final int RC_LEADERBOARDS_UI = 9004001;

	/**
	 * 所有排行榜界面返回码
	 */
	public static final int RC_UNUSED = 5001;

	/**
	 * Holds the last request passed to Channel_Spreads, with data[0] as the method name. It is
	 * replayed after the games sign-in returns, and a second request made before that return
	 * replaces the first.
	 */
	private String[] SpreadsMethodName;

	/**
	 * True once a games sign-in has succeeded, which lets Channel_Spreads dispatch at once. init,
	 * each failure answer and each exception set it back to false, so the next request signs in
	 * again.
	 */
	private boolean GoogleLoginSilentlyFlag;

	/**
	 * Reads the server client id from manifest meta-data, builds the sign-in options and the
	 * client, and starts connecting. It then performs any pending sign-out without a callback.
	 */
	public void init(GoogleLib_Login_callback cb) {
		mGoogleLib_Login_callback = cb;
		ApplicationInfo Info = null;
		try {
			Info = Brasaria_Entry_Model.mActivity.getPackageManager()
					.getApplicationInfo(
							Brasaria_Entry_Model.mActivity.getPackageName(),
							PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// The manifest must carry a "google_server_client_id" meta-data entry in its application
		// element. The same id is used for both the server auth code and the id token.
		serverClientId = Info.metaData.getString("google_server_client_id");
		// Adding email, server auth code and id token to DEFAULT_SIGN_IN is what later fills the
		// Email, ServerAuthCode and idToken entries in handleSignInResult.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
				.requestServerAuthCode(serverClientId)
				.requestIdToken(serverClientId)
				.build();
		mGoogleApiClient = new GoogleApiClient.Builder(
				Brasaria_Entry_Model.mActivity)
				.addConnectionCallbacks(maddConnectionCallbacks)
				.addOnConnectionFailedListener(mOnConnectionFailedListener)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
		// The connection is asynchronous. Its outcome only reaches the two logging listeners at
		// the end of the class.
		mGoogleApiClient.connect();
		// 检查是否标记了登出
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
		boolean isLogout = sharedPreferences.getBoolean("google_logout", false);
		// A pending sign-out left by google_signOut, google_signOut_nocallback or googleGameLogout
		// is carried out here. The flag stays set, and google_login clears it.
		if (isLogout) {
			googlelogout_Runnable(false);
		}
		// Starting false means the first game request after init always goes through the games
		// sign-in.
		GoogleLoginSilentlyFlag = false;
	}

	/**
	 * 拉取android google分享账号登陆
	 */
	public void google_login() {
		// A plain login, so both callbacks report IsChange as false.
		ISChange = false;
		// 检查是否标记了登出
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
		boolean isLogout = sharedPreferences.getBoolean("google_logout", false);
		// Signing out before the chooser opens makes the user pick an account again instead of
		// reusing the one marked as logged out.
		if (isLogout) { // 登陆前确保登出
			googlelogout_Runnable(false);
			// commit writes the flag synchronously. Later logins then skip this sign-out until
			// another logout sets it again.
			sharedPreferences.edit().putBoolean("google_logout", false).commit();
		}
		Logs.i("info",
				" google_signOut signOutsignOut: mGoogleApiClient.isConnecting = "
						+ mGoogleApiClient.isConnecting());
		// A client that is already connecting is left alone. Otherwise connect is requested again,
		// because onStop or an earlier failure may have left it disconnected.
		if (!mGoogleApiClient.isConnecting()) {
			GoogleApiClient_connect();
		}
		// The loading view stays up until onActivityResult handles RC_SIGN_IN.
		Brasaria_Loading
				.show_Loading(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_net_login_loading"), false);
		// The intent comes from the client built in init, so the result carries the email, id
		// token and server auth code. The host activity must pass its onActivityResult to this
		// class for the flow to continue.
		Intent signInIntent = Auth.GoogleSignInApi
				.getSignInIntent(mGoogleApiClient);
		Brasaria_Entry_Model.mActivity.startActivityForResult(signInIntent,
				RC_SIGN_IN);
	}

	/**
	 * 静默登陆
	 */
	public void google_login_Silently() {
		// Reconnects the main client for the later calls, even though the sign-in below uses its
		// own client.
		if (!mGoogleApiClient.isConnecting()) {
			GoogleApiClient_connect();
		}
		// This uses a separate client with DEFAULT_GAMES_SIGN_IN, not the email/id-token options
		// from init. Its result only triggers the replay and never reaches handleSignInResult, so
		// no Brasaria login check follows.
		GoogleSignInClient signInClient = GoogleSignIn.getClient(
				Brasaria_Entry_Model.mActivity,
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		Intent intent = signInClient.getSignInIntent();
		Brasaria_Entry_Model.mActivity.startActivityForResult(intent,
				RC_SIGN_IN_Silently);
	}

	/**
	 * 切换账号
	 */
	public void google_changelogin() {
		// Same flow as google_login, but without the pending sign-out or the reconnect. ISChange
		// is true, so both callbacks report an account switch.
		ISChange = true;
		Brasaria_Loading
				.show_Loading(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_net_login_loading"), false);
		Intent signInIntent = Auth.GoogleSignInApi
				.getSignInIntent(mGoogleApiClient);
		Brasaria_Entry_Model.mActivity.startActivityForResult(signInIntent,
				RC_SIGN_IN);
	}

	/**
	 * google登出
	 */
	public void google_signOut_nocallback() {
		// 标记Google用户是否登出，登陆成功时将其登出。
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
		// The flag is written before signing out, so the sign-out is repeated by the next init or
		// google_login even if this one never completes.
		sharedPreferences.edit().putBoolean("google_logout", true).commit();

		// Both branches sign out with no LogoutSuccess. The only difference is the extra connect
		// call when the client is not already connecting.
		if (mGoogleApiClient != null) {
			if (!mGoogleApiClient.isConnecting()) {
				GoogleApiClient_connect();
				googlelogout_Runnable(false);
			} else {
				googlelogout_Runnable(false);
			}
		}
	}

	/**
	 * google登出
	 */
	public void google_signOut() {
		// 标记Google用户是否登出，登陆成功时将其登出。
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
		// Same as google_signOut_nocallback, except that the caller is told through
		// Brasaria_Statics.LogoutSuccess.
		sharedPreferences.edit().putBoolean("google_logout", true).commit();

		if (mGoogleApiClient != null) {
			Logs.i("info",
					" google_signOut signOutsignOut: mGoogleApiClient.isConnecting = "
							+ mGoogleApiClient.isConnecting());
			// googlelogout_Runnable dismisses this view as its first step, so it is only visible
			// while the sign-out is being requested.
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, "",
					false);
			if (!mGoogleApiClient.isConnecting()) {
				GoogleApiClient_connect();
				googlelogout_Runnable(true);
			} else {
				googlelogout_Runnable(true);
			}
		} else {
			Logs.i("info",
					" google_signOut google_signOut: mGoogleApiClient = "
							+ mGoogleApiClient);
			// With no client, as after Destroyed, logout is reported as successful at once.
			Brasaria_Statics.LogoutSuccess();
		}
	}

	/**
	 * iscallback decides whether Brasaria_Statics.LogoutSuccess fires. On success it fires on the
	 * UI thread from the result. On an exception it fires immediately on the calling thread. The
	 * loading view is dismissed before the sign-out starts.
	 */
	private void googlelogout_Runnable(final boolean iscallback) {
		try {
			Brasaria_Loading.stop_Loading();
			// The status is only logged, and the callback fires whatever the status holds.
			Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
					new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							Logs.i("info", " google_signOut signOutsignOut: status = "
											+ status.getStatusMessage());
							Brasaria_Entry_Model.mActivity
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (iscallback) {
												Brasaria_Statics
														.LogoutSuccess();
											}
										}
									});
						}
					});
		} catch (final Exception e) {
			e.printStackTrace();
			Logs.i("info", " google_signOut google_signOut: e = "
					+ e.getMessage());
			if (iscallback) {
				Brasaria_Statics.LogoutSuccess();
			}
		}
	}

	/**
	 * Signs out like google_signOut, but answers a game request through mSpreadsCallBack with
	 * dataName. It sends "0" after the sign-out returns, and "-2" when an exception occurs or
	 * there is no client. It leaves GoogleLoginSilentlyFlag unchanged.
	 */
	private void googleGameLogout(final String dataName) {
		// 标记Google用户是否登出，登陆成功时将其登出。
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
		sharedPreferences.edit().putBoolean("google_logout", true).commit();

		if (mGoogleApiClient != null) {
			Logs.i("info",
					" googleGameLogout signOutsignOut: mGoogleApiClient.isConnecting = "
							+ mGoogleApiClient.isConnecting());
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, "",
					false);
			if (!mGoogleApiClient.isConnecting()) {
				GoogleApiClient_connect();
			}
			try {
				// The loading view shown above is dismissed right away, before the sign-out result
				// arrives.
				Brasaria_Loading.stop_Loading();
				Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
						new ResultCallback<Status>() {
							@Override
							public void onResult(Status status) {
								Logs.i("info",
										" googleGameLogout signOutsignOut: status = "
												+ status.getStatusMessage());
								Brasaria_Entry_Model.mActivity
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// "0" is sent whatever the returned status holds,
												// because the status is only logged.
												if (Brasaria_Statics.mSpreadsCallBack != null) {
													Brasaria_Statics.mSpreadsCallBack
															.Brasaria_Spreads(
																	dataName,
																	"0");
												}
											}
										});
							}
						});
			} catch (final Exception e) {
				e.printStackTrace();
				Logs.i("info", " googleGameLogout google_signOut: e = "
						+ e.getMessage());
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(dataName,
							"-2");
				}
			}
		} else {
			Logs.i("info",
					" googleGameLogout google_signOut: mGoogleApiClient = "
							+ mGoogleApiClient);
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(dataName, "-2");
			}
		}
	}

	/**
	 * 成就悬浮框
	 * 
	 * @param dataName
	 */
	private void googleAchievementsFloatFrame(final String dataName) {
		// The float frame is a view, so it is shown on the UI thread. dataName here is data[1] of
		// the request, and no Spreads answer is sent for this method.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_GoogleAchievements_FloatFrame brasaria_FloatFrame = Brasaria_GoogleAchievements_FloatFrame.getInstance();
				brasaria_FloatFrame.Show(Brasaria_Entry_Model.mActivity, dataName);
			}
		});
	}

	/**
	 * Revokes access without setting the "google_logout" flag. LogoutSuccess fires on the UI
	 * thread after the result arrives, or at once when there is no client.
	 */
	public void google_revokeAccess() {

		if (mGoogleApiClient != null) {
			Logs.i("info",
					" google_signOut signOutsignOut: mGoogleApiClient.isConnecting = "
							+ mGoogleApiClient.isConnecting());
			if (!mGoogleApiClient.isConnecting()) {
				GoogleApiClient_connect();
			}
			Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
					new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							Logs.i("info",
									" revokeAccess revokeAccess: status = "
											+ status.getStatusMessage());
							Brasaria_Entry_Model.mActivity
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Brasaria_Statics.LogoutSuccess();
										}
									});
						}
					});
		} else {
			Brasaria_Statics.LogoutSuccess();
		}

	}

	/***** Activity 生命周期 ******/
	public void onStart() {
		// Reconnects after onStop and asks for a silent sign-in, but the pending result it returns
		// is not used here.
		mGoogleApiClient.connect();
		Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
	}

	public void GoogleApiClient_connect() {
		mGoogleApiClient.connect();
	}

	/**
	 * The host must call onStart and onStop from its own lifecycle so the connection follows the
	 * activity.
	 */
	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	/**
	 * After this, init must run again before any login method, onStart, onStop or
	 * GoogleApiClient_connect, because those use the client without a null check.
	 */
	public void Destroyed() {
		Logs.i("info", " google_signOut Destroyed ");
		mGoogleApiClient.disconnect();
		mGoogleApiClient = null;
	}

	/**
	 * The host forwards every activity result here, but only the two sign-in request codes are
	 * handled. Results for RC_ACHIEVEMENT_UI, RC_LEADERBOARDS_UI and RC_UNUSED are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_SIGN_IN) {
			try {
				// Dismisses the loading view shown by google_login or google_changelogin before
				// the result is parsed.
				Brasaria_Loading.stop_Loading();
				GoogleSignInResult result = Auth.GoogleSignInApi
						.getSignInResultFromIntent(data);
				if (result != null) {
					Logs.i("info",
							"result =  OK getSignInAccount = "
									+ result.getSignInAccount());

					Status mStatus = result.getStatus();
					if (mStatus != null) {
						Logs.i("info", "result =  OK mStatus = "
								+ mStatus.getStatusMessage() + " mStatus code = "
								+ mStatus.getStatusCode());
					}
				}
				// Called even with a null result, which ends in LoginFail with code 0.
				handleSignInResult(result);
			} catch (final Exception e) {
			}
		} else if (requestCode == RC_SIGN_IN_Silently) {
			try {
				// Cleared first, so any path that does not reach the success assignment leaves the
				// next request to sign in again.
				GoogleLoginSilentlyFlag = false;
				Brasaria_Loading.stop_Loading();
				GoogleSignInResult result = Auth.GoogleSignInApi
						.getSignInResultFromIntent(data);
				if (result != null) {
					Logs.i("info",
							"RC_SIGN_IN_Silently result =  OK getSignInAccount = "
									+ result.getSignInAccount());

					Status mStatus = result.getStatus();
					if (mStatus != null) {
						Logs.i("info",
								" RC_SIGN_IN_Silentlyresult =  OK mStatus = "
										+ mStatus.getStatusMessage()
										+ " mStatus code = "
										+ mStatus.getStatusCode());

						// The replay happens only when both the result and its status are present.
						// Otherwise the pending request gets no Brasaria_Spreads callback. A
						// successful sign-in lets later calls run without this round trip; an
						// exception here answers the pending request with "-2".
						GoogleLoginSilentlyFlag = result.isSuccess();
						Channel_SpreadsEX(SpreadsMethodName);
					}
				}
			} catch (final Exception e) {
				// Answers the pending request with "-2", using the method name saved by
				// Channel_Spreads. Without mSpreadsCallBack nothing is reported.
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					GoogleLoginSilentlyFlag = false;
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(SpreadsMethodName[0], "-2");
				}
			}
		}
	}

	/**
	 * On success it stores the account and copies its fields into a fresh login map, then starts
	 * the Brasaria login check. On failure or a null result it reports LoginFail(ISChange, 0,
	 * null) straight away.
	 */
	private void handleSignInResult(GoogleSignInResult mGoogleSignInResult) {
		if (mGoogleSignInResult != null && mGoogleSignInResult.isSuccess()) {
			Logs.i("info",
					"handleSignInResult:" + mGoogleSignInResult.isSuccess());

			Google_Acct = mGoogleSignInResult.getSignInAccount();

			Logs.i("info", "\u6210\u529f\u4e86:  getDisplayName  " + Google_Acct.getDisplayName());
			Logs.i("info", "\u6210\u529f\u4e86:  getEmail  " + Google_Acct.getEmail());
			Logs.i("info", "\u6210\u529f\u4e86:  getId  " + Google_Acct.getId());
			Logs.i("info", "\u6210\u529f\u4e86:  getFamilyName  "
					+ Google_Acct.getFamilyName());
			Logs.i("info", "\u6210\u529f\u4e86:  getGivenName  "
					+ Google_Acct.getGivenName());
			Logs.i("info", "\u6210\u529f\u4e86:  getGrantedScopes  "
					+ Google_Acct.getGrantedScopes());
			Logs.i("info", "\u6210\u529f\u4e86:  getPhotoUrl  "
					+ Google_Acct.getPhotoUrl());

			// A new map replaces the old one, so no entry from a previous account survives. Fields
			// the account lacks are stored as null, except PhotoUrl.
			Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
			Brasaria_Statics.mHashMap_Login.put("idToken",
					Google_Acct.getIdToken());
			Brasaria_Statics.mHashMap_Login.put("Email", Google_Acct.getEmail());
			Brasaria_Statics.mHashMap_Login.put("DisplayName",
					Google_Acct.getDisplayName());
			Brasaria_Statics.mHashMap_Login.put("Id", Google_Acct.getId());
			Brasaria_Statics.mHashMap_Login.put("FamilyName",
					Google_Acct.getFamilyName());
			Brasaria_Statics.mHashMap_Login.put("GivenName",
					Google_Acct.getGivenName());
			Brasaria_Statics.mHashMap_Login.put("ServerAuthCode",
					Google_Acct.getServerAuthCode());
			// getPhotoUrl returns a Uri, so it is stored as a string, or as "" when absent,
			// matching what LoginSuccess receives.
			if (Google_Acct.getPhotoUrl() != null) {
				Brasaria_Statics.mHashMap_Login.put("PhotoUrl", Google_Acct
						.getPhotoUrl().toString());
			} else {
				Brasaria_Statics.mHashMap_Login.put("PhotoUrl", "");
			}

			// loginCheck receives only the platform id. The map filled above is left in
			// Brasaria_Statics for other code to read.
			loginCheck(userPlatformId);
		} else {
			Logs.i("info",
					"\u5931\u8d25\u4e86  = " + (mGoogleSignInResult != null ? mGoogleSignInResult.getStatus().getStatusMessage() : null));
			mGoogleLib_Login_callback.LoginFail(ISChange, 0, null);
		}
	}

	/**
	 * Starts at most one check at a time. A call made while mLoginAuth is set does nothing and
	 * produces no callback, and a later callback still reports the ISChange value current at that
	 * moment.
	 */
	public void loginCheck(final String userplatformId) {
		Brasaria_Statics.IsExecute = false;
		if (mLoginAuth == null) {
			Brasaria_Loading
					.show_Loading(
							Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId.GetString(
									Brasaria_Entry_Model.mActivity,
									"brasaria_net_logincheck_loading"), false);
			// Both listener paths stop the loading view and clear mLoginAuth before reporting, so
			// a new loginCheck can start as soon as the callback runs.
			mLoginAuth = new Brasaria_US_LoginAuth(Brasaria_Entry_Model.mActivity,
					userplatformId, new Brasaria_US_LoginAuth.OnCompleteListener() {
						@Override
						public void onComplete_Success(String brasaria_token,
								String userinfo) {
							Brasaria_Loading.stop_Loading();
							// 登陆成功
							mLoginAuth = null;
							// Google_Acct must have been set by handleSignInResult before this
							// check started, since its name and photo are read here.
							mGoogleLib_Login_callback.LoginSuccess(ISChange,
									brasaria_token, userinfo,
									Google_Acct.getDisplayName(),
									Google_Acct.getPhotoUrl() != null ? Google_Acct
											.getPhotoUrl().toString() : "");
						}

						@Override
						public void onComplete_Fail(int code, String str) {
							Brasaria_Loading.stop_Loading();
							mLoginAuth = null;
							mGoogleLib_Login_callback.LoginFail(ISChange, code,
									str);
						}

					});
			// mLoginAuth is assigned before the thread starts, so check sees the new instance when
			// it calls start.
			new Thread(check).start();
		}
	}

	/**
	 * Reads mLoginAuth when it runs rather than when it is created, so it always starts the
	 * instance assigned just before the thread launch.
	 */
	private Runnable check = new Runnable() {

		@Override
		public void run() {
			mLoginAuth.start();
		}
	};

	/**
	 * 游戏分享和成就调用方法 data[0] 表示game_service的第一个参数 data[1] 表示游戏
	 * 
	 * @param data
	 * @return
	 */
	public String Channel_Spreads(String... data) {
		// Builds only the log line, with each argument followed by two spaces.
		StringBuffer SpreadsData = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			SpreadsData.append(data[i] + "  ");
		}
		Logs.i("info", " Brasaria_GoogleLib_Login Channel_Spreads data = "
				+ SpreadsData.toString());
		// data must hold at least one element. data[0] is the full request name, such as
		// "GoogleAchievements_Unlock", and Channel_SpreadsEX later reduces it to "Unlock".
		String MethodName = data[0];
		Log.i("info", " Brasaria_GoogleLib_Login MethodName = " + MethodName);
		// The array itself is kept, so the replay after sign-in uses the same arguments.
		SpreadsMethodName = data;

		// Only these three methods run without a sign-in round trip. Every other method first
		// starts google_login_Silently, and the stored request is replayed from onActivityResult
		// once RC_SIGN_IN_Silently returns. A true GoogleLoginSilentlyFlag skips that round trip.
		// The failure branches reset the flag to false, so the next call signs in again; so does
		// an exception, which answers "-2" as after the round trip.
		if (!"GoogleAchievements_IsGooglePlayServicesAvailable".equals(data[0])
				&& !"GoogleAchievements_AccountLogout".equals(data[0])
				&& !"GoogleAchievements_OpenFloatFrame".equals(data[0])) {
			if (!GoogleLoginSilentlyFlag) {
				google_login_Silently();
			} else {
				try {
					Channel_SpreadsEX(SpreadsMethodName);
				} catch (Exception e) {
					if (Brasaria_Statics.mSpreadsCallBack != null) {
						GoogleLoginSilentlyFlag = false;
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(data[0], "-2");
					}
				}
			}
		} else {
			Channel_SpreadsEX(SpreadsMethodName);
		}
		// The return value is always "". Results reach the caller only through mSpreadsCallBack.
		return "";
	}

	/**
	 * 游戏分享和成就调用方法 data[0] 表示game_service的第一个参数 data[1] 表示成就key data[2] 表示成就步数值
	 * data[0] 表示game_service的第一个参数 data[1] 表示排行榜Key data[2] 表示排行榜值
	 * 
	 * @param data
	 * @return
	 */
	private String Channel_SpreadsEX(String... data) {
		StringBuffer SpreadsData = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			SpreadsData.append(data[i] + "  ");
		}
		Logs.i("info", " Brasaria_GoogleLib_Login Channel_Spreads data = "
				+ SpreadsData.toString());
		// Takes the text after the first underscore and before the next one. For example,
		// "GoogleAchievements_submitScore" gives "submitScore". A name without an underscore
		// throws here, and an unmatched name falls through with no answer.
		String MethodName = data[0].split("_")[1];
		Log.i("info", " Brasaria_GoogleLib_Login MethodName = " + MethodName);
		if ("IsGooglePlayServicesAvailable".equals(MethodName)) {
			checkGooglePlayServicesAvailable(data[0]);
		} else if ("AccountLogout".equals(MethodName)) {
			// 注销账号
			googleGameLogout(data[0]);
		} else if ("OpenFloatFrame".equals(MethodName)) {
			// data must hold at least two elements for this method, and no Spreads answer is sent
			// for it.
			googleAchievementsFloatFrame(data[1]);
		} else if ("Unlock".equals(MethodName)) {
			if (data.length >= 2) {
				AchievementsUnlock(data[0], data[1]);
			} else {
				Log.i("info",
						" Brasaria_GoogleLib_Login Channel_SpreadsEX method = "
								+ data[0] + " \u53c2\u6570\u5f02\u5e38");
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(data[0],
							"-2");
				}
			}
		} else if ("Increment".equals(MethodName)) {
			if (data.length >= 3) {
				// data[2] must be a decimal integer, so "5" becomes 5. A NumberFormatException is
				// caught by the caller, which answers "-2" both on the direct path and on the
				// replay from onActivityResult.
				AchievementsIncrement(data[0], data[1],
						Integer.parseInt(data[2]));
			} else {
				Log.i("info",
						" Brasaria_GoogleLib_Login Channel_SpreadsEX method = "
								+ data[0] + " \u53c2\u6570\u5f02\u5e38");
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(data[0],
							"-2");
				}
			}
		} else if ("submitScore".equals(MethodName)) {
			if (data.length >= 3) {
				submitScoreImmediate(data[0], data[1],
						Integer.parseInt(data[2]));
			} else {
				Log.i("info",
						" Brasaria_GoogleLib_Login Channel_SpreadsEX method = "
								+ data[0] + " \u53c2\u6570\u5f02\u5e38");
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(data[0],
							"-2");
				}
			}
		} else if ("showAchievements".equals(MethodName)) {
			// showAchievements catches its own exceptions, so "0" is sent as soon as the request
			// is made, whether or not the screen opens.
			showAchievements();
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(data[0], "0");
			}
		} else if ("showLeaderboards".equals(MethodName)) {
			if (data.length >= 2) {
				showLeaderboards(data[0], data[1]);
			} else {
				Log.i("info",
						" Brasaria_GoogleLib_Login Channel_SpreadsEX method = "
								+ data[0] + " \u53c2\u6570\u5f02\u5e38");
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(data[0],
							"-2");
				}
			}
		} else if ("showAllLeaderboards".equals(MethodName)) {
			// As with showAchievements, "0" is sent right after the request, whether or not the
			// leaderboard screen appears.
			showAllLeaderboards();
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(data[0], "0");
			}
		}

		return "";
	}

	private boolean isSignedIn() {
		return GoogleSignIn.getLastSignedInAccount(Brasaria_Entry_Model.mActivity) != null;
	}

	/**
	 * 解锁成就
	 * 
	 * @param MethodName
	 * @param key
	 */
	public void AchievementsUnlock(String MethodName, String key) {
		// A null key answers "-2" without the key. A missing SCOPE_GAMES_LITE grant, no account or
		// no client answers "-1" with the key. Every failure clears GoogleLoginSilentlyFlag, so
		// the next request repeats the games sign-in.
		if (!Brasaria_Statics.IsNull(key)) {
			GoogleSignInAccount mGoogleSignInAccount = GoogleSignIn
					.getLastSignedInAccount(Brasaria_Entry_Model.mActivity);
			if (GoogleSignIn.hasPermissions(mGoogleSignInAccount,
					Games.SCOPE_GAMES_LITE)) {
				// 继续执行Game功能
				if (mGoogleSignInAccount != null) {
					AchievementsClient mAchievementsClient = Games
							.getAchievementsClient(
									Brasaria_Entry_Model.mActivity,
									mGoogleSignInAccount);
					if (mAchievementsClient != null) {
						// unlock returns nothing to wait on, so "0" only means the call was made,
						// not that the achievement was confirmed.
						Games.getAchievementsClient(
								Brasaria_Entry_Model.mActivity,
								GoogleSignIn
										.getLastSignedInAccount(Brasaria_Entry_Model.mActivity))
								.unlock(key);
						if (Brasaria_Statics.mSpreadsCallBack != null) {
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
									MethodName, "0", key);
						}
						return;
					}
				}
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					GoogleLoginSilentlyFlag = false;
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(MethodName,
							"-1", key);
				}
			} else {
				Logs.i("info",
						"AchievementsUnlock no SCOPE_GAMES_LITE Permissions");
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					GoogleLoginSilentlyFlag = false;
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(MethodName,
							"-1", key);
				}
			}
		} else {
			Log.d("info", " MethodName = " + MethodName + "\u53c2\u6570\u9519\u8bef");
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				GoogleLoginSilentlyFlag = false;
				Brasaria_Statics.mSpreadsCallBack
						.Brasaria_Spreads(MethodName, "-2");
			}
		}
	}

	/**
	 * 成就步数增加
	 * 
	 * @param key
	 * @param value
	 */
	public void AchievementsIncrement(String MethodName, String key, int value) {
		// Unlike AchievementsUnlock there is no permission check. Any exception from getting the
		// client or calling increment is answered with "-2", and the flag is cleared.
		try {
			if (!Brasaria_Statics.IsNull(key)) {
				Games.getAchievementsClient(
						Brasaria_Entry_Model.mActivity,
						GoogleSignIn
								.getLastSignedInAccount(Brasaria_Entry_Model.mActivity))
						.increment(key, value);
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
							MethodName, "0", key);
				}
			} else {
				Log.d("info", "MethodName = " + MethodName + "\u53c2\u6570\u9519\u8bef");
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					GoogleLoginSilentlyFlag = false;
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(MethodName,
							"-2");
				}
			}
		} catch (Exception e) {
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				GoogleLoginSilentlyFlag = false;
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(MethodName,
						"-2");
			}
		}
	}

	/**
	 * 提交排行榜分数
	 * 
	 * @param key
	 * @param value
	 */
	public void submitScoreImmediate(String MethodName, String key, int value) {
		try {
			if (!Brasaria_Statics.IsNull(key)) {
				// submitScore is not awaited, so "0" with the key means only that the submission
				// was made. Failures answer "-2" and clear the flag.
				Games.getLeaderboardsClient(
						Brasaria_Entry_Model.mActivity,
						GoogleSignIn
								.getLastSignedInAccount(Brasaria_Entry_Model.mActivity))
						.submitScore(key, value);
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
							MethodName, "0", key);
				}
			} else {
				Log.d("info", " MethodName = " + MethodName + "\u53c2\u6570\u9519\u8bef");
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					GoogleLoginSilentlyFlag = false;
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(MethodName,
							"-2");
				}
			}
		} catch (Exception e) {
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				GoogleLoginSilentlyFlag = false;
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(MethodName,
						"-2");
			}
		}
	}

	/**
	 * 显示成就
	 */
	public void showAchievements() {
		// Without a last signed-in account nothing happens and nothing is reported. When the
		// intent task succeeds, the achievements screen opens under RC_ACHIEVEMENT_UI.
		try {
			GoogleSignInAccount mGoogleSignInAccount = GoogleSignIn
					.getLastSignedInAccount(Brasaria_Entry_Model.mActivity);
			if (mGoogleSignInAccount != null) {
				AchievementsClient mAchievementsClient = Games
						.getAchievementsClient(Brasaria_Entry_Model.mActivity,
								mGoogleSignInAccount);
				if (mAchievementsClient != null) {
					mAchievementsClient.getAchievementsIntent()
							.addOnSuccessListener(new OnSuccessListener<Intent>() {
								@Override
								public void onSuccess(Intent intent) {
									Brasaria_Entry_Model.mActivity
											.startActivityForResult(intent,
													RC_ACHIEVEMENT_UI);
								}
							});
				}
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * 显示某个排行榜
	 */
	public void showLeaderboards(String MethodName, String leaderboard_id) {
		try {
			// An empty leaderboard id answers "-2" and clears the flag. Otherwise "0" with the id
			// is sent as soon as the intent is requested, before the screen opens under
			// RC_LEADERBOARDS_UI.
			if (!Brasaria_Statics.IsNull(leaderboard_id)) {
				Games.getLeaderboardsClient(
						Brasaria_Entry_Model.mActivity,
						GoogleSignIn
								.getLastSignedInAccount(Brasaria_Entry_Model.mActivity))
						.getLeaderboardIntent(leaderboard_id)
						.addOnSuccessListener(new OnSuccessListener<Intent>() {
							@Override
							public void onSuccess(Intent intent) {
								Brasaria_Entry_Model.mActivity
										.startActivityForResult(intent,
												RC_LEADERBOARDS_UI);
							}
						});
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
							MethodName, "0", leaderboard_id);
				}
			} else {
				Log.d("info", " MethodName = " + MethodName + " \u53c2\u6570\u9519\u8bef");
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					GoogleLoginSilentlyFlag = false;
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(MethodName,
							"-2");
				}
			}
		} catch (final Exception e) {
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				GoogleLoginSilentlyFlag = false;
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(MethodName,
						"-2");
			}
		}
	}

	/**
	 * 显示所有排行榜
	 */
	public void showAllLeaderboards() {
		try {
			// Opens the all-leaderboards screen under RC_UNUSED once the intent task succeeds.
			// Errors are caught here and produce no answer.
			Games.getLeaderboardsClient(
					Brasaria_Entry_Model.mActivity,
					GoogleSignIn
							.getLastSignedInAccount(Brasaria_Entry_Model.mActivity))
					.getAllLeaderboardsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							Brasaria_Entry_Model.mActivity.startActivityForResult(
									intent, RC_UNUSED);
						}
					});
		} catch (final Exception e) {
		}
	}

	/**
	 * Answers "0" when the package "com.google.android.play.games" is installed, and "1" when the
	 * lookup fails for any reason.
	 */
	public void checkGooglePlayServicesAvailable(String MethodName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = Brasaria_Entry_Model.mActivity.getPackageManager()
					.getPackageInfo("com.google.android.play.games", PackageManager.GET_GIDS);
		} catch (Exception e) {
			packageInfo = null;
			e.printStackTrace();
		}
		Logs.i("info", "google play checkGooglePlayServicesAvailable ="
				+ packageInfo);
		if (packageInfo == null) {
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(MethodName, "1");
			}
		} else {
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(MethodName, "0");
			}
		}
	}

	/******************* 监听 *********************/

	private GoogleApiClient.ConnectionCallbacks maddConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

		// These callbacks only log, and nothing in the class waits for onConnected before starting
		// sign-in or sign-out.
		@Override
		public void onConnected(Bundle arg0) {
			Log.i("info", "onConnected arg0 =  " + arg0);

		}

		@Override
		public void onConnectionSuspended(int arg0) {
			Log.i("info", "onConnectionSuspended arg0 =  " + arg0);

		}
	};

	/**
	 * A failed connection is only logged, with no retry and no report to the caller.
	 */
	private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult arg0) {
			Logs.i("info", "OnConnectionFailedListener arg0 =  " + arg0);
		}
	};
}
