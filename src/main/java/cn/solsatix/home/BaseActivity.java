package cn.solsatix.home;

import android.app.Activity;
import android.os.Bundle;

import cn.solsatix.R;

/**
 * Base activity for all activities to extend, we can setup some common
 * resources to be used in each of sub classes.
 * 
 */
public abstract class BaseActivity extends Activity implements ActivityAnimation {

    protected static final String TAG = BaseActivity.class.getSimpleName();

    @Override
    public void finishWithAnim(int enterAnim, int exitAnim) {
        // overridePendingTransition must follow finish() so that it applies to this closing
        // transition.
        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finishWithDefaultAnim() {
        finish();
        overridePendingTransition(R.anim.push_in_to_right, R.anim.push_out_to_right);
    }
}
