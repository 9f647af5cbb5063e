/*
 * On start it checks WRITE_EXTERNAL_STORAGE. If the permission is held, it launches AppActivity
 * and finishes. If not, a non-cancelable dialog appears, and its button requests the permission.
 * On a grant, AppActivity is launched. On a denial the process exits, either at once or after a
 * second dialog when further prompts are blocked. The int passed to showDialog picks the button's
 * action: 0 requests the permission and any other value exits.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.facebook.R;

/**
 * Storage permission gate. AppActivity starts only once WRITE_EXTERNAL_STORAGE is held; a refusal
 * kills the whole process.
 */
public class PermissionActivity extends Activity {
    /**
     * Request code matched in onRequestPermissionsResult; results with any other code are ignored.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 100;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the permission is already held, the game starts at once.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            showDialog(getResources().getString(R.string.permission_dialog_title),getResources().getString(R.string.permission_dialog_message),0);
        } else {
            startActivity(new Intent(this, AppActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_STORAGE:
                // Only one permission is requested, so its result is in grantResults[0].
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, AppActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // After a denial, true means a plain refusal, which exits at once; false means
                    // the user blocked further prompts, so a dialog explains this before exiting.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        exitPermissionActivity();
                    }else{
                        showDialog(getResources().getString(R.string.permission_never_show_dialog_title),getResources().getString(R.string.permission_never_show_dialog_message),1);
                    }
                }
                break;
            default:
                break;
        }
    }


    private void showDialog(String title, String message, final int type){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        // Not cancelable, so the flow can only go on through the button's action.
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setPositiveButton("確定", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogx, int which)
            {
                if(type == 0){
                    ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_PERMISSION_STORAGE);
                }else{
                    exitPermissionActivity();
                }
            }
        });
        dialog.create();
        dialog.show();
    }

    private void exitPermissionActivity(){
        finish();
        // Kills the whole process after finishing this activity, not just the activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
