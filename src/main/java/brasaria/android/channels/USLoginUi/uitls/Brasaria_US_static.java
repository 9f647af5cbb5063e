/*
 * Turns a numeric error code into a localized message by looking up the string resource named
 * "brasaria_us_ui_string_errorcode_" plus the code, after refreshing the locale of the shared
 * entry activity if it differs from the user's saved locale. It returns null when no such resource
 * exists.
 */
package brasaria.android.channels.USLoginUi.uitls;

import android.content.Context;

import java.util.Locale;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_static {

	public static String GetToast_Ucenter_us(Context context, int code) {
		Logs.i("info",
				" Brasaria_US_static GetToast_Ucenter_us code = " + code);		
		Locale local = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		boolean up = Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,local);
		if(up)
		{
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);;
		}
		// For example, code 1003 looks up "brasaria_us_ui_string_errorcode_1003"; an id of 0 or
		// less means the resource is absent, so errorMsg stays null.
		int ErrorCodeID = Brasaria_GetResId.GetId(context, "brasaria_us_ui_string_errorcode_" + code, "string");	
		String errorMsg = null;
		if (ErrorCodeID > 0)
		{
			errorMsg = context.getResources().getString(ErrorCodeID);			
		}		
		
		Logs.i("info",
				" Brasaria_US_static GetToast_Ucenter_us ErroeMsg = " + errorMsg);		
		
		return errorMsg;
	}
	
	


}
