/*
 * Full-screen, title-less activity that requests runtime permissions named in its launching intent
 * and reports the outcome as its result code before finishing: 0 when all are granted or nothing
 * is needed, 1 on denial or bad input, 2 on denial with "don't ask again". onCreate reads the
 * "needGrant" and "permissions" extras, adds external-storage read and write, and collects the
 * ones not yet granted into the static needPermission list. It then either exits or requests them,
 * and the system's answer arrives in onRequestPermissionsResult. A stored "IS_DENIED" flag makes
 * it exit with 1 without asking. The dialog helpers re-request needPermission or exit, and
 * onDestroy dismisses any dialog still referenced.
 */
package com.meldelix.basic.widgets;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.meldelix.basic.interfaces.BasicSDKSettingCallBackListener;
import com.meldelix.basic.utils.UIHelper;
import com.meldelix.basicsdk.R;

import java.util.ArrayList;

public class PCPermissionActivity extends Activity {

    /**
     * Responses carrying any other request code are ignored in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 100;
    private ArrayList<String> permissionArray = null;
    private Dialog mDialog = null;
    private Dialog mSettingDialog = null;
    /**
     * Static, so it is shared by every instance; onCreate fills it and the dialog buttons read it
     * to request again.
     */
    private static ArrayList<String> needPermission = null;
    private String[] originPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Private preferences file used by both getData and setData.
     */
    private String SP_FILE_NAME = "permission_setting_data";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be set before any content, so this runs ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // The intent must carry extras with a boolean "needGrant"; if either is missing, the
        // unboxing cast throws.
        boolean needGrant = (boolean) this.getIntent().getExtras().get("needGrant");
        if (!needGrant) {
            exitPermissionActivity(0);
            return;
        }

        permissionArray = (ArrayList<String>) this.getIntent().getExtras().get("permissions");
        // A missing list ends the activity with result 1.
        if (permissionArray == null) {
            exitPermissionActivity(1);
            return;
        }
        // 始终附加存储读写权限
        for (String s: originPermission) {
            // The contains check prevents duplicates: ["CAMERA", WRITE] becomes ["CAMERA", WRITE,
            // READ].
            if (!permissionArray.contains(s)) {
                permissionArray.add(s);
            }
        }

        // 获取尚未授权的权限
        needPermission = new ArrayList<>();
        // Only permissions not currently granted are kept; a duplicate already in the incoming
        // list is kept twice.
        for (String checkPermission: permissionArray) {
            if (!checkIsAskPermission(checkPermission)) {
                needPermission.add(checkPermission);
            }
        }

