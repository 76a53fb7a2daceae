/*
 * Extends a list with a pull-down header that starts a refresh and a footer that starts load-more.
 * While the list shows its first row, touch moves resize the header. Past the measured content
 * height the header enters the release state. Lifting the finger then either starts a refresh
 * through the listener or animates the header closed with the Scroller, which computeScroll
 * drives. Scrolling to the last row while load-more is allowed calls the listener once. Callers
 * then report back through refreshFinish, pullRefreshFinish, canLoadMore, noMoreDate or
 * loadMoreFinish.
 */
package cn.solsatix.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.solsatix.R;

public class PullToRefreshListView extends ListView {
	private View footer;
	private int downY;
	private int lastY;
	/**
	 * Content height of the header, measured once in the first layout pass; it is zero until then,
	 * so before layout any pull exceeds it.
	 */
	private int mHeaderViewHeight;

	private HeaderView mHeaderView;
	/**
	 * Animates the header collapse: its Y runs from minus the current header height toward zero or
	 * minus the content height, and computeScroll turns each Y into a header height.
	 */
	private Scroller mScroller = null;
	
	private TextView mHeaderViewTitle = null;
	private ProgressBar mHeaderViewProgress = null;
	
	/**
	 * Item count last reported by onScroll, including header and footer rows; it is compared with
	 * the last visible position to detect the bottom.
	 */
	private int mTotalNumber = 0;
	
	private Context context;
	/**
	 * Set while refreshing so touches go straight to the list without resizing the header.
	 */
	private boolean scrollLock = false;
	
	public static final int HEADER_VIEW_STATE_ON_NONE = 0x1;
	public static final int HEADER_VIEW_STATE_ON_REFRESH = 0x2;
	public static final int HEADER_VIEW_STATE_ON_REFRESHING = 0x3;
	
	public static final int Load_MORE_STATE_NONE = 0x1;
	public static final int LOAD_MORE_STATE_CAN_LOAD = 0x2;
	public static final int LOAD_MORE_STATE_CAN_LOADING = 0x3;
	
	public static final String TAG = PullToRefreshListView.class.getSimpleName();
	
