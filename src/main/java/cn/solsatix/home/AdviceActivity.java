/*
 * Lets the user type feedback of at most MAX_TEXT_COUNT characters, shows a live character count,
 * and posts the text through a RequestManager.FeedbackRequest, reporting the outcome with a toast.
 * The commit button runs commit, which rejects blank text and hands the rest to initData. initData
 * keeps one request in mAddFeedbackRequest, cancelling a still-pending one before it sends a new
 * one, and onDestroy cancels that request. A null or non-OK Status gets the same error toast as a
 * network failure.
 */
package cn.solsatix.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solsatix.R;
import cn.solsatix.model.Status;
import cn.solsatix.net.RequestManager;
import cn.solsatix.util.L;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

public class AdviceActivity extends BaseActivity {

    protected static final String TAG = AdviceActivity.class.getSimpleName();

    public static final int MAX_TEXT_COUNT = 100;

    private ImageView mBackIv;

    private TextView mTitleTv;

    private Button mCommit;

    private EditText mEdit;

    private TextView mTextCount;
    
    private RequestManager.FeedbackRequest mAddFeedbackRequest;
    
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(AdviceActivity.this, R.string.feedback_error, Toast.LENGTH_SHORT).show();
            L.d(TAG, "feedback response error.");
        }
    };
    
    private Response.Listener<Status> mListener = new Response.Listener<Status>() {
        @Override
        public void onResponse(Status response) {
            if (response != null && response.isOK()) {
                L.d(TAG, "feedback response success.");
                Toast.makeText(AdviceActivity.this, R.string.thanks_for_feedback, Toast.LENGTH_SHORT).show();
            } else {
                L.d(TAG, "feedback response no data.");
                Toast.makeText(AdviceActivity.this, R.string.feedback_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text longer than the limit is cut to its first MAX_TEXT_COUNT characters. setText
            // fires this watcher again, and that nested call sees exactly 100 characters and only
            // updates the count. For example, pasting 130 characters into an empty field keeps the
            // first 100 and shows "100/100".
            if (mEdit.getText().length() > MAX_TEXT_COUNT) {
                mEdit.setText(mEdit.getText().toString().substring(0, MAX_TEXT_COUNT));
            }

            mTextCount.setText(mEdit.getText().toString().length() + "/" + MAX_TEXT_COUNT);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.person_item_favorite:
                    Intent favoriteIntent = new Intent(AdviceActivity.this,
                            FavoriteActivity.class);
                    startActivity(favoriteIntent);
                    overridePendingTransition(R.anim.push_in_to_left, R.anim.push_out_to_left);
                    break;
                case R.id.btn_commit:
                    commit();
                    break;
                case R.id.back_iv:
                    finishWithDefaultAnim();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advice);
        initView();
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
        // Volley does not deliver results for a cancelled request, so a late answer cannot reach
        // the listeners, which toast on this activity after it is destroyed.
        if (mAddFeedbackRequest != null) {
            mAddFeedbackRequest.cancel();
        }
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setVisibility(View.VISIBLE);
        mTitleTv.setText(R.string.person_item_advice);

        mEdit = (EditText) findViewById(R.id.edit);

        mTextCount = (TextView) findViewById(R.id.text_count_hint);
        mEdit.addTextChangedListener(mTextWatcher);
        mCommit = (Button) findViewById(R.id.btn_commit);
        mCommit.setOnClickListener(mOnClickListener);
        mBackIv = (ImageView) findViewById(R.id.back_iv);

        mBackIv.setOnClickListener(mOnClickListener);
    }
    
    private void initData(String feedback) {
        // A request is cancelled only if it has neither answered nor been cancelled already. A
        // second tap on commit therefore replaces the first submission, and only the newest one
        // reports back.
        if (mAddFeedbackRequest != null && !mAddFeedbackRequest.hasHadResponseDelivered() && !mAddFeedbackRequest.isCanceled()) {
            mAddFeedbackRequest.cancel();
        }
        
        mAddFeedbackRequest = RequestManager.FeedbackRequest.newInstance(this, mListener, mErrorListener, feedback);
        mAddFeedbackRequest.execute();  
    }


    private void commit() {
        // Whitespace-only input is refused with a toast, but accepted text is sent untrimmed,
        // leading and trailing spaces included.
        if (mEdit.getText().toString().trim().length() == 0) {
            Toast.makeText(this, R.string.input_invalidate, Toast.LENGTH_SHORT).show();
        } else {
            initData(mEdit.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and finishWithDefaultAnim then applies the slide-to-right
        // transition from BaseActivity.
        super.onBackPressed();
        finishWithDefaultAnim();
    }

}
