/*
 * Builds a compound view by inflating a layout that holds a thumbnail and three text fields,
 * adding it as a full-width, wrap-height child and keeping references to those subviews. Its
 * private hide and show methods toggle the inflated child's visibility and write only when the
 * value would change.
 */
package cn.solsatix.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsatix.R;

public class SummaryHotView extends LinearLayout {

	private final Context mContext;

	private TextView mHotTitle, mHotType, mHotDesc;
	private ImageView mHotPic;
	private View mView;
	
	public SummaryHotView(Context context) {
		// Delegates so that the two-argument constructor does all the setup.
		this(context,null);
	}

	public SummaryHotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SummaryHotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	private void initView() {
		// Inflated without a parent, so the layout root's own params are dropped; addView below
		// supplies match-parent width and wrap-content height.
		mView = LayoutInflater.from(mContext).inflate(R.layout.summary_hot_view, null);
		mHotPic = (ImageView) mView.findViewById(R.id.thumnail_img);
		mHotTitle = (TextView) mView.findViewById(R.id.title_tv);
		mHotType = (TextView) mView.findViewById(R.id.summary_type);
		mHotDesc = (TextView) mView.findViewById(R.id.summary_desc);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(mView, params);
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
}
