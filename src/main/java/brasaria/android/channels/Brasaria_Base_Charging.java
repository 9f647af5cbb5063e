package brasaria.android.channels;

import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * A channel: Brasaria_Entry_Model loads the one Brasaria_Channels_Info names and hands it the
 * game's calls and the activity's lifecycle.
 */
public abstract class Brasaria_Base_Charging {

	public abstract void Init();

	public abstract boolean Login();

	public abstract void logout();

	public abstract void SwitchAccount();

	public abstract void Goto_UserCenter();

	/** The order's options from the billing server; true when the channel can pay them. */
	public abstract boolean Analysis_ChargrInfo(JSONObject data);

	public abstract boolean Pay();

	public abstract String GetEnableInterface();

	public abstract void ShowFloatFrame();

	public abstract void CloseFloatFrame();

	public abstract String Channel_Spreads(String... data);

	public abstract void GoSnsShare(int thirdType, String shareTitle, String shareContent,
			String shareLocalImgPath, String shareNetUrl);

	/** false when the channel leaves the exit to the game. */
	public abstract boolean Exit();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void Destroyed();

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data);
}
