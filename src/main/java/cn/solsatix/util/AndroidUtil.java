package cn.solsatix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AndroidUtil {

    /**
     * Opens the URL in the system's browser.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
