/*
 * Shows the guide layout and, when the start button is tapped, opens MainActivity with a fade and
 * closes the guide.
 */
package cn.solsatix.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.solsatix.R;

/**
 * First-launch guide. Its button leads on to MainActivity.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // Applies the fade pair to the switch just started, so it has to come right after
                // startActivity.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Finishing takes the guide off the back stack, so Back from MainActivity does not
                // lead back here.
                finish();
            }
        });
    }
}
