/*
 * Constant channel identifiers: the package and class name of the charging class and a channel
 * version, returned through instance getters.
 */
package brasaria.android.channels.Info;

public class Brasaria_Channels_Info {
	
	private static final String PackageName = "brasaria.android.channels.FB_Play";
	private static final String ClassName = "Brasaria_FBPlay_Charging";
	public static final String CHANNELS_VER = "10507.005";

	
	public static final String Other_VER    = "V9.0.0";
	
	public String getPackageName(){
		return PackageName;
	}
	public String getClassName(){
		return ClassName;
	}
	public String getChannelsVer(){
		return CHANNELS_VER;
	}
}
