package net.wequick.small;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the host app's plug-in framework Small, which is not rebuilt here. openUri asks
 * Android to open the uri with an ACTION_VIEW Intent, so a host or a test sees what was asked.
 */
public class Small {

    public static boolean openUri(String uriString, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