    private OnScrollListener scroll = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        	Log.i(TAG, "onScrollStateChanged " + "getLastVisiblePosition()" + getLastVisiblePosition() 
        			+ "mTotalNumber = " + mTotalNumber);
        	if (loadMoreListener != null
        			&& getLastVisiblePosition() == mTotalNumber - 1) {
        			// The state moves to loading before the callback, so further scroll-state
        			// changes at the bottom request no other page until the caller resets the
        			// state.
        			if (mLoadMoreState == LOAD_MORE_STATE_CAN_LOAD) {
		        		mLoadMoreState = LOAD_MORE_STATE_CAN_LOADING;
		        		loadMoreListener.pullDownLoadMore();
        			}
        	} 
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        	mTotalNumber = totalItemCount; 
        }
    };
    
    /**
     * Zero only until init sets the none state.
     */
    private int mHeaderViewState = 0;
    private int mLoadMoreState = Load_MORE_STATE_NONE;
    
	public PullToRefreshListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {

		setOnScrollListener(scroll);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		
		mHeaderView = new HeaderView(context);
		// Added as not selectable, so taps on the header row give no item click.
		addHeaderView(mHeaderView, null, false);
		mHeaderViewTitle = (TextView) mHeaderView.findViewById(R.id.headerViewTitle);
		mHeaderViewProgress = (ProgressBar) findViewById(R.id.headerViewProgressBar);
		footer = LayoutInflater.from(context).inflate(
				R.layout.listview_footer, null);
		addFooterView(footer);
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Runs after the first layout: records the header content height, makes
						// the progress bar a square of that size, then unregisters itself and
						// hides the footer.
						mHeaderViewHeight = mHeaderView.getContentHeight();
						
						ProgressBar progressBar = (ProgressBar) mHeaderView.findViewById(R.id.headerViewProgressBar);
						
						// Size the progress indicator to the measured header height
						RelativeLayout.LayoutParams headerLoadingLP = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
			        	headerLoadingLP.width = mHeaderViewHeight;
			        	headerLoadingLP.height = mHeaderViewHeight;
			        	headerLoadingLP.rightMargin = getResources().getDimensionPixelSize(R.dimen.headerView_ProgressBar_left_marging);
			
			        	progressBar.setLayoutParams(headerLoadingLP);
					
						Log.d(TAG, "iHeaderHeight = " + mHeaderViewHeight);
						// The non-deprecated removal method exists only from API 16; older
						// releases need the older name.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							getViewTreeObserver().removeOnGlobalLayoutListener(this);
			            } else {
			            	getViewTreeObserver().removeGlobalOnLayoutListener(this);
			            }
						
						// The footer starts removed; canLoadMore adds it back.
						onLoadMoreStateChange(Load_MORE_STATE_NONE);
					}
				});
		mHeaderViewState = HEADER_VIEW_STATE_ON_NONE;
	}

	public interface PullToRefreshListener {
		void pullUpTOrefresh();
		void pullDownLoadMore();
	}

	private PullToRefreshListener loadMoreListener;
	
	/**
	 * Applies any header state; passing the refresh state starts a refresh as if the user had
	 * released past the threshold.
	 */
	public void pullRefreshFinish(int state) {
		Log.i(TAG, "pullRefreshFinish state = " + state);
		onHeaderViewStateChange(state);
	}

	public void setPull2RefreshListener(
			PullToRefreshListener loadMorelListener) {
		this.loadMoreListener = loadMorelListener;
	}

	public void canLoadMore() {
		onLoadMoreStateChange(LOAD_MORE_STATE_CAN_LOAD);
	}

	public void noMoreDate() {
		onLoadMoreStateChange(Load_MORE_STATE_NONE);
	}
	
	public void loadMoreFinish(int state) {
		onLoadMoreStateChange(state);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The header is resized only while the first row is visible and no refresh runs; every
		// event still reaches the list afterward, so normal scrolling continues.
		if(!scrollLock && getFirstVisiblePosition() == 0) {
			Log.i(TAG, "onTouchEvent "
					+ "!scrollLock &&  getFirstVisiblePosition() == 0 ");
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = (int) event.getY();
				lastY = downY;
				break;
			case MotionEvent.ACTION_MOVE:
				float val = event.getY();
				
				int headerHeight;
				// Moving up shrinks the header by the distance moved since the previous event.
				if (val < lastY) {
					int space = (int)(lastY - val);
					headerHeight = mHeaderView.getHeight() - space;
					mHeaderView.setHeaderHeight(headerHeight);
				} else {	
					// Pulling down: header grows at a quarter of the drag distance
					int space = (int) (event.getY() - downY);
					// This is measured from the down point, not the previous event: a 400 px drag
					// gives a 100 px header.
					headerHeight = space / 4;
					mHeaderView.setHeaderHeight(headerHeight);
				}
				lastY = (int) event.getY();
				
				// Crossing the content height swaps the label between the release and pull
				// prompts, and only when the state actually changes.
				if (headerHeight > mHeaderViewHeight) {
					if (mHeaderViewState != HEADER_VIEW_STATE_ON_REFRESH) {
						onHVStateChangeRefreshView(HEADER_VIEW_STATE_ON_REFRESH);
					}
				} else {
					if (mHeaderViewState != HEADER_VIEW_STATE_ON_NONE) {
						onHVStateChangeRefreshView(HEADER_VIEW_STATE_ON_NONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Replays the state the drag reached: the release state starts a refresh, and none
				// collapses the header; it then falls into default, which only breaks.
				onRefreshSateChangeView();
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}
	
	private void hideHeaderView() {
		int height = mHeaderView.getHeight();

		Log.i(TAG, "hideHeaderView height = " + height
				+ " mScroller.isFinished() " + mScroller.isFinished());
		// Example: a height of 120 makes Y go from -120 to 0, so computeScroll shrinks the header
		// from 120 to 0.
		mScroller.startScroll(0, -height, 0, height);
		invalidate();
	}

	private void hideToRefreshView() {
		Log.i(TAG, "hideToRefreshView mHeaderViewHeight = " + mHeaderViewHeight);
		int height = mHeaderView.getHeight();
		if (height > mHeaderViewHeight) {
			// Example: a height of 200 with content of 80 scrolls Y from -200 to -80 and leaves an
			// 80 px header; at or below the content height nothing moves.
			mScroller.startScroll(0, -height, 0, height - mHeaderViewHeight);
			invalidate();
		}
	}
	
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int sy = mScroller.getCurrY();
			Log.i(TAG, "computeScroll getCurrY() = " + sy);
			// Negating Y gives this frame's header height, and postInvalidate keeps frames coming
			// until the Scroller finishes.
			mHeaderView.setHeaderHeight(-sy);
			postInvalidate();
		}
		super.computeScroll();
	}
	
	public void refreshFinish() {
		onHeaderViewStateChange(HEADER_VIEW_STATE_ON_NONE);
	}
	
	private void onHeaderViewStateChange(int mState) {
		mHeaderViewState = mState;

		Log.i(TAG, "onHeaderViewStateChange " + mHeaderViewState);
		switch (mHeaderViewState) {
			case HEADER_VIEW_STATE_ON_NONE:
				hideHeaderView();
				scrollLock = false;
				break;
			case HEADER_VIEW_STATE_ON_REFRESH:
				hideToRefreshView();
				scrollLock = true;
				if(loadMoreListener != null)
					loadMoreListener.pullUpTOrefresh();
				
				// This stores the refreshing state, so the call after the switch shows the
				// refreshing label rather than the release one.
				onHVStateChangeRefreshView(HEADER_VIEW_STATE_ON_REFRESHING);
				break;
		}
		// Updates the title and progress bar for whatever state is now stored.
		onHVStateChangeRefreshView(mHeaderViewState);
	}

	private void onRefreshSateChangeView() {
		System.out.println("onRefreshSateChangeView " + mHeaderViewState);
		onHeaderViewStateChange(mHeaderViewState);
	}
	
	/**
	 * Changes only the state, the label and the progress visibility; it starts no animation and
	 * calls no listener.
	 */
	private void onHVStateChangeRefreshView(int mState) {
		mHeaderViewState = mState;
		System.out.println("onHVStateChangeRefreshView " + mHeaderViewState);
		switch (mHeaderViewState) {
			case HEADER_VIEW_STATE_ON_NONE:
				mHeaderViewTitle.setText(R.string.pull_down_for_refresh);
				mHeaderViewProgress.setVisibility(View.INVISIBLE);
				break;
			case HEADER_VIEW_STATE_ON_REFRESH:
				mHeaderViewTitle.setText(R.string.release_for_refresh);
				mHeaderViewProgress.setVisibility(View.INVISIBLE);
				break;
			case HEADER_VIEW_STATE_ON_REFRESHING:
				mHeaderViewTitle.setText(R.string.refreshing);
				mHeaderViewProgress.setVisibility(View.VISIBLE);
				break;
		}
	}

	private void onLoadMoreStateChange(int state) {
		mLoadMoreState = state;

		switch (mLoadMoreState) {
			case Load_MORE_STATE_NONE:
				removeFooterView(footer);
				break;
			case LOAD_MORE_STATE_CAN_LOAD:
				// Removing before adding keeps at most one copy of the footer in the list.
				removeFooterView(footer);
				addFooterView(footer);
				break;
			case LOAD_MORE_STATE_CAN_LOADING:
				removeFooterView(footer);
				addFooterView(footer);
				break;
		}
	}
}
