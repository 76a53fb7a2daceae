/*
 * Panel inflated from a layout that shows one of three states chosen through onState: an animated
 * loading image, a failure image with message and optional retry link, or nothing. Both
 * constructors inflate the panel and put it in the loading state, so it is visible at once.
 * setRetry must be called before a failure is reported for the retry link to appear.
 */
package cn.solsatix.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsatix.R;

public class LoadingView extends LinearLayout {
    private View mView;

    public enum LoadingState {
        LOADING, LOAD_SUCCEED, LOAD_FAILED
    };

    private final Context mContext;

    private ImageView mLoadingPb;
    private ImageView mLoadFailed;
    private TextView mLoadFailedTv;
    private TextView mRetryTv;
    /**
     * Set only by setRetry and never cleared, so once set every later failure shows retry.
     */
    private boolean isShowRetry;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        initView();
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.loading_view,
                null);
        mLoadingPb = (ImageView) mView.findViewById(R.id.loading_pb);
        mLoadFailed = (ImageView) mView.findViewById(R.id.load_failed);
        mLoadFailedTv = (TextView) mView.findViewById(R.id.load_failed_tv);
        mRetryTv = (TextView) mView.findViewById(R.id.retry_tv);
        addView(mView);

        onState(LoadingState.LOADING);
    }

    public void setRetry(OnClickListener onClickListener) {
        isShowRetry = true;
        mRetryTv.setOnClickListener(onClickListener);
    }

    private void hide() {
        if (mView.getVisibility() == View.VISIBLE) {
            mView.setVisibility(View.GONE);
        }
    }

    private void show() {
        if (mView.getVisibility() != View.VISIBLE) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    public void onState(LoadingState state) {
        switch (state) {
        case LOADING:
            mLoadingPb.setVisibility(View.VISIBLE);
            ((AnimationDrawable) mLoadingPb.getBackground()).start();
            mLoadFailed.setVisibility(View.INVISIBLE);
            mLoadFailedTv.setVisibility(View.INVISIBLE);
            // Retry is hidden while loading even if setRetry was called.
            mRetryTv.setVisibility(View.GONE);

            show();
            break;
        case LOAD_SUCCEED:
            // Only the inflated child is hidden; this layout itself stays in the hierarchy.
            hide();
            break;
        case LOAD_FAILED:
            mLoadingPb.setVisibility(View.INVISIBLE);
            mLoadFailed.setVisibility(View.VISIBLE);
            mLoadFailedTv.setVisibility(View.VISIBLE);
            if (isShowRetry) {
                mRetryTv.setVisibility(View.VISIBLE);
            }
            show();
            break;
        }
    }
}
