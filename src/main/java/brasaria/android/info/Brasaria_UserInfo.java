/*
 * Holds the logged-in user's ids, token, password, type, login flag and bindings. praseToBaseInfo
 * fills the ids, token and bindings from a login reply, and save writes every field to one private
 * shared-preferences file. cleanUserInfo resets all fields to null or zero;
 * Brasaria_Statics.LogoutSuccess calls it.
 */
package brasaria.android.info;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in platform user, as the user server's login reply gives it.
 */
public class Brasaria_UserInfo {

	/**
	 * Name of the shared-preferences file that save writes to.
	 */
	private static final String PREFS = "brasaria_userinfo";
	private String userId;
	private String userPlatformId;
	private String userToken;
	private String userPwd;
	private int userType;
	private int userLoginFlag;
	private JSONArray userBinddingInfo;

	public String getUserID() {
		return userId;
	}

	public String getUserPlatformId() {
		return userPlatformId;
	}

	public String getUserToken() {
		return userToken;
	}

	public JSONArray getUserBinddingInfo() {
		return userBinddingInfo;
	}

	public void setUserBindingInfo(JSONArray info) {
		userBinddingInfo = info;
	}

	public void setUserType(int type) {
		userType = type;
	}

	public void setUserLoginFlag(int flag) {
		userLoginFlag = flag;
	}

	public void setUserPwd(String pwd) {
		userPwd = pwd;
	}

	public void cleanUserInfo() {
		userId = null;
		userPlatformId = null;
		userToken = null;
		userPwd = null;
		userType = 0;
		userLoginFlag = 0;
		userBinddingInfo = null;
	}

	/**
	 * Reads a login reply: {"tokenId", "userInfo": {"userId", "userPlatformId", "tokenId",
	 * "binddingInfo"}}.
	 */
	public void praseToBaseInfo(JSONObject reply) {
		JSONObject info = reply.optJSONObject("userInfo");
		// A reply without userInfo is read as an empty object, so the fields below become null
		// instead of the call throwing.
		if (info == null) {
			info = new JSONObject();
		}
		userId = info.optString("userId", null);
		userPlatformId = info.optString("userPlatformId", null);
		// The top-level tokenId wins, and the one inside userInfo is used only when the top level
		// has none. For example, {"tokenId":"a","userInfo":{"tokenId":"b"}} gives "a".
		userToken = reply.optString("tokenId", info.optString("tokenId", null));
		userBinddingInfo = info.optJSONArray("binddingInfo");
	}

	public static void save(Context context, Brasaria_UserInfo info) {
		// commit writes synchronously, so this blocks until the file is written. The bindings are
		// stored as their JSON text, or as null when there are none.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("userId", info.userId)
				.putString("userPlatformId", info.userPlatformId)
				.putString("userToken", info.userToken)
				.putString("userPwd", info.userPwd)
				.putInt("userType", info.userType)
				.putInt("userLoginFlag", info.userLoginFlag)
				.putString("userBinddingInfo", info.userBinddingInfo == null ? null : info.userBinddingInfo.toString())
				.commit();
	}
}
