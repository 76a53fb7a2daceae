/*
 * Horizontal scrolling tab strip tied to a ViewPager: setViewPager registers a page listener and
 * builds one inflated tab per adapter title, spreading spare width as equal padding when all
 * titles fit. As pages scroll, the listener stores the position and fractional offset, which
 * calculateIndicatorRect turns into an indicator rectangle interpolated between the current and
 * next tab. draw paints that indicator, redraws up to three tab titles in a highlight color
 * clipped to it, and adds fade edges, while scrollToChild shifts the strip so the indicator stays
 * inside a margin. Page selections also report analytics page start and end by title.
 */
package cn.solsatix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsatix.R;
import cn.solsatix.util.DeviceUtil;
import cn.solsatix.util.L;

import com.umeng.analytics.MobclickAgent;

public class CategoryTabStrip extends HorizontalScrollView {

    private static final String TAG = CategoryTabStrip.class.getSimpleName();

    /**
     * Single listener instance; setViewPager installs it on the pager, and its callbacks feed
     * mCurrentPosition and mCurrentPositionOffset.
     */
    private final PageListener mPageListener = new PageListener();
    private LinearLayout mTabsContainer;
	private ViewPager mPager;
    private LayoutInflater mLayoutInflater;

    /**
     * 同屏展示分类栏目个数
     * */
    public static final int MAX_COUNT_IN_SCREEN = 5;
    /**
     * Width available for tabs: the DeviceUtil.getScreenWidth value minus the edge padding
     * dimension on both sides; notifyDataSetChanged compares the total title width against it.
     */
    private final int mScreenWidth;
    private int mTabCount;
	
	/**
	 * Page position and offset from the last onPageScrolled; the offset runs from 0 to 1 toward
	 * the next page, so position 2 with offset 0.5 puts the indicator halfway between tabs 2 and
	 * 3.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Last scroll x applied by scrollToChild, so it skips scrollTo when nothing changed.
	 */
	private int mLastScrollX = 0;
	private float mCurrentPositionOffset = 0f;
	/**
	 * Margin kept between the indicator and the viewport edges; starts as 10 in dp and is
	 * converted to pixels in the constructor, e.g. 20 px at density 2.
	 */
	private int mScrollOffset = 10;
    private Drawable mIndicator;
    private Drawable mLeftEdge;
    private Drawable mRightEdge;
    private Rect mIndicatorRect;
    /** 用于绘制三个栏目：当前栏目和当前栏目左右栏目  */
    private TextDrawable[] mDrawables;
    private LinearLayout.LayoutParams mDefaultTabLayoutParams;
	
	public CategoryTabStrip(Context context) {
		this(context, null);
	}
	
	public CategoryTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CategoryTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mLayoutInflater = LayoutInflater.from(context);
        mDrawables = new TextDrawable[3];
        for (int i = 0; i < mDrawables.length; i++) {
			mDrawables[i] = new TextDrawable(getContext());
		}
        
		mIndicatorRect = new Rect();
		// 为HorizontalScrollView设置FillViewport，使子View至少是撑满
        setFillViewport(true);
        // Needed so the overridden draw paints the indicator, highlighted titles and edges on this
        // ViewGroup.
        setWillNotDraw(false);
        
