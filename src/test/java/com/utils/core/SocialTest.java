/*
 * Exercises the game's social commands sent through SDKUtils.spreads and SDKUtils.share. A
 * @Before, run after the base set-up, resets the class-level Facebook and Play Games collections
 * and builds a friend graph around "u1"; helpers then log in, issue a command and answer the
 * activity the SDK started, and each test awaits the callback code and JSON the game would
 * receive. Play Games commands first trigger a silent Google sign-in, answered with request code
 * 9001002, before they run.
 */
package com.utils.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.facebook.SocialGraph;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import brasaria.android.channels.USLoginUi.Brasaria_US_BindingFB_Spreads;
import brasaria.android.channels.USLoginUi.Brasaria_US_New_ReminderBox;

/** The game's Facebook and Play Games calls (SDKUtils.spreads / share) through the channel. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest extends PlatformTestBase {

    @Before
    public void social() {
        // These collections are reached through their classes, so they keep their contents between
        // tests unless cleared here; both sign-outs start each test logged out.
        SocialGraph.clear();
        LoginManager.getInstance().logOut();
        Auth.GoogleSignInApi.signOut(null);
        AchievementsClient.unlocked.clear();
        AchievementsClient.steps.clear();
        LeaderboardsClient.scores.clear();
        SocialGraph.addUser("u1", "Ann", "http://p/u1", true, false);
        // Friends u2 to u6 are added: the first flag is set for u2, u4 and u6, which the tests
        // expect as the taggable list, and the second for u5 and u6, which they expect as the
        // invitable list.
        for (int i = 2; i <= 6; i++) {
            SocialGraph.addUser("u" + i, "F" + i, "http://p/u" + i, i % 2 == 0, i > 4);
            SocialGraph.addFriends("u1", "u" + i);
        }
    }

    /** The game's SDK_SPREADS_RESULT answer to the command name: its name, code and data. */
    private static JSONObject result(String name, String answer) throws Exception {
        // Every SDK_SPREADS_RESULT answer echoes the command name, so a mismatch means the event
        // belongs to another command.
        JSONObject json = new JSONObject(answer);
        assertEquals(name, json.getString("name"));
        return json;
    }

    /** Answers the UI the SDK started last and returns the game event that follows. */
    private String reply(int requestCode, int resultCode, Intent data, int event) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Events are cleared before answering so await can only match what this reply causes; an
        // event below zero (-1) skips the wait when a dialog must be handled before the game hears
        // anything.
        events.clear();
        // The started intent's extras are copied into the result, so the SDK receives its own
        // request data back, such as the invitation recipients.
        SDKUtils.onActivityResult(requestCode, resultCode, data.putExtras(started.intent));
        return event < 0 ? null : await(event);
    }

    private Intent fb(String id) {
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_TOKEN, "t-" + id);
    }

    private void fbLogin() throws Exception {
        // Type 2 makes login open Facebook; answering as u1 makes Ann, who has five friends, the
        // current user.
        init(2);
        SDKUtils.login();
        reply(CallbackManagerImpl.LOGIN, Activity.RESULT_OK, fb("u1"), SDKCallbacker.SDK_LOGIN_SUCCESS);
        events.clear();
    }

    private String call(int event, String... command) throws Exception {
        events.clear();
        SDKUtils.spreads(command);
        return await(event);
    }

    @Test
    public void anUnboundGuestBindsFacebookFirstAndTheCommandRunsAfter() throws Exception {
        // A guest with device "dev-s1" has no Facebook binding, so GetFriendInfo first shows the
        // binding offer; the Facebook reply expects no event because the new reminder box must be
        // confirmed before the held command runs.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-s1");
        SDKUtils.login();
        await(SDKCallbacker.SDK_LOGIN_SUCCESS);
        SDKUtils.spreads("GetFriendInfo");
        awaitDialog(Brasaria_US_BindingFB_Spreads.class).findViewById(id("brasaria_us_bing_btn")).performClick();
        reply(CallbackManagerImpl.LOGIN, Activity.RESULT_OK, fb("u1"), -1);
        awaitDialog(Brasaria_US_New_ReminderBox.class).findViewById(id("brasaria_us_reminderbox_confirm")).performClick();
        JSONObject me = new JSONObject(result("GetFriendInfo", await(SDKCallbacker.SDK_SPREADS_RESULT)).getString("data"));
        assertEquals("Ann", me.getString("name"));
        assertEquals("http://p/u1", me.getJSONObject("picture").getJSONObject("data").getString("url"));
        // Re-adding u1 with a new name must show up in the next call, so the friend info is
        // fetched again rather than kept from the first answer.
        SocialGraph.addUser("u1", "Anne", "http://p/u1", true, false);
        JSONObject renamed = result("GetFriendInfo", call(SDKCallbacker.SDK_SPREADS_RESULT, "GetFriendInfo"));
        assertEquals("0", renamed.getString("code"));
        assertEquals("Anne", new JSONObject(renamed.getString("data")).getString("name"));
        // Once logged out of Facebook the command answers code "-2"; the last assert shows the
        // device account and the Facebook account resolve to the same user.
        LoginManager.getInstance().logOut();
        assertEquals("-2", result("GetFriendInfo", call(SDKCallbacker.SDK_SPREADS_RESULT, "GetFriendInfo")).getString("code"));
        assertEquals(server.addAccount("0000", "dev-s1"), server.addAccount("0231", "u1"));
    }

    @Test
    public void aGoogleUserIsAskedToBindTooAndClosingRunsTheCommandUnbound() throws Exception {
        init(1);
        SDKUtils.login();
        reply(9001001, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1"), SDKCallbacker.SDK_LOGIN_SUCCESS);
        events.clear();
        SDKUtils.spreads("FB_GetFriendList");
        // A Google user gets the same binding offer; backing out runs the command without
        // Facebook, so the friend list fails.
        awaitDialog(Brasaria_US_BindingFB_Spreads.class).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(SDKCallbacker.SDK_GETFRIENDLIST_FAIL);
    }

    @Test
    public void shareAndPhotoShareReportSuccessCancelAndFailure() throws Exception {
        fbLogin();
        // share and the "share" command both open the share dialog: a post id gives success, a
        // cancel gives cancel, and an error extra on RESULT_OK gives failure.
        SDKUtils.share(1, "T", "D", null, "https://game/x");
        reply(CallbackManagerImpl.SHARE, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"),
                SDKCallbacker.SDK_SHARE_SUCCESS);
        SDKUtils.spreads("share", "T", "D", null, "https://game/x");
        reply(CallbackManagerImpl.SHARE, Activity.RESULT_CANCELED, new Intent(), SDKCallbacker.SDK_SHARE_CANCEL);
        // The package code path is an existing file, so the photo share opens the dialog; a
        // missing path fails at once with no screen to answer, hence call instead of reply.
        SDKUtils.spreads("PhotoShare", activity.getPackageCodePath());
        reply(CallbackManagerImpl.SHARE, Activity.RESULT_OK, new Intent().putExtra(CallbackManagerImpl.EXTRA_ERROR, "x"),
                SDKCallbacker.SDK_SHARE_FAIL);
        call(SDKCallbacker.SDK_SHARE_FAIL, "PhotoShare", "/no/such.png");
    }

    @Test
    public void friendListsReturnGraphPagesAndPageThroughThem() throws Exception {
        fbLogin();
        // With page size 2 the pages run [u2,u3], [u4,u5], [u6], so the first page starts with u2
        // and the next with u4.
        JSONObject page = new JSONObject(call(SDKCallbacker.SDK_GETFRIENDLIST_SUCCESS, "FB_GetFriendList", "2"));
        assertEquals("u2", page.getJSONArray("data").getJSONObject(0).getString("id"));
        String after = page.getJSONObject("paging").getJSONObject("cursors").getString("after");
        JSONObject next = new JSONObject(call(SDKCallbacker.SDK_GETNEXTLIST_SUCCESS, "FB_GetFriendList_next"));
        assertEquals("u4", next.getJSONArray("data").getJSONObject(0).getString("id"));
        // previous and a cursor call with the same size must return exactly the stored page JSON;
        // after that cursor call, next is expected to fail.
        assertEquals(page.toString(), call(SDKCallbacker.SDK_GETPREVIOUSLIST_SUCCESS, "FB_GetFriendList_previous"));
        assertEquals(next.toString(), call(SDKCallbacker.SDK_GETFRIENDLIST_SUCCESS, "FB_GetFriendList_after", after, "2"));
        call(SDKCallbacker.SDK_GETNEXTLIST_FAIL, "FB_GetFriendList_next");
        String before = next.getJSONObject("paging").getJSONObject("cursors").getString("before");
        assertEquals(page.toString(), call(SDKCallbacker.SDK_GETFRIENDLIST_SUCCESS, "FB_GetFriendList_before", before, "2"));
        assertEquals("[u2, u4, u6]", ids(call(SDKCallbacker.SDK_GETFRIENDLIST_SUCCESS, "FB_GetFriendList_taggable")));
        // With page size 1 the invitable pages are [u5] and then [u6], and the before cursor of
        // the second page leads back to the first.
        JSONObject inv = new JSONObject(call(SDKCallbacker.SDK_GETINVITEDLIST_SUCCESS, "FB_GetFriendList_invitable", "1"));
        assertEquals("[u5]", ids(inv.toString()));
        String cursor = inv.getJSONObject("paging").getJSONObject("cursors").getString("after");
        String inv2 = call(SDKCallbacker.SDK_GETINVITEDLIST_SUCCESS, "FB_GetFriendList_invitable_after", cursor, "1");
        assertEquals("[u6]", ids(inv2));
        assertEquals(inv.toString(), call(SDKCallbacker.SDK_GETINVITEDLIST_SUCCESS, "FB_GetFriendList_invitable_before",
                new JSONObject(inv2).getJSONObject("paging").getJSONObject("cursors").getString("before"), "1"));
        // An unknown cursor fails for both lists; the invitable call also omits the page size.
        call(SDKCallbacker.SDK_GETFRIENDLIST_FAIL, "FB_GetFriendList_after", "bad", "2");
        call(SDKCallbacker.SDK_GETINVITEDLIST_FAIL, "FB_GetFriendList_invitable_after", "bad");
    }

    /**
     * Lists the ids of a page's data array in order, e.g. "[u2, u4, u6]".
     */
    private static String ids(String page) throws Exception {
        JSONArray data = new JSONObject(page).getJSONArray("data");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) ids.add(data.getJSONObject(i).getString("id"));
        return ids.toString();
    }

    @Test
    public void invitationSendsAGameRequestToTheChosenFriends() throws Exception {
        fbLogin();
        // The recipients argument is split on commas into ["u5","u6"]; peek leaves the start in
        // place so reply can still consume it.
        SDKUtils.spreads("Friend_Invitation", "Join me", "u5,u6");
        assertEquals(Arrays.asList("u5", "u6"), shadowOf(activity).peekNextStartedActivityForResult().intent
                .getStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS));
        JSONObject sent = new JSONObject(reply(CallbackManagerImpl.GAME_REQUEST, Activity.RESULT_OK,
                new Intent().putExtra(GameRequestDialog.EXTRA_REQUEST_ID, "r1"), SDKCallbacker.SDK_INVITE_SUCCESS));
        assertEquals("r1", sent.getString("requestId"));
        assertEquals("[\"u5\",\"u6\"]", sent.getJSONArray("to").toString());
        SDKUtils.spreads("Friend_Invitation", "Join me", "u5");
        reply(CallbackManagerImpl.GAME_REQUEST, Activity.RESULT_CANCELED, new Intent(), SDKCallbacker.SDK_INVITE_CANCEL);
        // With neither message nor recipients the invitation fails without starting a request
        // screen.
        call(SDKCallbacker.SDK_INVITE_FAIL, "Friend_Invitation");
    }

    /** Runs a Play Games command: the silent sign-in (as account, or failed when null), then the replay; the game's event. */
    private String games(int event, String account, String... command) throws Exception {
        SDKUtils.spreads(command);
        Intent signIn = new Intent();
        if (account != null) signIn.putExtra(GoogleSignIn.EXTRA_ID, account);
        // An Intent without an id answers the silent sign-in as failed.
        return reply(9001002, Activity.RESULT_OK, signIn, event);
    }

    /** The answer code the game receives for a Play Games command with no event of its own: after a silent sign-in as account, or at once, signed in already, when account is null. */
    private String code(String account, String... command) throws Exception {
        // A null account only works once an earlier command in the same test has signed in,
        // because no sign-in screen is answered.
        return result(command[0], account == null ? call(SDKCallbacker.SDK_SPREADS_RESULT, command)
                : games(SDKCallbacker.SDK_SPREADS_RESULT, account, command)).getString("code");
    }

    @Test
    public void playGamesCommandsSignInSilentlyThenRun() throws Exception {
        // The first command signs in as g1; the stored keys join account and id, e.g. "g1/ach1",
        // so later calls made without a sign-in must still act for g1.
        games(SDKCallbacker.SDK_GOOGLE_ACHIEVEMENT_UNLOCK_SUCCESS, "g1", "GoogleAchievements_Unlock", "ach1");
        assertTrue(AchievementsClient.unlocked.contains("g1/ach1"));
        assertEquals("0", code(null, "GoogleAchievements_Increment", "ach2", "3"));
        assertEquals(Integer.valueOf(3), AchievementsClient.steps.get("g1/ach2"));
        assertEquals("0", code(null, "GoogleAchievements_submitScore", "lb1", "70"));
        assertEquals(Long.valueOf(70), LeaderboardsClient.scores.get("g1/lb1"));
        // The three show commands each start a screen the test expects under its own request code:
        // 9003001, 9004001 and 5001.
        assertEquals("0", code(null, "GoogleAchievements_showAchievements"));
        assertEquals(AchievementsClient.ACTION_SHOW, shown(9003001).getAction());
        assertEquals("0", code(null, "GoogleAchievements_showLeaderboards", "lb1"));
        assertEquals("lb1", shown(9004001).getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertEquals("0", code(null, "GoogleAchievements_showAllLeaderboards"));
        assertEquals(LeaderboardsClient.ACTION_SHOW, shown(5001).getAction());
    }

    private Intent shown(int requestCode) {
        // Idles the main looper first so a start still queued there has happened before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void playGamesFailuresFailTheUnlockAndAnswerMinusTwoForAMissingValue() throws Exception {
        // A failed silent sign-in and an empty achievement id both fail the unlock; missing step
        // counts, scores or leaderboard ids answer "-2", and nothing gets unlocked.
        games(SDKCallbacker.SDK_GOOGLE_ACHIEVEMENT_UNLOCK_FAIL, null, "GoogleAchievements_Unlock", "ach1");
        games(SDKCallbacker.SDK_GOOGLE_ACHIEVEMENT_UNLOCK_FAIL, "g1", "GoogleAchievements_Unlock", "");
        assertEquals("-2", code("g1", "GoogleAchievements_Increment", "ach2"));
        assertEquals("-2", code(null, "GoogleAchievements_submitScore", "lb1"));
        assertEquals("-2", code(null, "GoogleAchievements_showLeaderboards", ""));
        assertTrue(AchievementsClient.unlocked.isEmpty());
    }

    @Test
    public void availabilityLogoutAndTheFloatFrame() throws Exception {
        // Availability fails until a package named com.google.android.play.games is installed.
        call(SDKCallbacker.SDK_GOOGLE_PLAY_AVAILABEL_FAIL, "GoogleAchievements_IsGooglePlayServicesAvailable");
        PackageInfo games = new PackageInfo();
        games.packageName = "com.google.android.play.games";
        shadowOf(activity.getPackageManager()).installPackage(games);
        call(SDKCallbacker.SDK_GOOGLE_PLAY_AVAILABEL_SUCCESS, "GoogleAchievements_IsGooglePlayServicesAvailable");
        code("g1", "GoogleAchievements_Increment", "ach2", "1");
        // The increment signs in as g1, so logout has an account to clear.
        call(SDKCallbacker.SDK_GOOGLE_PLAY_LOGOUT_SUCCESS, "GoogleAchievements_AccountLogout");
        assertEquals(null, GoogleSignIn.getLastSignedInAccount(activity));
        List<View> before = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // Opening the frame twice adds only one window, and it shows the later text.
        SDKUtils.spreads("GoogleAchievements_OpenFloatFrame", "First");
        SDKUtils.spreads("GoogleAchievements_OpenFloatFrame", "Achievement unlocked");
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        assertEquals(before.size() + 1, views.size());
        assertEquals("Achievement unlocked", ((TextView) views.get(views.size() - 1)
                .findViewById(id("brasaria_ui_loginwelcome_tipname"))).getText().toString());
        // After three seconds of looper time the frame has removed itself, leaving one window
        // fewer.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(views.size() - 1, ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().size());
    }
}
