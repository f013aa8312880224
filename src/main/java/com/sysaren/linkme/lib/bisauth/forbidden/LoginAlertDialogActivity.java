/*
 * Shows a login prompt as an Activity laid out as a dialog. Its text is chosen by the intent
 * action, and any action it does not know closes it at once. Confirm opens the login route through
 * Small, passing the action as pagesrc, and cancel or close just finish the Activity.
 */
package com.sysaren.linkme.lib.bisauth.forbidden;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisauth.R;

import net.wequick.small.Small;

/**
 * Login Dialog
 */
public class LoginAlertDialogActivity extends Activity implements View.OnClickListener {

    /**
     * Set in updateDialogContent and read in onClick, so the login URI carries whichever of the
     * two accepted actions started this screen.
     */
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);
        updateDialogContent();
    }

    /**
     * Only "action_token_invalid" and "action_other_devices" are accepted. Any other action,
     * including null, finishes before any view is found or any listener is set, so onClick can
     * never run with an unknown action.
     */
    private void updateDialogContent() {
        Intent intent = getIntent();
        if (intent == null) {
            Lg.d("intent为空");
            finish();
            return;
        }

        action = intent.getAction();
        String title = null;
        String msg = null;
        if ("action_token_invalid".equals(action)) {
            title = getResources().getString(R.string.login_dialog_title_token_invalid);
            msg = getResources().getString(R.string.login_dialog_desc_token_invalid);
        } else if ("action_other_devices".equals(action)) {
            title = getResources().getString(R.string.login_dialog_title_other_device);
            msg = getResources().getString(R.string.login_dialog_desc_other_device);
        } else {
            finish();
            return;
        }

        TextView textTitle = findViewById(R.id.tl_title);
        textTitle.setText(title);
        final TextView textContent = findViewById(R.id.message);
        textContent.setText(msg);
        // Clears the layout's padding on the message text.
        textContent.setPadding(0, 0, 0, 0);
        final Button preferButton = findViewById(R.id.ok);
        preferButton.setText(getString(R.string.login_dialog_confirm));
        final Button rejectButton = findViewById(R.id.cancel);
        rejectButton.setText(getString(R.string.login_dialog_cancel));

        final ImageButton dismissButton = findViewById(R.id.close);
        // The close icon and the cancel button share the same finish-only branch in onClick.
        dismissButton.setOnClickListener(this);

        preferButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok) {
            // For example, the action "action_token_invalid" yields the URI
            // "login?pagesrc=action_token_invalid".
            Small.openUri("login?pagesrc=" + action, this);
            // Finishing after opening the login route means the prompt is not left behind in the
            // back stack.
            finish();
        } else if (id == R.id.cancel || id == R.id.close) {
            finish();
        }
    }
}
