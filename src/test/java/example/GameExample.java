package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.utils.core.SDKCallbacker;
import com.utils.core.SDKUtils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.PermissionActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platformserver.PlatformServer;

/**
 * The README's example. Robolectric hosts the program and the platform server stand-in listens where
 * the manifest's settings point (127.0.0.1:18080); this class plays the game's part: it registers a
 * callbacker that prints each event, then asks for init, a guest login and a product's details.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private final List<Integer> codes = new ArrayList<>();

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer(18080, "brasaria");
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The host device: its id, and the player allowing storage at the gate.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AppActivity.gameCallbacker = (code, data) -> {
            System.out.println("event " + code + ": " + data);
            codes.add(code);
        };
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Robolectric.buildActivity(AppActivity.class, shadowOf(gate).getNextStartedActivity()).setup();
        await(SDKCallbacker.SDK_INIT_SUCCESS);
        SDKUtils.login();
        await(SDKCallbacker.SDK_LOGIN_SUCCESS);
        SDKUtils.getProductDetails(false, "gem_100");
        await(SDKCallbacker.SDK_GET_COMMODITY_INFO);
        server.stop();
    }

    private void await(int code) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !codes.contains(code) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!codes.contains(code)) {
            throw new AssertionError("no event " + code);
        }
    }
}
