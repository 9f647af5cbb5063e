/*
 * Init creates one CallbackManager and registers the login callback and the share and game-request
 * dialogs on it. onActivityResultBrasariaPay must forward activity results to that manager,
 * because login, share and game-request outcomes all arrive through it. Login answers reach the
 * listener set by the latest FBlogin_SDK call, after a /me request. Shares report under the
 * command stored in mShareName, and each successful friend list page is kept in mLastPage so later
 * _next or _previous calls can page from it.
 */
package brasaria.android.channels.FB;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Facebook wrapper: login, logout, share, friend lists and game requests. Init must run first.
 * Channel_Spreads results go to mSpreadsCallBack as (command, code[, JSON]), code "0" success,
 * "-1" cancel, "-2" failure; GoSnsShare reports under "GoSnsShare".
 */
public class Brasaria_FB_Charging {
	private static final String Log_Tag = "FB ==>";
	/** Fields of the /me request. */
	public static final String REQUEST_FIELDS = "id,name,picture";
	/**
	 * Created by Init; logout and brasaria_logout dereference it, so both need Init to have run.
	 */
	public Facebook_SDK mFacebook_SDK;
	private CallbackManager mCallbackManager;
	/**
	 * Only one login listener is held; it is read when the login answers, so the outcome goes to
	 * whichever listener the latest FBlogin_SDK call stored.
	 */
	private BrasariaFBOnCompleteListener mListener;
	private ShareDialog mShareDialog;
	private GameRequestDialog mGameRequestDialog;
	/** Command whose share dialog is open. */
	private String mShareName;
	/** Last friend list page, which _next and _previous move from. */
	private GraphResponse mLastPage;
	/** Edge that _after and _before page: the last friends or taggable list asked for. */
	private String mFriendsPath = "me/friends";

	/** Login outcome: onCompleted gets the /me answer, the token is AccessToken.getCurrentAccessToken(). */
	public interface BrasariaFBOnCompleteListener {
		void onCompleted(JSONObject object, GraphResponse response);

		void onCancel();

		void onError(FacebookException exception);
	}

	public class Facebook_SDK {
		public void Logout() {
			LoginManager.getInstance().logOut();
		}
	}

	public void Init() {
		mFacebook_SDK = new Facebook_SDK();
		mCallbackManager = CallbackManager.Factory.create();
		// The login callback is registered on the LoginManager singleton, which is why Destroyed
		// unregisters it from that same manager.
		LoginManager.getInstance().registerCallback(mCallbackManager, mLoginCallback);
		mShareDialog = new ShareDialog(Brasaria_Entry_Model.mActivity);
		mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Spreads(mShareName, "0");
			}

			@Override
			public void onCancel() {
				Spreads(mShareName, "-1");
			}

