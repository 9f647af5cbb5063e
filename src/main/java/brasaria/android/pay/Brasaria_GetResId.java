package brasaria.android.pay;

import android.content.Context;

/**
 * Resources by name, in the application's package.
 */
public class Brasaria_GetResId {

	/** 0 when there is no such resource. */
	public static int GetId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** "" when there is no such string. */
	public static String GetString(Context context, String name) {
		int id = GetId(context, name, "string");
		return id == 0 ? "" : context.getString(id);
	}
}