        // 若有未授权的权限开始请求权限
        if (needPermission.size() > 0) {
            // getData returns "" when the key is unset, so only a stored "true" counts.
            boolean isDenied = "true".equals(getData("IS_DENIED"));
            if (isDenied) {
                exitPermissionActivity(1);
            } else {
                // The request is asynchronous; the activity stays open until
                // onRequestPermissionsResult delivers the answer.
                ActivityCompat.requestPermissions(this,
                        needPermission.toArray(new String[needPermission.size()]),
                        REQUEST_PERMISSION);
            }
        } else {
            // 若所有权限已经授权过，则直接退出activity
            exitPermissionActivity(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Success needs every permission granted. An empty array counts as a denial. The
            // rationale check asks about the first denied permission (WRITE_EXTERNAL_STORAGE when
            // none is named); false after a denial means "don't ask again" was chosen.
            int denied = 0;
            // The loop stops at the first non-granted entry: [GRANTED, DENIED, GRANTED] gives
            // denied = 1, so permissions[1] is the one checked below.
            while (grantResults != null && denied < grantResults.length
                    && grantResults[denied] == PackageManager.PERMISSION_GRANTED) {
                denied++;
            }
            // [GRANTED, GRANTED] gives denied = 2, equal to the length, so the result is 0.
            if (grantResults != null && grantResults.length > 0 && denied == grantResults.length) {
                // 如果用户同意授权
                exitPermissionActivity(0);
            } else {
                // 如果用户拒绝授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, denied < permissions.length
                        ? permissions[denied] : Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 拒绝，但下次仍可再次申请
                    exitPermissionActivity(1);
                } else {
                    // 拒绝并且选择了不再提示
                    exitPermissionActivity(2);
                }
            }
        }
    }

    /**
     * 显示指定标题和消息的对话框
     *
     * @param title   标题
     * @param message 消息
     * @param type    0表示授权对话框，1表示取消授权对话框
     */
    private void showDialogOrigin(String title, String message, final int type) {
        // This AlertDialog is not stored in mDialog, so onDestroy does not dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setPositiveButton((R.string.mst_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Type 0 requests needPermission again and relies on onCreate having filled it;
                // any other type exits with 1.
                if (type == 0) {
                    ActivityCompat.requestPermissions(PCPermissionActivity.this,
                            needPermission.toArray(new String[needPermission.size()]),
                            REQUEST_PERMISSION);
                } else {
                    exitPermissionActivity(1);
                }
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * 显示指定标题和消息的对话框
     *
     * @param title   标题
     * @param message 消息
     * @param type    0表示授权对话框，1表示取消授权对话框
     */
    private void showDialog(String title, String message, final int type) {

        // The reference is kept so onDestroy can dismiss it; a second call overwrites the earlier
        // one.
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mDialog.setContentView(R.layout.mst_dialog_tip);
        mDialog.setCancelable(false);

        //set ui_tip title
        TextView tipTitle = (TextView) mDialog.findViewById(R.id.mst_account_ui_tip);
        if (tipTitle != null) {
            tipTitle.setText(title);
        }

        //set ui_tip content
        ScrollView tipSv = (ScrollView) mDialog.findViewById(R.id.mst_tip_sv);
        if (tipSv != null) {
            TextView tipMsg = (TextView) tipSv.findViewById(R.id.mst_tip_msg);
            if (tipMsg != null) {
                tipMsg.setText(message);
            }
        }

        //set the button listener
        LinearLayout tipBtnLl = (LinearLayout) mDialog.findViewById(R.id.mst_tip_ll);
        if (tipBtnLl != null) {
            // Only the confirm button is wired, and clicking it doesn't dismiss the dialog;
            // onDestroy does that once the activity finishes.
            Button confirmButton = (Button) tipBtnLl.findViewById(R.id.mst_tip_confirm_btn);
            if (confirmButton != null) {
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (type == 0) {
                            ActivityCompat.requestPermissions(PCPermissionActivity.this,
                                    needPermission.toArray(
                                            new String[needPermission.size()]),
                                    REQUEST_PERMISSION);
                        } else {
                            exitPermissionActivity(1);
                        }
                    }
                });
            }
        }

        mDialog.show();
    }

    public void showSettingDialog() {
        // Stored so onDestroy can dismiss the settings dialog if it is still showing.
        mSettingDialog = UIHelper.showSettingDialog(this, new BasicSDKSettingCallBackListener() {
            @Override
            public void onConfirm() {
                UIHelper.goAppSetting(PCPermissionActivity.this);
                // Finishes without calling setResult, so the caller gets the default result code
                // rather than 0, 1 or 2.
                finish();
            }

            @Override
            public void onCancel() {
                exitPermissionActivity(1);
            }
        });
    }

    /**
     * 检测当前权限是否已经授权过
     */
    private boolean checkIsAskPermission(String permission) {
        // True only while the permission is currently granted, whether or not it was ever asked
        // for.
        return ContextCompat.checkSelfPermission(this,
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 退出当前activity并设置结果
     *
     * @param res 结果，0表示全部授权，1表示拒绝或取消授权，2表示拒绝且不再提示
     */
    private void exitPermissionActivity(int res) {
        // setResult has to come before finish so the code reaches the caller.
        this.setResult(res);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving its activity's window.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (mSettingDialog != null) {
            mSettingDialog.dismiss();
        }

        super.onDestroy();
    }

    private void setData(String key, String value) {
        // commit() writes synchronously, and its success flag is ignored.
        SharedPreferences pref = getSharedPreferences(SP_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getData(String key) {
        SharedPreferences pref = getSharedPreferences(SP_FILE_NAME, MODE_PRIVATE);
        // A missing key yields "", never null.
        return pref.getString(key, "");
    }
}
