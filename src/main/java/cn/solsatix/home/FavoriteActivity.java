/*
 * Shows the user's favorite summaries in a pull-to-refresh list that is fetched from the server
 * page by page. The first load, a pull-down and the loading view's retry all reload from the
 * start, and reaching the last row asks for the page after the last loaded item. Each response
 * goes to a FavoriteListener that remembers whether its request was a reload, so it either
 * replaces or appends to mSummaries, the list the adapter reads. Tapping a row opens the detail
 * screen for a result, and an unfavorite reported back removes that row here.
 */
package cn.solsatix.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solsatix.R;
import cn.solsatix.model.FavoriteSummary;
import cn.solsatix.model.Summary;
import cn.solsatix.net.BitmapManager;
import cn.solsatix.net.RequestManager;
import cn.solsatix.util.DateFormatUtil;
import cn.solsatix.util.L;
import cn.solsatix.widget.LoadingView;
import cn.solsatix.widget.LoadingView.LoadingState;
import cn.solsatix.widget.MTextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity {
	protected static final String TAG = FavoriteActivity.class.getSimpleName();
	/**
	 * Passed to startActivityForResult and checked in onActivityResult, so only results from
	 * detail screens opened here are handled.
	 */
	public static final int REQUEST_CODE = 13832;
	
	private PullToRefreshListView mListView;
	private FavoriteAdapter mFavoriteAdapter;
	private LoadingView mLoadingView;
	
	private ImageView mBackIv, mSettings;
	private TextView mTitleTv;
	
	private View mFooter;
	private TextView mFooterHint;
	
	/**
	 * Backing list shared by the adapter, the paging listener and the result handler. Every change
	 * to it is followed by notifyDataSetChanged so the list view sees it.
	 */
	private List<Summary> mSummaries = new ArrayList<Summary>();
	
	/**
	 * The most recent page request, kept so that a newer load or onDestroy can cancel it.
	 */
	private RequestManager.GetFavoritesRequest mFavoriteRequest;

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_iv:
				finishWithDefaultAnim();
				break;
			}
		}
	};
	
	private OnLastItemVisibleListener mOnLastItemVisibleListener = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// The paging keys come from the last loaded row. For example, if that row has id "42"
			// and publishTime 1500, the request asks for the page after that pair. With an empty
			// list there is nothing to page from, so nothing is sent.
			if(mSummaries.size() > 0) {
				mFooterHint.setText(R.string.footer_load_more);
				Summary summary = mSummaries.get(mSummaries.size() - 1);
				initData(Constants.LOAD_NEXT_PAGE, summary.id, summary.publishTime);
			}
		}
	};
	
	private ErrorListener mSummaryErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			L.d(TAG, "response error: ", error.getMessage());
			// Stops the pull indicator and shows the load-error hint in the footer.
			if(mListView != null) {
				mListView.onRefreshComplete();
				mFooterHint.setText(R.string.footer_load_error);
			}
			// With no rows at all, the full-screen loading view switches to its failed state,
			// which offers retry, and the footer hint is blanked.
			if(mSummaries.size() == 0) {
				mLoadingView.onState(LoadingState.LOAD_FAILED);
				mFooterHint.setText("");
			}
		}
	};
	
	private OnRefreshListener2<ListView> mOnRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down uses "0" and 0 as the paging keys, the same start values as the first
			// load and retry.
			initData(Constants.REFRESH_PAGE, "0", 0);
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        initView();
        // The first load starts only after initView, because the callbacks touch the list, the
        // footer and the loading view.
        initData(Constants.REFRESH_PAGE, "0", 0);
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
		super.onDestroy();
		// A cancelled Volley request delivers to neither listener, so no callback reaches the
		// views of a destroyed screen.
		if(mFavoriteRequest != null) {
			mFavoriteRequest.cancel();
		}
	}

	/**
	 * A nextPage of LOAD_NEXT_PAGE appends the page after (currentId, publishTime); any other
	 * value reloads from the start. Only one request runs at a time: an undelivered one is
	 * cancelled so a stale response cannot clear or append out of order.
	 */
	private void initData(String nextPage, String currentId, long publishTime) {
		if(mFavoriteRequest != null && !mFavoriteRequest.hasHadResponseDelivered() && !mFavoriteRequest.isCanceled()) {
			mFavoriteRequest.cancel();
		}
		// isRefresh is fixed here and captured by the listener. Each response is therefore handled
		// by the kind of request that produced it.
		boolean isRefresh = true;
		if(Constants.LOAD_NEXT_PAGE.equals(nextPage)) {
			isRefresh  = false;
		}
		mFavoriteRequest = RequestManager.GetFavoritesRequest.newInstance(this, new FavoriteListener(isRefresh), mSummaryErrorListener, nextPage, currentId, publishTime);
		mFavoriteRequest.execute();
	}
	
	/**
	 * request listener
	 */
	class FavoriteListener implements Listener<FavoriteSummary> {
		private boolean isRefresh;
		
		public FavoriteListener(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}
		
		@Override
		public void onResponse(FavoriteSummary favoriteSummary) {
			if(favoriteSummary != null) {
				// Success needs status 0 and a non-empty data list. Anything else is treated as no
				// more data.
				if(favoriteSummary.status == 0 && favoriteSummary.data != null && favoriteSummary.data.size() > 0) {
					// A reload clears the old rows only once new data has arrived, so a failed
					// reload leaves the current list on screen.
					if(isRefresh) {
						mSummaries.clear();
						mFooterHint.setText("");
					}
					mSummaries.addAll(favoriteSummary.data);
					mFavoriteAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
					mLoadingView.onState(LoadingState.LOAD_SUCCEED);
				} else {
					L.d(TAG, "mSummaries is no data.");	
					// An empty first result still counts as success, so an empty list shows
					// instead of the failure view. With rows already loaded, it means the end of
					// the list was reached.
					if(mSummaries.size() == 0) {
						mFooterHint.setText("");
						mLoadingView.onState(LoadingState.LOAD_SUCCEED);
					} else {
						mFooterHint.setText(R.string.footer_load_no_more);
					}
					mListView.onRefreshComplete();
				}
			} else {
				// A null body is reported in the footer as no more data.
				L.d(TAG, "response is no data.");
				mFooterHint.setText(R.string.footer_load_no_more);
				mListView.onRefreshComplete();
			}
			
		}
	}
	
	/**
	 * ui interface
	 */
	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.favorites_listview);
		
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setVisibility(View.VISIBLE);
		mTitleTv.setText(R.string.my_favorites);
		
		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mBackIv.setOnClickListener(mOnClickListener);
		
		mListView.setMode(Mode.BOTH);
		mFavoriteAdapter = new FavoriteAdapter(this);
		mListView.setAdapter(mFavoriteAdapter);
		mListView.setOnItemClickListener(mFavoriteAdapter);
		mListView.setOnRefreshListener(mOnRefreshListener);
		
		// The last setMode call wins, so only pull-down refresh is active. Further pages are
		// requested by the last-item listener instead.
		mListView.setMode(Mode.PULL_FROM_START);
		
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mLoadingView.onState(LoadingState.LOADING);
		
		mListView.setOnLastItemVisibleListener(mOnLastItemVisibleListener);
		
		// The footer sits on the inner ListView below all adapter rows and holds the paging hint
		// text.
		mFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		mFooterHint = (TextView) mFooter.findViewById(R.id.footer_hint);
		mListView.getRefreshableView().addFooterView(mFooter);
		
		// Retry from the failed state reloads from the first page.
		mLoadingView.setRetry(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initData(Constants.REFRESH_PAGE, "0", 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// IS_FAVORITE defaults to true, so a result without that extra never removes a row.
			if(requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
				String id = data.getStringExtra(DetailActivity.FAVORITE_ID);
				boolean isFavorite = data.getBooleanExtra(DetailActivity.IS_FAVORITE, true);
				// Removal needs an explicit false flag, a non-empty id and a loaded list. Only the
				// first row with a matching id is removed.
				if(!isFavorite && (mSummaries != null && mSummaries.size() > 0) && !TextUtils.isEmpty(id)) {
					Summary target = null;
					for(Summary summary : mSummaries) {
						if(summary.id.equals(id)) {
							target = summary;
							break;
						}
					}
					if(target != null && mFavoriteAdapter != null) {
						mSummaries.remove(target);
						mFavoriteAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			L.e(e);
		}
	}

	private class FavoriteAdapter extends BaseAdapter implements OnItemClickListener {
    	private LayoutInflater inflater;
		
		public FavoriteAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public Object getItem(int position) {
			return mSummaries.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id equals the index into mSummaries, and onItemClick relies on this to find
			// the clicked row.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are inflated once and their children are cached in a ViewHolder tag.
			// Recycled rows reuse them, so every field is set again below on each bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.summary_listview_item, null);
				holder = new ViewHolder();
				holder.title = (MTextView) convertView.findViewById(R.id.title_tv);
				holder.time = (TextView) convertView.findViewById(R.id.summary_time);
				holder.thumbnailImg = (NetworkImageView) convertView.findViewById(R.id.thumnail_img);
				holder.divider = convertView.findViewById(R.id.divider);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			//第一个没有分割线，其它均有
			if(position == 0) {
				// INVISIBLE rather than GONE keeps the divider's space, so the first row has the
				// same height as the others.
				holder.divider.setVisibility(View.INVISIBLE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			try {
				Summary summary = mSummaries.get(position);
				holder.title.setMText(summary. summaryTitle);
				// An endTime of zero or less shows the no-valid-date text. Otherwise the text is a
				// range from publishTime to endTime, both formatted as yyyy-MM-dd.
				if(summary.endTime <= 0) {
					holder.time.setText(getString(R.string.no_validate_date));
				} else{
					holder.time.setText(DateFormatUtil.format(summary.publishTime,"yyyy-MM-dd") + "~" + DateFormatUtil.format(summary.endTime,"yyyy-MM-dd"));
				}
				// The placeholder is set on every bind, so a recycled row does not keep the
				// previous item's image while the new URL loads.
				holder.thumbnailImg.setImageResource(R.drawable.bg_defaut_loading_image);
				holder.thumbnailImg.setDefaultImageResId(R.drawable.bg_defaut_loading_image);
				holder.thumbnailImg.setErrorImageResId(R.drawable.bg_defaut_loading_image);
				holder.thumbnailImg.setImageUrl(summary.summaryImgUrl,BitmapManager.getInstance(FavoriteActivity.this).getImageLoader());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return mSummaries.size();
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Because the adapter's ids are its own positions, the id indexes mSummaries directly
			// even when the list view adds header rows. Footer rows report -1 and are skipped.
			if(id >= 0) {
				Intent intent = new Intent(FavoriteActivity.this, DetailActivity.class);
				intent.putExtra(DetailActivity.KEY_SUMMARY, mSummaries.get((int) id));
				startActivityForResult(intent, REQUEST_CODE);
				overridePendingTransition(R.anim.push_in_to_left, R.anim.push_out_to_left);
			}
		}
		
		class ViewHolder {
			MTextView title;
			TextView time;
			NetworkImageView thumbnailImg;
			View divider;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithDefaultAnim();
	}
}
