/*
 * Shows a personal page with three menu rows and a title-bar back icon, and sends taps to other
 * screens. onCreate inflates the layout, then initView binds the rows, gives each its label and
 * icon, and attaches one shared click listener that picks the target by view id. onResume and
 * onPause report the page to MobclickAgent as a matched pair.
 */
package cn.solsatix.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsatix.R;
import cn.solsatix.widget.PersonItemView;

import com.umeng.analytics.MobclickAgent;

public class PersonalActivity extends BaseActivity {
	private PersonItemView mFavoriteItem;
	private PersonItemView mAdviceItem;
	private PersonItemView mAboutItem;

	private TextView mTitleTv;
	private ImageView mBackIv;
	protected static final String TAG = PersonalActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume report here is matched by the pause report in onPause below, so the visit is
		// reported as one span.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		mFavoriteItem = (PersonItemView) findViewById(R.id.person_item_favorite);
		mAdviceItem = (PersonItemView) findViewById(R.id.person_item_advice);
		mAboutItem = (PersonItemView) findViewById(R.id.person_item_about);
		// All four clickable views share mOnClickListener, which tells them apart only by view id.
		// A new row needs both a listener here and a case in its switch.
		mFavoriteItem.setOnClickListener(mOnClickListener);
		mAdviceItem.setOnClickListener(mOnClickListener);
		mAboutItem.setOnClickListener(mOnClickListener);

		mFavoriteItem.refreshMenu(R.string.person_item_favorite,
				R.drawable.ic_person_favoirte);
		mAdviceItem.refreshMenu(R.string.person_item_advice,
				R.drawable.ic_person_advice);
		mAboutItem.refreshMenu(R.string.person_item_about,
				R.drawable.ic_person_about);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setVisibility(View.VISIBLE);
		mTitleTv.setText(R.string.person);
		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mBackIv.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent intent;
			// Each row opens its screen with the same slide-left transition, and the about row
			// leads to SettingsActivity. The back icon closes this page through
			// finishWithDefaultAnim, the same call onBackPressed makes.
			switch (v.getId()) {
			case R.id.person_item_favorite:
				intent = new Intent(PersonalActivity.this,
						FavoriteActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_in_to_left,
						R.anim.push_out_to_left);
				break;
			case R.id.person_item_advice:
				intent = new Intent(PersonalActivity.this,
						AdviceActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_in_to_left,
						R.anim.push_out_to_left);
				break;
			case R.id.person_item_about:
				intent = new Intent(PersonalActivity.this,
						SettingsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_in_to_left,
						R.anim.push_out_to_left);
				break;
			case R.id.back_iv:
				finishWithDefaultAnim();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithDefaultAnim();
	}
}
