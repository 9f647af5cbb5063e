/*
 * Picks an app locale from a saved choice or from the system locale, applies it to the resources
 * and saves it. Separately, it tracks the system locale between launches and restarts the app when
 * that locale changes. getUserLocale maps a "language_COUNTRY" string onto the fixed Locale
 * constants, and updateLocalLangByUser applies the result and stores it through saveUserLocale.
 * isLanguageChanged must run before saveLanguage or restartApp, since it stores the activity they
 * use. Two separate preference files are kept: one holds the chosen locale, the other the last
 * seen system locale.
 */
package com.utils.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

@SuppressLint("NewApi")
public class LanguageUtils {
	private static Activity activity;
	/**
	 * The key and file below hold the locale saved by saveUserLocale in Locale.toString form, e.g.
	 * "es_ES", which getUserLocale reads back.
	 */
	private static final String LOCALE_KEY = "COM_UIB_LOCALE_KEY";
	private static final String LOCALE_FILE = "COM_UIB_LOCALE_FILE";
	static Context cxt;
	public static final Locale LOCALE_CHINESE = new Locale("zh", "CN");
	public static final Locale LOCALE_CHINESE_HK = new Locale("zh", "HK");
	public static final Locale LOCALE_PH = new Locale("en", "PH");
	public static final Locale LOCALE_TL = new Locale("tl", "PH");
	public static final Locale LOCALE_IND = new Locale("in", "ID");
	/**
	 * Locale upper-cases the country, so this saves and reads back as "th_TH" and matches its
	 * branch.
	 */
	public static final Locale LOCALE_TH = new Locale("th", "Th");
	public static final Locale LOCALE_SG = new Locale("en", "SG");
	public static final Locale LOCALE_English = new Locale("en", "XX");
	public static final Locale LOCALE_MY = new Locale("zh", "MY");
	public static final Locale LOCALE_RS = new Locale("ru", "RU");
	public static final Locale LOCALE_DE = new Locale("de", "DE");
	public static final Locale LOCALE_FR = new Locale("fr", "FR");
	public static final Locale LOCALE_ES = new Locale("es", "ES");
	public static final Locale LOCALE_PL = new Locale("pl", "PL");
	public static final Locale LOCALE_BR = new Locale("pt", "BR");
	public static final Locale LOCALE_GB = new Locale("en", "GB");
	/**
	 * No branch in getUserLocale returns this constant, so a saved "en_AD" reads back as
	 * LOCALE_GB.
	 */
	public static final Locale LOCALE_AD = new Locale("en", "AD");
	public static final Locale LOCALE_IT = new Locale("it", "IT");
	/**
	 * This one string serves as both the preference file name and the key inside it.
	 */
	private static final String LAST_LANGUAGE = "LASTLANGUAGE";

	/**
	 * 获取当前关联的Locale对象
	 */
	public static Locale getUserLocale(Context context, boolean flag) {
		// When flag is true the saved choice is ignored and only the system locale is used;
		// setLangBySystem passes true.
		String userLocale = "";
		if (!flag) {
			userLocale = context.getSharedPreferences(LOCALE_FILE, Context.MODE_PRIVATE).getString(LOCALE_KEY, "");
		}

		Locale mLocale = Locale.getDefault();

		Log.d("=====LanguageUtils====", "mLocale=====" + mLocale.toString());
		// Empty means there is no saved choice, or flag was true.
		if (TextUtils.isEmpty(userLocale)) { // 无设置对象
			// 获取系统的locale对象
			userLocale = mLocale.getLanguage() + "_" + mLocale.getCountry();
		}


		// Matching is on the "language_COUNTRY" form, e.g. "es_MX" gives LOCALE_ES; a system locale's
		// script is left out, so "zh_CN_#Hans" gives LOCALE_CHINESE. Anything else falls back to
		// LOCALE_GB.
		if (!TextUtils.isEmpty(userLocale)) {

			if (userLocale.equals("en_SG")) {
				mLocale = LOCALE_SG;
			} else if (userLocale.equals("zh_CN"))
				mLocale = LOCALE_CHINESE;



			else if (userLocale.equals("en_PH")) {
				mLocale = LOCALE_PH;
			} else if (userLocale.equals("th_TH")) {
				mLocale = LOCALE_TH;
			} else if (userLocale.equals("in_ID")) {
				mLocale = LOCALE_IND;
			}

			else if (userLocale.equals("en_XX")) {
				mLocale = LOCALE_English;
			} else if (userLocale.equals("zh_MY")) {
				mLocale = LOCALE_MY;
			}// malaysia

			else if (userLocale.equals("ru_RU")) {
				mLocale = LOCALE_RS;
			} // russia


			else if (userLocale.equals("de_DE")) {
				mLocale = LOCALE_DE;
			} else if (userLocale.equals("es_ES")
					|| userLocale.equals("es_MX")
					|| userLocale.equals("es_US")) {// 西班牙语系,都返回西班牙语
				mLocale = LOCALE_ES;
			} else if (userLocale.equals("pl_PL")) {
				mLocale = LOCALE_PL;
			}

			else if (userLocale.equals("fr_FR")) {
				mLocale = LOCALE_FR;
			} else if (userLocale.equals("pt_BR")) {
				mLocale = LOCALE_BR;
			} else if (userLocale.equals("tl_PH")) {
				mLocale = LOCALE_TL;
			} else if (userLocale.equals("zh_HK")) {
				mLocale = LOCALE_CHINESE_HK;

			}// hongkong

			else if (userLocale.equals("en_GB")) {
				mLocale = LOCALE_GB; // english of Britain
			} else if (userLocale.equals("it_IT")) {
				mLocale = LOCALE_IT;
			} else
				mLocale = LOCALE_GB;

		}

		// The result is always one of the constants: the system form is at least "_" and is never
		// empty, so the default locale itself is never returned.
		return mLocale;
	}

