/*
 * Wraps an inflated header whose height starts at 0 and is set through setHeaderHeight; bottom
 * gravity keeps the header pinned to the bottom as it grows, and getContentHeight gives the
 * measured height of its inner content.
 */
package cn.solsatix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.solsatix.R;

public class HeaderView extends LinearLayout {

	private View mHeader = null;

	public HeaderView(Context context) {
		this(context, null);
	}
	
	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView(context);
	}

	private void initHeaderView(Context context) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		mHeader = LayoutInflater.from(context).inflate(
				R.layout.listview_header, null);

		addView(mHeader, lp);
		setGravity(Gravity.BOTTOM);
	}

	public void setHeaderHeight(int height) {
		// Negative heights are clamped to 0 so the header collapses instead of getting an invalid
		// size.
		if (height <= 0) {
			height = 0;
		}

		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	public int getContentHeight() {
		return mHeader.findViewById(R.id.listview_header_content).getHeight();
	}
}
