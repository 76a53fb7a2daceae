/*
 * Menu row that inflates a layout, centers it and shows a text label with an icon on its left;
 * refreshMenu swaps both from resource ids, and the row starts with the about string and favor
 * icon.
 */
package cn.solsatix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsatix.R;

public class PersonItemView extends LinearLayout {
    private View mView;
    private final Context mContext;

    private TextView mMenuDesc;
    private ImageView mMenuMore;

    public PersonItemView(Context context) {
        this(context, null);
    }

    public PersonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        mView = LayoutInflater.from(context).inflate(R.layout.person_item, null);
        addView(mView);
        
        mMenuDesc = (TextView) mView.findViewById(R.id.menu_desc);
        mMenuMore = (ImageView) mView.findViewById(R.id.menu_more);
        
        refreshMenu(R.string.about, R.drawable.ic_action_favor);
    }

    /**
     * descId is a string resource and imgResId a drawable resource; passing 0 as imgResId leaves
     * no icon, as with the other three sides passed here.
     */
    public void refreshMenu(int descId, int imgResId) {
        mMenuDesc.setText(descId);
        mMenuDesc.setCompoundDrawablesWithIntrinsicBounds(imgResId, 0, 0, 0);
    }
}