	/**
	 * Maps the system locale to a supported constant, applies it and saves it as the user's
	 * choice.
	 */
	public static void setLangBySystem(Activity mActivity) {
		Locale locale = getUserLocale(mActivity.getApplicationContext(), true);
		updateLocalLangByUser(mActivity, locale);
	}

	/**
	 * 手动更新应用内国际化语言
	 */
	public static void updateLocalLangByUser(Activity activity, Locale userLocale) {
		Log.i("msg", "updateLocale: " + userLocale.toString());
		Context context = activity.getApplicationContext();
		Configuration config = context.getResources().getConfiguration();
		// On API 17 and up, the change goes into a derived context and the activity's resources.
		// Earlier releases update the shared resources in place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(userLocale);
		} else {
			config.locale = userLocale;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			context = context.createConfigurationContext(config);
			activity.getResources().updateConfiguration(config, metrics);
		} else {
			context.getResources().updateConfiguration(config, metrics);
		}
		//更新完成之后，将修改后的语言保存至持久化环境中
		saveUserLocale(context, userLocale);
	}

	/**
	 * Stores the "language_COUNTRY" form that getUserLocale matches; commit writes before
	 * returning.
	 */
	public static void saveUserLocale(Context mContext, Locale locale) {
		SharedPreferences preferences = mContext.getSharedPreferences(LOCALE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(LOCALE_KEY, locale.toString());
		editor.commit();
	}

	/**
	 * Compares the system locale with the one stored on the previous call. On the first run it
	 * stores the locale and returns false. A different value is stored and then the app is
	 * restarted.
	 */
	public static boolean isLanguageChanged(Activity activity) {
		// This must come first: saveLanguage and restartApp read this static activity.
		LanguageUtils.activity = activity;
		Locale curLocale = Locale.getDefault();
		if (curLocale == null){
			return false;
		}
		String localeStr = activity.getApplicationContext().getSharedPreferences(LAST_LANGUAGE, Context.MODE_PRIVATE).getString(LAST_LANGUAGE, "");
		String curLocaleStr = getLocaleString(curLocale);
		LOG.d("========localeStr=======" + localeStr);
		LOG.d("========curLocaleStr=======" + curLocaleStr);
		if (TextUtils.isEmpty(localeStr)) {
			saveLanguage(curLocaleStr);
			return false;
		}
		if (localeStr.equals(curLocaleStr)){
			return false;
		}
		// The value is saved before the restart, so the relaunched app finds it equal and returns
		// false.
		saveLanguage(curLocaleStr);
		restartApp();
		return true;
	}

	public static void saveLanguage(String language) {
		SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences(LAST_LANGUAGE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(LAST_LANGUAGE, language);
		editor.commit();
	}

	private static String getLocaleString(Locale locale){
		if (locale == null){
			return "";
		}
		// Gives country then language with no separator, e.g. zh/CN gives "CNzh". It is only
		// compared with strings from this method.
		return locale.getCountry() + locale.getLanguage();
	}

	public static void restartApp() {
		LOG.d("========restartApp=======");
		// Reuses the intent that started the stored activity.
		Intent intent = activity.getIntent();
		// Clearing the task (which needs a new task) relaunches the intent at the root before this
		// process is killed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		// Killing the process after starting the intent discards all static state held in these
		// classes.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

}
