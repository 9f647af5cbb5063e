/*
 * Shows a title-less, non-cancellable dialog that asks the user to open this app's system settings
 * page, and launches that page. The listener overload builds the dialog from a layout, fills its
 * title and message from string resources, and passes the confirm and cancel clicks to the
 * supplied callback. The boolean overload wraps it with a callback that opens settings on confirm
 * and dismisses the dialog itself. goAppSetting builds the application-details intent for the
 * activity's own package.
 */
package com.meldelix.basic.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldelix.basic.interfaces.BasicSDKSettingCallBackListener;
import com.meldelix.basicsdk.R;

public class UIHelper {
    public static Dialog showSettingDialog(Activity act, boolean isCloseDialog) {
        // Each call's own slot for its dialog, so its callbacks dismiss only that dialog.
        final Dialog[] settingDialog = new Dialog[1];
        // The slot is filled only after the inner call returns, but clicks can only arrive after
        // show(), so the callbacks always find the dialog set.
        settingDialog[0] = showSettingDialog(act, new BasicSDKSettingCallBackListener() {
            @Override
            public void onConfirm() {
                goAppSetting(act);
                // With isCloseDialog false, confirm opens settings and leaves the dialog showing,
                // while cancel always dismisses it.
                if (isCloseDialog && settingDialog[0] != null) {
                    settingDialog[0].dismiss();
                    // Clearing the slot turns a second click into a no-op instead of a second
                    // dismiss.
                    settingDialog[0] = null;
                }
            }

            @Override
            public void onCancel() {
                if (settingDialog[0] != null) {
                    settingDialog[0].dismiss();
                    settingDialog[0] = null;
                }
            }
        });
        // Returned so the caller can dismiss it later, for example when the activity is destroyed.
        return settingDialog[0];
    }

    public static Dialog showSettingDialog(Activity activity, final BasicSDKSettingCallBackListener settingCallback) {
        Dialog dialog;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.mst_dialog_setting);
        // Back presses and outside touches don't close it, so only the button callbacks can.
        dialog.setCancelable(false);

        //set ui_tip title
        TextView tipTitle = (TextView) dialog.findViewById(R.id.mst_layout_setting_title);
        // Each lookup is null-checked, so a view missing from the layout is skipped instead of
        // crashing.
        if (tipTitle != null) {
            tipTitle.setText(R.string.permission_storage_settting_title);
        }

        //set ui_tip content
        ScrollView tipSv = (ScrollView) dialog.findViewById(R.id.mst_tip_sv);
        if (tipSv != null) {
            TextView tipMsg = (TextView) tipSv.findViewById(R.id.mst_layout_setting_msg);
            if (tipMsg != null) {
                tipMsg.setText(R.string.permission_storage_settting_message);
            }
        }

        //set the button listener
        LinearLayout tipBtnLl = (LinearLayout) dialog.findViewById(R.id.mst_tip_ll);
        if (tipBtnLl != null) {
            Button confirmButton = (Button) tipBtnLl.findViewById(R.id.mst_setting_confirm_btn);
            if (confirmButton != null) {
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button handlers never dismiss the dialog; that is left to the
                        // callback.
                        settingCallback.onConfirm();
                    }
                });
            }

            Button cancelButton = (Button) tipBtnLl.findViewById(R.id.mst_setting_cancel_btn);
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingCallback.onCancel();
                    }
                });
            }
        }
        dialog.show();
        return dialog;
    }

    public static void goAppSetting(Activity act) {
        Intent localIntent = new Intent();
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's package name and no fragment makes the details screen
        // open for this app.
        Uri localUri = Uri.fromParts("package",
                act.getPackageName(), null);
        localIntent.setData(localUri);
        act.startActivity(localIntent);
    }

}
