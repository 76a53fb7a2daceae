/*
 * Runs the splash screen. It fades in the logo, shows a badge chosen by channel code, and starts
 * push and analytics setup. After three seconds it opens the guide on first launch or the main
 * screen otherwise, then finishes itself. The delayed jump goes through a static handler that
 * holds the activity weakly, and onDestroy removes the pending message.
 */
package cn.solsatix.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.solsatix.R;
import cn.solsatix.util.ChannelUtil;
import cn.solsatix.util.L;
import cn.solsatix.util.LoginSpUtil;

import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class FlashActivity extends Activity {
	protected static final String TAG = FlashActivity.class.getSimpleName();
	
	private static final int JUMP_TO_HOME_PAGE = 1011;
	private NoLeakHandler mNoLeakHandler = new NoLeakHandler(this);
	private ImageView mIcon , mIconTitle;
	
	/**
	 * Static, with only a weak reference to the activity, so a queued message does not keep a
	 * destroyed splash screen in memory. If the activity is already gone, the message is dropped.
	 */
	static class NoLeakHandler extends Handler {
		WeakReference<Activity> mActivityReference;
		NoLeakHandler(Activity activity) {
			mActivityReference = new WeakReference<Activity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Activity activity = mActivityReference.get();
			if(activity != null) {
				switch (msg.what) {
				case JUMP_TO_HOME_PAGE:
					Intent intent;
					// The first-launch flag is cleared before leaving, so later launches go
					// straight to the main screen.
					if(LoginSpUtil.isFirstLaunch(activity)) {
						intent = new Intent(activity, GuideActivity.class);
						LoginSpUtil.setLaunched(activity);
					} else {
						intent = new Intent(activity, MainActivity.class);
					}
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					// Finishing keeps the splash screen out of the back stack.
					activity.finish();
					break;
				default:
					break;
				}
				
			}
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        mIcon = (ImageView) findViewById(R.id.icon_iv);
        mIconTitle = (ImageView) findViewById(R.id.icon_title_iv);
        
        ImageView channelIv = (ImageView) findViewById(R.id.channel);
        managerChannel(channelIv);
        
        mIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_long));
        mIconTitle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_long));
        
        // The jump fires 3000 ms after creation unless onDestroy removes it first.
        mNoLeakHandler.sendEmptyMessageDelayed(JUMP_TO_HOME_PAGE, 3000L);
        
        PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
        
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setDebugMode( true );
    }
    
    private void managerChannel(ImageView channelIv) {
    	// Each of three known channel codes shows its own badge. Any other code, including null,
    	// hides the view.
    	if(channelIv != null) {
    		String channel = ChannelUtil.getChannel(this);
    		L.d(TAG, "channel: " + channel);
    		if("1001".equals(channel)) {
    			channelIv.setImageResource(R.drawable.channel_baidu);
    			channelIv.setVisibility(View.VISIBLE);
    		} else if("1005".equals(channel)) {
    			channelIv.setImageResource(R.drawable.channel_tecent);
    			channelIv.setVisibility(View.VISIBLE);
    		} else if("1006".equals(channel)) {
    			channelIv.setImageResource(R.drawable.channel_360);
    			channelIv.setVisibility(View.VISIBLE);
    		} else {
    			channelIv.setVisibility(View.GONE);
    		}
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	// Removing the pending jump stops a splash screen that was closed early from opening the
    	// next screen.
    	if(mNoLeakHandler.hasMessages(JUMP_TO_HOME_PAGE)) {
    		mNoLeakHandler.removeMessages(JUMP_TO_HOME_PAGE);
    	}
    	super.onDestroy();
    }
}
