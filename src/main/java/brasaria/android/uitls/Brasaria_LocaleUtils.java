package brasaria.android.uitls;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the SDK's texts in the user's language (the device's) when the game has set its
 * resources to another one.
 */
public class Brasaria_LocaleUtils {

	public static Locale getUserLocale(Context context) {
		return Locale.getDefault();
	}

	@SuppressWarnings("deprecation")
	public static boolean needUpdateLocale(Context context, Locale locale) {
		return locale != null && !locale.equals(context.getResources().getConfiguration().locale);
	}

	@SuppressWarnings("deprecation")
	public static void updateEnterLocale(Context context) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(getUserLocale(context));
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
