/*
 * Starts LoginAlertDialogActivity with each action through Robolectric and checks its texts and
 * buttons. The token-invalid action shows its title, message, re-login and cancel buttons, and ok
 * starts a login link carrying the action as pagesrc. The other-devices action closes on cancel or
 * close, and any other action finishes at once.
 */
package com.sysaren.linkme.lib.bisauth.forbidden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sysaren.linkme.lib.bisauth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The re-login dialog, started as the library starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoginAlertDialogActivityTest {

    /**
     * Builds the activity through its full create, start and resume setup, with the action set on
     * the intent.
     */
    private static Activity show(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginAlertDialogActivity.class).setAction(action);
        return Robolectric.buildActivity(LoginAlertDialogActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tokenInvalidShowsTextsAndOkOpensLogin() {
        Activity activity = show("action_token_invalid");
        assertEquals(activity.getString(R.string.login_dialog_title_token_invalid), text(activity, R.id.tl_title));
        assertEquals(activity.getString(R.string.login_dialog_desc_token_invalid), text(activity, R.id.message));
        assertEquals("重新登录", text(activity, R.id.ok));
        assertEquals("取消", text(activity, R.id.cancel));

        activity.findViewById(R.id.ok).performClick();
        // The started intent's data is the login path with pagesrc set to the action, and the
        // dialog finishes after starting it.
        assertEquals("login?pagesrc=action_token_invalid", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherDeviceClosesOnCancelAndClose() {
        Activity activity = show("action_other_devices");
        assertEquals(activity.getString(R.string.login_dialog_title_other_device), text(activity, R.id.tl_title));
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity is built, since the first has already finished.
        activity = show("action_other_devices");
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherActionFinishesAtOnce() {
        assertTrue(show("other").isFinishing());
    }
}
