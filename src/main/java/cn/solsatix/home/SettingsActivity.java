/*
 * Fills the about screen with a visible title and one line made of the app name, a space and the
 * version name, and sends both the back arrow and the Back key through finishWithDefaultAnim.
 */
package cn.solsatix.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solsatix.R;
import cn.solsatix.util.DeviceUtil;

/**
 * About screen: the app's name and version.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(R.string.person_item_about);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithDefaultAnim();
            }
        });

        ((TextView) findViewById(R.id.about_tv)).setText(getString(R.string.app_name) + " "
                + DeviceUtil.getVersionName(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default Back handling, the screen ends through the same call the back arrow
        // makes.
        finishWithDefaultAnim();
    }
}
