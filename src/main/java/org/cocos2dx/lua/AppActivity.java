package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.meldelix.basic.core.BasicSDK;
import com.meldelix.pokeball.Pokeball;
import com.utils.core.HttpDnsSDK;
import com.utils.core.LanguageUtils;
import com.utils.core.SDKCallbacker;
import com.utils.core.SDKUtils;

import org.cocos2dx.lib.PCPlatformHelper;
import org.cocos2dx.obb.Wrapper;

/**
 * The game activity. The engine that would draw the game in it is a host not rebuilt here: this
 * activity hands itself to the helpers the engine calls and starts the SDKs, and the game's
 * SDKCallbacker (set by the game before the activity starts) receives their events.
 */
public class AppActivity extends Activity {

    public static SDKCallbacker gameCallbacker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LanguageUtils.isLanguageChanged(this)) {
            return;
        }
        PCPlatformHelper.init(this);
        Wrapper.getInstance().m_app_activity = this;
        HttpDnsSDK.getInstance().onCreate(this, savedInstanceState);
        Pokeball.getInstance().setValue(getIntent());
        BasicSDK.getInstance().onCreate(savedInstanceState);
        SDKUtils.init(this, gameCallbacker);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Pokeball.getInstance().setValue(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKUtils.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKUtils.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKUtils.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKUtils.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKUtils.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKUtils.onDestroy();
        BasicSDK.getInstance().onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKUtils.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BasicSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        SDKUtils.onActivityResult(requestCode, resultCode, data);
    }

    /** The back key goes to the game, which decides whether to leave. */
    @Override
    public void onBackPressed() {
        SDKUtils.onBackKey();
    }
}
