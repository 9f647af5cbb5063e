/*
 * Tests LanguageUtils locale mapping and its restart when the language changes, then HttpDnsSDK
 * name resolution. The tests change the JVM-wide default locale, so an @After method puts back the
 * locale captured when the test instance was built. The restart test turns System.exit into an
 * exception with a temporary SecurityManager, which it removes in finally so no later test runs
 * under it.
 */
package com.utils.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.net.InetAddress;
import java.security.Permission;
import java.util.HashMap;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Locale initial = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreLocale() {
        Locale.setDefault(initial);
    }

    @Test
    public void userLocaleMapping() {
        Locale.setDefault(new Locale("es", "MX"));
        // es-MX is expected to map to the Spanish constant, while sv-SE is expected to fall back
        // to LOCALE_GB.
        assertEquals(LanguageUtils.LOCALE_ES, LanguageUtils.getUserLocale(app, true));
        Locale.setDefault(new Locale("sv", "SE"));
        assertEquals(LanguageUtils.LOCALE_GB, LanguageUtils.getUserLocale(app, true));
        // A saved choice is returned when the second argument is false but ignored when it is
        // true, which follows the default locale instead.
        LanguageUtils.saveUserLocale(app, LanguageUtils.LOCALE_IT);
        assertEquals(LanguageUtils.LOCALE_IT, LanguageUtils.getUserLocale(app, false));
        assertEquals(LanguageUtils.LOCALE_GB, LanguageUtils.getUserLocale(app, true));
        // Built with a script tag so the zh locale carries region CN and script Hans.
        Locale.setDefault(new Locale.Builder().setLanguage("zh").setRegion("CN").setScript("Hans").build());
        assertEquals(LanguageUtils.LOCALE_CHINESE, LanguageUtils.getUserLocale(app, true));
    }

    @Test
    public void languageChangeRestartsTheGame() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        Locale.setDefault(Locale.FRANCE);
        // Two calls with an unchanged locale both report no change.
        assertFalse(LanguageUtils.isLanguageChanged(act));
        assertFalse(LanguageUtils.isLanguageChanged(act));
        Locale.setDefault(Locale.GERMANY);
        // restartApp ends with System.exit: turn it into an exception for the test's JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            LanguageUtils.isLanguageChanged(act);
            fail("no restart");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // The restart leaves a started Intent that clears the old task and starts a new one, and a
        // later call with the same locale reports no change.
        Intent restart = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertFalse(LanguageUtils.isLanguageChanged(act));
    }

    @Test
    public void httpDnsResolvesForRealElseGivesTheDomain() throws Exception {
        HttpDnsSDK dns = HttpDnsSDK.getInstance();
        dns.onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // The map first goes to the pre-resolve list with only ipAddress set; domain is added to
        // the same map afterwards for the lookups.
        HashMap<String, String> host = new HashMap<>();
        host.put("ipAddress", "localhost");
        dns.setPreResoveHosts(host);
        host.put("domain", "localhost");
        String want = InetAddress.getByName("localhost").getHostAddress();
        // Resolution may finish later, so this polls up to 500 times at 10 ms until the real
        // address comes back.
        for (int i = 0; i < 500 && !want.equals(dns.getAddrByName(host)); i++) {
            Thread.sleep(10);
        }
        assertEquals(want, dns.getAddrByName(host));
        // A name under the .invalid domain cannot resolve, so the domain itself must come back.
        host.put("domain", "no-such-host.invalid");
        assertEquals("no-such-host.invalid", dns.getAddrByName(host));
    }
}