        // The only direct child; getScrollRange reads the width of child 0, which is this
        // container.
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        
        mScrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mScrollOffset, dm);
        mDefaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        
        mIndicator = getResources().getDrawable(R.drawable.bg_category_indicator);
        mLeftEdge = getResources().getDrawable(R.drawable.ic_category_left_edge);
        mRightEdge = getResources().getDrawable(R.drawable.ic_category_right_edge);
        mScreenWidth = DeviceUtil.getScreenWidth(context) 
        		- (int) context.getResources().getDimension(R.dimen.category_tab_strip_edge_padding) * 2;
    }

	/**
	 * Must be called before notifyDataSetChanged, which reads mPager; the pager must already have
	 * an adapter or this throws, after mPager is assigned but before the listener is set.
	 */
	public void setViewPager(ViewPager pager){
        this.mPager = pager;
        if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
        pager.setOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds every tab from the adapter titles. All titles are concatenated and measured with
	 * the paint of a throwaway inflated tab; if that width plus each tab's own horizontal padding
	 * fits within mScreenWidth, the leftover is split evenly. Example: mScreenWidth 1000, text
	 * 400, 5 tabs with padding 20 each gives 1000 > 500, so padding = (1000 - 400) / 5 / 2 = 60
	 * per side, and 5 x 120 + 400 fills 1000. Otherwise tabs keep their layout padding and the
	 * strip scrolls.
	 */
	public void notifyDataSetChanged(){
        mTabsContainer.removeAllViews();
		
        mTabCount = mPager.getAdapter().getCount();

        boolean isShouldEverage = false;
        int padding = 0;
        // With zero tabs nothing is measured, so the division by mTabCount is never reached.
        if (mTabCount > 0) {
        	StringBuffer text = new StringBuffer();
			for (int i = 0; i < mTabCount; i++) {
				text.append(mPager.getAdapter().getPageTitle(i).toString());
			}
			ViewGroup tab = (ViewGroup) mLayoutInflater.inflate(R.layout.category_tab, this, false);
			TextView categoryText = (TextView) tab.findViewById(R.id.category_text);			
			int textWidth = (int)categoryText.getPaint().measureText(text.toString());
			int width = (categoryText.getPaddingLeft() + categoryText.getPaddingRight()) * mTabCount;
			if (mScreenWidth > width + textWidth) {
				isShouldEverage = true;
				padding = (mScreenWidth - textWidth) / mTabCount / 2;
			}
		}
		for (int i = 0; i < mTabCount; i++) {
			addTab(isShouldEverage, padding, mTabCount, i, mPager.getAdapter().getPageTitle(i).toString());
		}
	}
	
    /**
     * Inflates one tab, shows the title on a single centered line, and sends a click to the pager
     * at its position, which in turn drives the page listener. The given padding replaces the
     * layout's horizontal padding only when isShouldEverage is set.
     */
    private void addTab(boolean isShouldEverage, int padding, int mTabCount, final int position, String title) {
        ViewGroup tab = (ViewGroup) mLayoutInflater.inflate(R.layout.category_tab, this, false);
        TextView categoryText = (TextView) tab.findViewById(R.id.category_text);
        categoryText.setText(title);
        categoryText.setGravity(Gravity.CENTER);
        categoryText.setSingleLine();
        categoryText.setFocusable(true);
        categoryText.setTextColor(getResources().getColor(R.color.category_tab_text));
        
        
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(position);
            }
        });
        
        if (isShouldEverage) {
        	categoryText.setPadding(padding, 0, padding, 0);
		}
        mTabsContainer.addView(tab, position, mDefaultTabLayoutParams);
    }
	
    /**
     * Fills rect with the current tab's text bounds in strip coordinates, shifted by this view's
     * padding. While scrolling toward the next tab both left and right edges are linearly
     * interpolated: left 100, next left 200, offset 0.25 gives 125. The local named width holds
     * the right edge x. Leaves rect unchanged when no child exists at mCurrentPosition.
     */
    private void calculateIndicatorRect(Rect rect) {
	    if (mTabsContainer == null || mTabsContainer.getChildCount() <= mCurrentPosition) {
	        return;
        }
        ViewGroup currentTab = (ViewGroup) mTabsContainer.getChildAt(mCurrentPosition);
        TextView categoryText = (TextView) currentTab.findViewById(R.id.category_text);
        float left = currentTab.getLeft() + categoryText.getLeft();
        float width = categoryText.getWidth() + left;

        // The last tab has no next tab, so any offset there is ignored.
        if (mCurrentPositionOffset > 0 && mCurrentPosition < mTabCount - 1) {
            ViewGroup nextTab = (ViewGroup) mTabsContainer.getChildAt(mCurrentPosition + 1);
            TextView next_category_text = (TextView) nextTab.findViewById(R.id.category_text);
            float next_left = nextTab.getLeft() + next_category_text.getLeft();
            left = (1 - mCurrentPositionOffset) * left + mCurrentPositionOffset * next_left;
            width = (1 - mCurrentPositionOffset) * width + mCurrentPositionOffset * (next_category_text.getWidth() + next_left);
        }

        rect.set(
                (int) left + getPaddingLeft(),
                getPaddingTop() + currentTab.getTop() + categoryText.getTop(),
                (int) width + getPaddingLeft(),
                currentTab.getTop() + getPaddingTop() + categoryText.getTop() + categoryText.getHeight());
	}
    
	/**
	 * Maximum horizontal scroll: container width minus the visible width plus padding, floored at
	 * 0; e.g. 1500 wide content in a 1000 wide view with no padding gives 500.
	 */
	private int getScrollRange() {
        return getChildCount() > 0 ?
                Math.max(0, getChildAt(0).getWidth() - getWidth() + getPaddingLeft() + getPaddingRight()) 
                : 0;
    }
	
	// 根据指示器位置滚动栏目栏，使当前栏目保持可见
    private void scrollToChild(int position, int offset) {
        if (mTabCount == 0) {
			return;
		}

        calculateIndicatorRect(mIndicatorRect);

        int newScrollX = mLastScrollX;

        // Scroll only when the indicator crosses the margin: with scrollX 100 and margin 20, an
        // indicator left of 50 gives newScrollX 30; the right edge case mirrors this.
        if (mIndicatorRect.left < getScrollX() + mScrollOffset) {
            newScrollX = mIndicatorRect.left - mScrollOffset;
        } else if (mIndicatorRect.right > getScrollX() + getWidth() - mScrollOffset) {
            newScrollX = mIndicatorRect.right - getWidth() + mScrollOffset;
        }

        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Tabs are drawn by super first so the indicator and highlighted titles paint over them.
        super.draw(canvas);
        if (mTabsContainer == null || mTabsContainer.getChildCount() == 0) {
			return;
		}
        
        calculateIndicatorRect(mIndicatorRect);
        // 绘制当前栏目的按钮背景
        if (mIndicator != null) {
        	mIndicator.setBounds(mIndicatorRect);
            mIndicator.draw(canvas);
        }
        
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			// Only the current tab and its neighbours can overlap the indicator, so i -
			// mCurrentPosition + 1 always falls in 0..2 and picks one of the three reused
			// drawables.
			if (i >= mCurrentPosition - 1 && i <= mCurrentPosition + 1) {
				ViewGroup tab = (ViewGroup) mTabsContainer.getChildAt(i);
				TextView categoryText = (TextView) tab.findViewById(R.id.category_text);

				if (categoryText != null) {
					TextDrawable textDrawable = mDrawables[i - mCurrentPosition + 1];
					// Clipping to the indicator means only the part of each title under it shows
					// the highlight color, so a title changes color gradually as the indicator
					// slides across.
					int save = canvas.save();
					calculateIndicatorRect(mIndicatorRect);
					canvas.clipRect(mIndicatorRect);
					textDrawable.setText(categoryText.getText());
					textDrawable.setTextSize(TypedValue.COMPLEX_UNIT_PX, categoryText.getTextSize());
					textDrawable.setTextColor(getResources().getColor(R.color.category_tab_highlight_text));
					
			        // Centers the drawable on the tab's text view in the same coordinates as the
			        // indicator rect; the extra 1 px on top nudges it down.
			        int left = tab.getLeft() + categoryText.getLeft() + (categoryText.getWidth() - textDrawable.getIntrinsicWidth()) / 2 + getPaddingLeft();
			        int top = tab.getTop() + categoryText.getTop() + (categoryText.getHeight() - textDrawable.getIntrinsicHeight()) / 2 + getPaddingTop() + 1;
					
			        textDrawable.setBounds(left , top, left + textDrawable.getIntrinsicWidth(), top + textDrawable.getIntrinsicHeight());
					
					textDrawable.draw(canvas);
					canvas.restoreToCount(save);
				}
			}
		}
		
		// Draw the edges
        final int left = canvas.save();
        final int scrollX = getScrollX();
        final int height = getHeight();
        final int width = getWidth();
        // Translating by scrollX keeps the edges fixed to the visible viewport instead of the
        // scrolled content.
        canvas.translate(scrollX, 0);

        // Left edge shows only when scrolled away from the start, right edge only while more
        // content lies to the right.
        if (mLeftEdge != null && scrollX > 0) {
            mLeftEdge.setBounds(0, 0, mLeftEdge.getIntrinsicWidth(), height);
            mLeftEdge.draw(canvas);
        }

        if (mRightEdge != null && scrollX < getScrollRange()) {
            mRightEdge.setBounds(width - mRightEdge.getIntrinsicWidth(), 0, width, height);
            mRightEdge.draw(canvas);
        }
        canvas.restoreToCount(left);
    }
	
    private class PageListener implements ViewPager.OnPageChangeListener {

        /**
         * Title of the previously selected page, null until the first selection so no end event is
         * reported then.
         */
        private String lastCategory;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	// Stores state for draw; the auto-scroll and redraw only run once a tab exists at this
        	// position.
        	mCurrentPosition = position;
        	mCurrentPositionOffset = positionOffset;
            
            if (mTabsContainer != null && mTabsContainer.getChildCount() > position) {
                scrollToChild(position, (int) (mTabsContainer.getChildAt(position).getWidth() * positionOffset));
                
                invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // On settling, the first and last pages snap the strip fully to either end; other
            // pages scroll only as far as needed to keep the indicator within the margin.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
            	
            	if (mPager.getCurrentItem() == 0) {
            		scrollTo(0, 0);
            	} else if(mPager.getCurrentItem() == mTabCount - 1) {
            		scrollTo(getScrollRange(), 0);
            	} else {
            		scrollToChild(mPager.getCurrentItem(), 0);
            	}
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Closes tracking for the previous title before opening it for the new one, so each
            // page is timed between selections.
            if (lastCategory != null) {
            	MobclickAgent.onPageEnd(lastCategory);
            	L.d(TAG, "onPageEnd() ", lastCategory);
            }
            lastCategory = mPager.getAdapter().getPageTitle(position).toString();
            
        	MobclickAgent.onPageStart(lastCategory);
        	L.d(TAG, "onPageStart() ", lastCategory);
        }
    }
}