			@Override
			public void onError(FacebookException error) {
				Spreads(mShareName, "-2");
			}
		});
		mGameRequestDialog = new GameRequestDialog(Brasaria_Entry_Model.mActivity);
		mGameRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				// The invite carries the request id and the recipient list the dialog returned;
				// JSONObject turns the list into a JSON array.
				HashMap<String, Object> invite = new HashMap<String, Object>();
				invite.put("requestId", result.getRequestId());
				invite.put("to", result.getRequestRecipients());
				Spreads("Friend_Invitation", "0", new JSONObject(invite).toString());
			}

			@Override
			public void onCancel() {
				Spreads("Friend_Invitation", "-1");
			}

			@Override
			public void onError(FacebookException error) {
				Spreads("Friend_Invitation", "-2");
			}
		});
	}

	/** Starts the Facebook login; the outcome reaches listener after onActivityResultBrasariaPay. */
	public void FBlogin_SDK(BrasariaFBOnCompleteListener listener) {
		mListener = listener;
		LoginManager.getInstance().logInWithReadPermissions(Brasaria_Entry_Model.mActivity,
				Arrays.asList("public_profile", "user_friends"));
	}

	private FacebookCallback<LoginResult> mLoginCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult result) {
			// A successful login is followed by a /me request with the new token, so the listener
			// gets profile fields rather than the LoginResult. A Graph error on that request
			// becomes a FacebookException passed to onError.
			Me(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					if (response.getError() != null) {
						mListener.onError(new FacebookException(response.getError().getErrorMessage()));
					} else {
						mListener.onCompleted(object, response);
					}
				}
			});
		}

		@Override
		public void onCancel() {
			mListener.onCancel();
		}

		@Override
		public void onError(FacebookException error) {
			Logs.i("info", Log_Tag + " login onError " + error.getMessage());
			mListener.onError(error);
		}
	};

	private void Me(AccessToken token, GraphRequest.GraphJSONObjectCallback callback) {
		// The fields parameter limits the answer to REQUEST_FIELDS, and executeAsync returns at
		// once, with the callback run on completion.
		GraphRequest request = GraphRequest.newMeRequest(token, callback);
		Bundle parameters = new Bundle();
		parameters.putString("fields", REQUEST_FIELDS);
		request.setParameters(parameters);
		request.executeAsync();
	}

	/** Signs out of Facebook and tells the game. */
	public void logout() {
		mFacebook_SDK.Logout();
		// The game is told of the logout only here; brasaria_logout leaves that step out.
		Brasaria_Statics.LogoutSuccess();
	}

	/** Signs out of Facebook without telling the game. */
	public void brasaria_logout() {
		mFacebook_SDK.Logout();
	}

	public void onStart() {
		Logs.i("info", Log_Tag + " onStart");
	}

	public void Destroyed() {
		LoginManager.getInstance().unregisterCallback(mCallbackManager);
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/** A link share of href, or, with no href, a photo share of the local image resource. */
	public void GoSnsShare(int type, String title, String description, String resource, String href) {
		Logs.i("info", Log_Tag + " GoSnsShare type = " + type);
		Share("GoSnsShare", title, description, resource, href);
	}

	private void Share(String name, String title, String description, String imagePath, String href) {
		mShareName = name;
		// With no href a photo share is built; an absent image path still gives a photo, just with
		// a null image URL.
		if (Brasaria_Statics.IsNull(href)) {
			mShareDialog.show(new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder()
					.setImageUrl(Brasaria_Statics.IsNull(imagePath) ? null : Uri.fromFile(new File(imagePath))).build()).build());
		} else {
			mShareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(href))
					.setContentTitle(title).setContentDescription(description).build());
		}
	}

	/**
	 * share (title, description, image path, link: as GoSnsShare), PhotoShare (image path),
	 * Login, GetFriendInfo, Friend_Invitation (message, comma-separated friend ids),
	 * FB_GetFriendList[_taggable|_invitable] (limit), FB_GetFriendList[_invitable]_after|_before
	 * (cursor, limit), FB_GetFriendList_next|_previous.
	 */
	public String Channel_Spreads(String... data) {
		// data[0] is the command, so data must hold at least one element or this line throws.
		final String name = data[0];
		Logs.i("info", Log_Tag + " Channel_Spreads data =" + name);
		if (name.equals("share")) {
			// Arg returns null past the array's end. For example, {"share", "Hi"} gives null
			// description, image and link, and so ends as a photo share with no image.
			Share(name, Arg(data, 1), Arg(data, 2), Arg(data, 3), Arg(data, 4));
		} else if (name.equals("PhotoShare")) {
			Share(name, null, null, Arg(data, 1), null);
		} else if (name.equals("Login")) {
			FBlogin_SDK(new BrasariaFBOnCompleteListener() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					Spreads(name, "0", object.toString());
				}

				@Override
				public void onCancel() {
					Spreads(name, "-1");
				}

				@Override
				public void onError(FacebookException exception) {
					Spreads(name, "-2");
				}
			});
		} else if (name.equals("GetFriendInfo")) {
			// A null object reports -2; otherwise the /me JSON for the current token goes back
			// with code 0.
			Me(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					if (object == null) {
						Spreads(name, "-2");
					} else {
						Spreads(name, "0", object.toString());
					}
				}
			});
		} else if (name.equals("Friend_Invitation")) {
			// Recipients are split on commas, so "12,34" gives two ids; an absent or empty list
			// leaves recipients unset.
			String to = Arg(data, 2);
			mGameRequestDialog.show(new GameRequestContent.Builder().setMessage(Arg(data, 1))
					.setRecipients(Brasaria_Statics.IsNull(to) ? null : Arrays.asList(to.split(","))).build());
		} else if (name.endsWith("_next") || name.endsWith("_previous")) {
			// Paging needs a page from an earlier successful list call; without one, or when Graph
			// gives no request in that direction, the command reports -2.
			GraphRequest request = mLastPage == null ? null : mLastPage.getRequestForPagedResults(
					name.endsWith("_next") ? GraphResponse.PagingDirection.NEXT : GraphResponse.PagingDirection.PREVIOUS);
			if (request == null) {
				Spreads(name, "-2");
			} else {
				request.setCallback(Page(name));
				request.executeAsync();
			}
		} else if (name.startsWith("FB_GetFriendList")) {
			boolean cursor = name.endsWith("_after") || name.endsWith("_before");
			// FB_GetFriendList_taggable uses me/taggable_friends, and any _invitable name uses
			// me/invitable_friends. FB_GetFriendList_after reuses whichever of me/friends or
			// me/taggable_friends the last plain call chose.
			String path = name.contains("_invitable") ? "me/invitable_friends" : cursor ? mFriendsPath
					: name.endsWith("_taggable") ? "me/taggable_friends" : "me/friends";
			// Only a plain friends or taggable request moves mFriendsPath; cursor and invitable
			// calls leave it, so cursors keep paging the list asked for last.
			if (!cursor && !name.contains("_invitable")) {
				mFriendsPath = path;
			}
			Bundle parameters = new Bundle();
			parameters.putString("fields", REQUEST_FIELDS);
			if (cursor) {
				// With a cursor, data[1] is the cursor and the limit moves to data[2]. For
				// example, {"FB_GetFriendList_after", "abc", "25"} sends after=abc and limit=25.
				parameters.putString(name.endsWith("_after") ? "after" : "before", Arg(data, 1));
			}
			String limit = Arg(data, cursor ? 2 : 1);
			// An absent limit leaves the page size to Graph.
			if (!Brasaria_Statics.IsNull(limit)) {
				parameters.putString("limit", limit);
			}
			GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), path, Page(name));
			request.setParameters(parameters);
			request.executeAsync();
		}
		// Unknown command names pass every branch and do nothing.
		return "";
	}

	/** Reports a friend list page: its data and paging as Graph gave them. */
	private GraphRequest.Callback Page(final String name) {
		return new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (response.getError() != null) {
					Spreads(name, "-2");
				} else {
					// Only successful pages replace mLastPage, so after a failed page, paging
					// continues from the last good one.
					mLastPage = response;
					Spreads(name, "0", response.getJSONObject().toString());
				}
			}
		};
	}

	private static String Arg(String[] data, int index) {
		// Returning null past the end lets callers pass fewer arguments than a command reads.
		return data.length > index ? data[index] : null;
	}

	private static void Spreads(String... data) {
		// Results are dropped while no game callback is set.
		if (Brasaria_Statics.mSpreadsCallBack != null) {
			Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(data);
		}
	}
}
