/*
 * An Application subclass that runs SDKUtils.initApp after the parent's setup.
 */
package com.utils.core;

import brasaria.android.channels.Info.Brasaria_Channels_Application;

public class SDKApplication extends Brasaria_Channels_Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SDKUtils.initApp(this);
	}

}
