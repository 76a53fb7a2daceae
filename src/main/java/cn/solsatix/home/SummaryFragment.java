/*
 * Lists the summaries of one Category in a pull-to-refresh list, loads the next page when the last
 * row comes into view, and opens a detail screen on tap. initView builds the list, footer and
 * loading view, and onActivityCreated starts the first request. initData is the single entry for
 * every request. Each SummaryListener replaces or appends to mSummaries, the list the adapter
 * reads, and it and the error listener set the footer hint and loading state. SummaryAdapter draws
 * each summary in one of two layouts and loads its image through the shared BitmapManager.
 */
package cn.solsatix.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsatix.R;
import cn.solsatix.model.Category;
import cn.solsatix.model.HomeSummary;
import cn.solsatix.model.Summary;
import cn.solsatix.net.BitmapManager;
import cn.solsatix.net.RequestManager;
import cn.solsatix.util.DateFormatUtil;
import cn.solsatix.util.DeviceUtil;
import cn.solsatix.util.L;
import cn.solsatix.widget.LoadingView;
import cn.solsatix.widget.MTextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SummaryFragment extends Fragment {
	/**
	 * Argument key for the Category this page lists. onCreate reads it and initData reads
	 * mCategory.id, so the fragment has to be created with this argument.
	 */
	public static final String KEY_CATEGORY = "key_category";
	private Category mCategory;

	protected static final String TAG = SummaryFragment.class.getSimpleName();

	private RelativeLayout mView;
	private PullToRefreshListView mListView;
	private SummaryAdapter mSummaryAdapter;
	private RequestManager.SummariesRequest mSummaryRequest;
	private LoadingView mLoadingView;
	private NetworkImageView mTopHeadIv;
	private ImageView mFavoriteIv;
	private View mFooter;
	private TextView mFooterHint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCategory = (Category) bundle.getSerializable(KEY_CATEGORY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initView(inflater, container);
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		L.d(TAG, getPageName(), " onStart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		L.d(TAG, getPageName(), " onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		L.d(TAG, getPageName(), " onPause()");
	}

	/**
	 * Serves only as a log label: the category title, or the class's simple name when no category
	 * argument was given.
	 */
	public String getPageName() {
		return mCategory != null ? mCategory.title : getClass()
				.getSimpleName();
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = (RelativeLayout) inflater.inflate(R.layout.summary_fragment,
				container, false);

		mListView = (PullToRefreshListView) mView
				.findViewById(R.id.news_listview);
		// Only pull-from-start is enabled, so a pull only ever reaches onPullDownToRefresh. Paging
		// goes through the last-item listener instead.
		mListView.setMode(Mode.PULL_FROM_START);
		mSummaryAdapter = new SummaryAdapter(getActivity());
		mListView.setAdapter(mSummaryAdapter);
		mListView.setMode(Mode.PULL_FROM_START);
		mListView.setOnItemClickListener(mSummaryAdapter);
		mListView.setOnRefreshListener(mOnRefreshListener);
		mListView.setOnLastItemVisibleListener(mOnLastItemVisibleListener);
		mListView.getRefreshableView().setFooterDividersEnabled(true);

		mFooter = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_footer, null);
		mFooterHint = (TextView) mFooter.findViewById(R.id.footer_hint);

		// mFooterHint in this footer is set by the scroll listener and by both response listeners
		// to show load-more, error or end-of-list text.
		mListView.getRefreshableView().addFooterView(mFooter);

		mLoadingView = (LoadingView) mView.findViewById(R.id.loading_view);
		// The loading view covers the list until the first response arrives. Its retry button
		// reruns the first-page request with the "0"/0 cursor.
		mLoadingView.onState(LoadingView.LoadingState.LOADING);
		mLoadingView.setRetry(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData(Constants.REFRESH_PAGE, "0", 0);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load starts here, after initView, because the responses use mListView,
		// mFooterHint and mLoadingView.
		initData(Constants.REFRESH_PAGE, "0", 0);
	}

	private OnLastItemVisibleListener mOnLastItemVisibleListener = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Paging is keyed by the last loaded summary, whose id and publishTime are the cursor
			// for the next page. With an empty list there is no cursor, so nothing is requested
			// and the first page only comes from a refresh.
			if (mSummaries.size() > 0) {
				mFooterHint.setText(R.string.footer_load_more);
				Summary summary = mSummaries.get(mSummaries.size() - 1);
				initData(Constants.LOAD_NEXT_PAGE, summary.id, summary.publishTime);
			}
		}
	};

	private OnRefreshListener2<ListView> mOnRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pulling down starts again from the first page, and its response clears the list
			// before adding.
			initData(Constants.REFRESH_PAGE, "0", 0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};

	/**
	 * nextPage LOAD_NEXT_PAGE appends the page after currentId/publishTime. Any other value
	 * refreshes, and callers pass REFRESH_PAGE, "0", 0 for that. Only one request is kept: an
	 * undelivered one is cancelled first, so a stale page cannot land after a newer refresh.
	 */
	private void initData(String nextPage, String currentId, long publishTime) {
		if (mSummaryRequest != null && !mSummaryRequest.hasHadResponseDelivered()
				&& !mSummaryRequest.isCanceled()) {
			mSummaryRequest.cancel();
		}
		// Each request gets its own listener that holds isRefresh, so its response knows whether
		// to replace or append, whatever later calls pass.
		boolean isRefresh = !Constants.LOAD_NEXT_PAGE.equals(nextPage);
		mSummaryRequest = RequestManager.SummariesRequest.newInstance(
				getActivity(), new SummaryListener(isRefresh),
				mSummaryErrorListener, nextPage, currentId, mCategory.id,
				mCategory.categoryAttr, publishTime);
		mSummaryRequest.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling keeps a pending response from reaching the views once the fragment is
		// destroyed.
		if (mSummaryRequest != null) {
			mSummaryRequest.cancel();
		}
	}

	/**
	 * 摘要列表
	 */
	private List<Summary> mSummaries = new ArrayList();

	private Response.ErrorListener mSummaryErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed request keeps the rows already shown and puts an error hint in the footer.
			// Only when nothing has loaded yet does the full-page failed state appear, with the
			// footer text cleared; its retry button requests the first page again.
			L.d(TAG, "response error: ", error.getMessage());
			if (mListView != null) {
				mListView.onRefreshComplete();
				mFooterHint.setText(R.string.footer_load_error);
			}
			if (mSummaries.size() == 0) {
				mLoadingView.onState(LoadingView.LoadingState.LOAD_FAILED);
				mFooterHint.setText("");
			}
		}
	};

	class SummaryListener implements Response.Listener<HomeSummary> {
		private boolean isRefresh = false;

		public SummaryListener(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		public void onResponse(HomeSummary homeSummary) {
			if (homeSummary != null) {
				// A page is taken only if status is 0 and it has at least one summary. A refresh
				// then replaces mSummaries, while a next page appends to it.
				if (homeSummary.status == 0
						&& homeSummary.data != null
						&& homeSummary.data.summary != null
						&& homeSummary.data.summary.size() > 0) {
					if (isRefresh) {
						mSummaries.clear();
					}
					mSummaries.addAll(homeSummary.data.summary);
					mSummaryAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
					mLoadingView.onState(LoadingView.LoadingState.LOAD_SUCCEED);
				} else {
					// An empty page on an empty list shows the succeeded state with no footer
					// text. On a non-empty list it marks the end, and the footer says there is no
					// more. A null response shows the same hint but leaves the loading view as it
					// was.
					L.d(TAG, "mSummaries is no data.");
					if (mSummaries.size() == 0) {
						mFooterHint.setText("");
						mLoadingView.onState(LoadingView.LoadingState.LOAD_SUCCEED);
					} else {
						mFooterHint.setText(R.string.footer_load_no_more);
					}
					mListView.onRefreshComplete();
				}
			} else {
				L.d(TAG, "response is no data.");
				mFooterHint.setText(R.string.footer_load_no_more);
				mListView.onRefreshComplete();
			}
		}
	}

	/**
	 * Renders mSummaries in two layouts: type 0 is the normal row and any other type is a wide row
	 * with a big image. It also handles item clicks for the list.
	 */
	private class SummaryAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		private static final int VIEW_TYPE_COUNT = 2;
		private int mImgWidth = 0;
		/**
		 * These set a 4:1 width-to-height ratio for the big image. For example, a 1080 px screen
		 * with a 16 px listview_padding gives mImgWidth 1080 - 32 = 1048 and a height of 1048 * 1
		 * / 4 = 262.
		 */
		private final int W = 4, H = 1;
		private LayoutInflater inflater;

		public SummaryAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			int screenWidth = DeviceUtil.getScreenWidth(context);
			float padding = context.getResources().getDimension(
					R.dimen.listview_padding) * 2;
			mImgWidth = screenWidth - (int) padding;
		}

		@Override
		public Object getItem(int position) {
			return mSummaries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// Any failure while reading the summary, such as a position past the end of the list,
			// falls back to the normal type 0.
			int type = 0;
			try {
				Summary summary = mSummaries.get(position);
				type = summary.type == 0 ? 0 : 1;
			} catch (Exception e) {
				L.e(e);
			}
			return type;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			int type = getItemViewType(position);
			View view = null;
			if (getItemViewType(position) == 0) {
				view = inflater.inflate(R.layout.summary_listview_item, null);
			}else{
				view = inflater.inflate(R.layout.summary_hot_view, null);
			}

			final ViewHolder holder = new ViewHolder();
			holder.title = (MTextView) view.findViewById(R.id.title_tv);
			holder.desc = (TextView) view.findViewById(R.id.summary_desc);
			holder.thumbnailImg = (ImageView) view
					.findViewById(R.id.thumnail_img);
			holder.time = (TextView) view.findViewById(R.id.summary_time);
			holder.type = (TextView) view.findViewById(R.id.summary_type);
			holder.divider = view.findViewById(R.id.divider);

			// Only the big row's image is resized to the full padded width at the 4:1 ratio. The
			// normal row keeps its layout size.
			if (type == 1) {
				ViewGroup.LayoutParams lp = holder.thumbnailImg
						.getLayoutParams();
				lp.width = mImgWidth;
				lp.height = mImgWidth * H / W;
				holder.thumbnailImg.setLayoutParams(lp);
			}
			view.setTag(holder);

			if (position == 0) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			try {
				Summary summary = mSummaries.get(position);
				holder.title.setMText(summary.summaryTitle);
				holder.time.setText(DateFormatUtil
						.getHumanReadiableDate(summary.publishTime));
				holder.thumbnailImg
						.setImageResource(R.drawable.bg_defaut_loading_image);
				holder.desc.setText(summary.merchant);
				// Only the first special tag is shown. If Color.parseColor cannot read
				// displayColor, the tag keeps the layout's background but its text still shows.
				if(summary.specialTagInfos != null && summary.specialTagInfos.length > 0){
					holder.type.setText(summary.specialTagInfos[0].specTagName);
					try {
						holder.type.setBackgroundColor(Color.parseColor(summary.specialTagInfos[0].displayColor));
					} catch (IllegalArgumentException e) {
						L.e(e);
					}
					holder.type.setVisibility(View.VISIBLE);
				}else{
					holder.type.setVisibility(View.GONE);
				}

				// Normal rows use summaryImgUrl with the small placeholder, and big rows use
				// bigSummaryImgUrl with the big one.
				String adImgUrl = "";
				int imgId = R.drawable.bg_defaut_loading_image;
				if(type == 0){
					adImgUrl = summary.summaryImgUrl;
					imgId = R.drawable.bg_defaut_loading_image;
					// The normal row's NetworkImageView clears its image on every layout unless it holds the URL.
					((NetworkImageView) holder.thumbnailImg).setImageUrl(adImgUrl, BitmapManager.getInstance(getActivity()).getImageLoader());
				}else{
					adImgUrl = summary.bigSummaryImgUrl;
					imgId = R.drawable.bg_default_loading_image_big;
				}
				final int iid = imgId;
				// Both row kinds fetch the URL through the shared ImageLoader and set the bitmap
				// directly. A null bitmap or an error puts the row's placeholder back, so a
				// listener call with no bitmap yet shows the placeholder until the image arrives.
				BitmapManager.getInstance(getActivity()).getImageLoader().get(adImgUrl, new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						if(response != null && response.getBitmap() != null){
							holder.thumbnailImg.setImageDrawable(new BitmapDrawable(response.getBitmap()));
						} else{
							holder.thumbnailImg.setImageResource(iid);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						holder.thumbnailImg.setImageResource(iid);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public int getCount() {
			return mSummaries.size();
		}

		@Override
		public void onItemClick(AdapterView<?> view, View parent,
				int position, long id) {
			// The footer added in initView reports a negative id through the list's header/footer
			// wrapper, so tapping it opens nothing. For summary rows the id is getItemId's
			// position, which is used as the index into mSummaries.
			if (id >= 0) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra(DetailActivity.KEY_SUMMARY, mSummaries.get((int) id));
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_in_to_left, R.anim.push_out_to_left);
			}
		}

		class ViewHolder {
			MTextView title;
			TextView desc;
			ImageView thumbnailImg;
			TextView time;
			TextView type;
			View divider;
		}
	}
}
