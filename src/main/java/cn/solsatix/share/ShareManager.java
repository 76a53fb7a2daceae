/*
 * Holds an Activity and the Summary given to setShareObj, which must be called before share. share
 * opens a chooser over a plain-text send intent with the title as subject and "title url" as body.
 */
package cn.solsatix.share;

import android.app.Activity;
import android.content.Intent;

import cn.solsatix.model.Summary;

/**
 * Shares a summary's title and link through Android's share sheet.
 */
public class ShareManager {
    private final Activity mActivity;
    private Summary mSummary;

    public ShareManager(Activity activity) {
        mActivity = activity;
    }

    public void setShareObj(Summary summary) {
        mSummary = summary;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mSummary.summaryTitle);
        intent.putExtra(Intent.EXTRA_TEXT, mSummary.summaryTitle + " " + mSummary.summaryContentUrl);
        // A null chooser title leaves the system's default heading.
        mActivity.startActivity(Intent.createChooser(intent, null));
    }
}
