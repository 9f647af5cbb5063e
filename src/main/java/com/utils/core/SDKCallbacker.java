/*
 * Defines the contract through which SDK results reach the game: one finish method that takes an
 * integer event code and a string payload. Codes 0 to 32 cover init, login, logout, charge, switch
 * user, share, push token, friend lists, invites and account binding. Codes from 1101 cover the
 * later achievement, translation, store and play-services results, and 99999 marks the system back
 * key.
 */
package com.utils.core;

public interface SDKCallbacker {

    /**
     * Receivers compare these values by number, so each code must stay unique and unchanged once a
     * receiver depends on it.
     */
    int SDK_INIT_SUCCESS = 0;
    int SDK_INIT_FAIL = 1;
    int SDK_LOGIN_SUCCESS = 2;
    int SDK_LOGIN_FAIL = 3;
    int SDK_LOGIN_CANCEL = 4;
    int SDK_LOGOUT_SUCCESS = 5;
    int SDK_LOGOUT_FAIL = 6;
    int SDK_LOGOUT_CANCEL = 7;
    int SDK_CHARGE_SUCCESS = 8;
    int SDK_CHARGE_FAIL = 9;
    int SDK_CHARGE_CANCEL = 10;
    int SDK_CHARGE_FORBIDDEN = 11;
    int SDK_SWITCH_USER_SUCCESS = 12;
    int SDK_SWITCH_USER_FAIL = 13;
    int SDK_SHARE_SUCCESS = 14;
    int SDK_SHARE_FAIL = 15;
    int SDK_SHARE_CANCEL = 16;
    int SDK_GETPUSHTOKEN_SUCCESS = 17;
    int SDK_GETPUSHTOKEN_FAIL = 18;
    int SDK_GETFRIENDLIST_SUCCESS = 19;
    int SDK_GETFRIENDLIST_FAIL = 20;
    int SDK_GETINVITEDLIST_SUCCESS = 21;
    int SDK_GETINVITEDLIST_FAIL = 22;
    int SDK_GETNEXTLIST_SUCCESS = 23;
    int SDK_GETNEXTLIST_FAIL = 24;
    int SDK_GETPREVIOUSLIST_SUCCESS = 25;
    int SDK_GETPREVIOUSLIST_FAIL = 26;
    int SDK_INVITE_SUCCESS = 27;
    int SDK_INVITE_FAIL = 28;
    int SDK_INVITE_CANCEL = 29;
    int SDK_BINDACCOUNT_SUCCESS = 30;
    int SDK_BINDACCOUNT_FAIL = 31;
    int SDK_BINDACCOUNT_CANCEL = 32;
    int SDK_GOOGLE_ACHIEVEMENT_UNLOCK_SUCCESS = 1101;
    int SDK_GOOGLE_ACHIEVEMENT_UNLOCK_FAIL = 1102;
    int SDK_GET_COMMODITY_INFO = 1103;
    int SDK_AWS_TRANSLATE_SUCESS = 1104;
    int SDK_AWS_TRANSLATE_FAIL =1105;
    int SDK_GOOGLE_PLAY_AVAILABEL_SUCCESS = 1106;
    int SDK_GOOGLE_PLAY_AVAILABEL_FAIL =1107;
    int SDK_GOOGLE_PLAY_LOGOUT_SUCCESS = 1108;
    int SDK_GOOGLE_PLAY_LOGOUT_FAIL =1109;

    int SDK_CHECK_GOOGLE_POINTS_SUCCESS = 1110;

    int SDK_CHECK_GOOGLE_POINTS_FAIL =1111;

    /** Answers of the pre-registration gift and early-access reward checks: data "1" found/redeemed, "0" not. */
    int SDK_CHECK_GOOGLE_PRE_REGISTRATION = 1112;
    int SDK_CONSUME_GOOGLE_PRE_REGISTRATION = 1113;
    int SDK_CHECK_GOOGLE_EAP = 1114;
    /** A channel command's answer that has no event of its own: JSON with its name, code and, where given, data. */
    int SDK_SPREADS_RESULT = 1115;

    int SYSTEM_KEY_DOWN = 99999;

    /**
     * data is "{}" when an event carries nothing; otherwise it is JSON text or a result string
     * passed through unchanged.
     */
    void finish (int callbackType, String data);

}
