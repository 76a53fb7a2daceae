/*
 * Runs the home screen. It fetches the category list, then shows one tabbed page per category,
 * each page a cached SummaryFragment from FragmentFactory. A LoadingView covers the screen until
 * the categories arrive and offers retry on failure, which sends the same request again. The
 * activity registers its name with ActivityManager when created and removes it when destroyed, and
 * it also starts an update check.
 */
package cn.solsatix.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.solsatix.R;
import cn.solsatix.model.Category;
import cn.solsatix.model.HomeCategory;
import cn.solsatix.net.RequestManager;
import cn.solsatix.util.L;
import cn.solsatix.widget.CategoryTabStrip;
import cn.solsatix.widget.LoadingView;
import cn.solsatix.widget.LoadingView.LoadingState;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
	protected static final String TAG = MainActivity.class.getSimpleName();
	
	private RelativeLayout mCategoryLayout;
	private CategoryTabStrip mCategoryTab;
	private ViewPager mCategoryPager; 
	private SummaryPagerAdater mCategoryAdapter;
	private LoadingView mLoadingView;
	private ImageView mMore;
	
	/**
	 * The most recent category request, kept so that a retry can cancel it before starting
	 * another.
	 */
	private RequestManager.CatoriesRequest mCategoryRequest;
	private OnClickListener mRetryListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			initData();
		}
	};
	/**
	 * Backing list for both the pager adapter and the tab strip. Each successful response replaces
	 * its whole contents.
	 */
	private List<Category> mCategorys = new ArrayList<Category>();
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_more:
				Intent intent = new Intent(MainActivity.this, PersonalActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_in_to_left, R.anim.push_out_to_left);
				break;
			}
		}
	};
	
	private Listener<HomeCategory> mCategoryListener = new Listener<HomeCategory>() {
		@Override
		public void onResponse(HomeCategory homeCategory) {
			if(homeCategory != null) {
				// Only status 0 with at least one category counts as success. The old list is then
				// replaced, the category layout is made visible, and both the pager and the tabs
				// are told to rebuild.
				if(homeCategory.status == 0 && homeCategory.data != null && homeCategory.data.size() > 0) {
					mCategorys.clear();
					mCategorys.addAll(homeCategory.data);
					L.d(TAG, "mCategorys size: " + mCategorys.size());
					mCategoryLayout.setVisibility(View.VISIBLE);
					mCategoryAdapter.notifyDataSetChanged();
					mCategoryTab.notifyDataSetChanged();
					mLoadingView.onState(LoadingState.LOAD_SUCCEED);
				} else {
					L.d(TAG, "homeCategory is no data.");	
					mLoadingView.onState(LoadingState.LOAD_FAILED);
				}
			} else {
				L.d(TAG, "response is no data.");
				mLoadingView.onState(LoadingState.LOAD_FAILED);
			}
		}
	};
	
	private ErrorListener mCategoryErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			L.d(TAG, "response error: ", error.getMessage());
			mLoadingView.onState(LoadingState.LOAD_FAILED);
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mCategoryTab = (CategoryTabStrip) findViewById(R.id.category_strip);
        mCategoryLayout = (RelativeLayout) findViewById(R.id.category_layout);
        mCategoryPager = (ViewPager) findViewById(R.id.view_pager);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingView.onState(LoadingState.LOADING);
        mLoadingView.setRetry(mRetryListener);
        mMore = (ImageView) findViewById(R.id.top_more);
        mMore.setOnClickListener(mOnClickListener);
        
        mCategoryAdapter = new SummaryPagerAdater(getSupportFragmentManager());
        mCategoryPager.setAdapter(mCategoryAdapter);
        // The tab strip is bound to the pager before any data arrives. It reads page titles from
        // the adapter each time it is notified.
        mCategoryTab.setViewPager(mCategoryPager);
        initData();
        
        MobclickAgent.openActivityDurationTrack(false);
        // Pulled again in onDestroy. Two MainActivity instances share one entry in the set.
        ActivityManager.getInstance().push(getClass().getSimpleName());
        
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	ActivityManager.getInstance().pull(getClass().getSimpleName());
    }

	private void initData() {
		// A request that has neither delivered nor been cancelled is cancelled first, so only the
		// newest response updates the screen.
		if(mCategoryRequest != null && !mCategoryRequest.hasHadResponseDelivered() && !mCategoryRequest.isCanceled()) {
			mCategoryRequest.cancel();
		}
		mCategoryRequest = RequestManager.CatoriesRequest.newInstance(getApplicationContext(), mCategoryListener, mCategoryErrorListener);
		mCategoryRequest.execute();
	}
	
	/**
	 * ui interface
	 */
	public class SummaryPagerAdater extends FragmentPagerAdapter  {

		public SummaryPagerAdater(android.support.v4.app.FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mCategorys.get(position).title;
		}
		
		@Override
		public int getCount() {
			return mCategorys.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed after
			// notifyDataSetChanged. A new category list therefore rebuilds the pages instead of
			// keeping the old ones.
			return POSITION_NONE; 
		}
		
		@Override
		public Fragment getItem(int position) {
			// Fragments come from FragmentFactory's cache, keyed by category id plus category
			// attribute. The same category therefore gets the same fragment instance across
			// reloads.
			return FragmentFactory.getFragment(mCategorys.get(position));
		}
	}
}
