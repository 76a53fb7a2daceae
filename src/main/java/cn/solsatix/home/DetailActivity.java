/*
 * Shows one Summary, passed in the intent under KEY_SUMMARY, in a WebView with favorite, share,
 * open-in-browser and close controls. initData loads the summary's content URL and calls
 * syncDetailAttr, whose DetailAttrRequest sets the checkbox from the server's collected flag. Each
 * change of the checkbox sends an add or remove favorite request, and a successful answer sets
 * isCancelFavorite. The WebView clients drive mLoadingView and the thin progress bar, keep http
 * and https links inside the page and pass other schemes to the system. On exit, a result naming
 * the summary and its favorite state is returned only when the last successful request was a
 * removal.
 */
package cn.solsatix.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsatix.R;
import cn.solsatix.model.DetailAttr;
import cn.solsatix.model.Status;
import cn.solsatix.model.Summary;
import cn.solsatix.net.RequestManager;
import cn.solsatix.share.ShareManager;
import cn.solsatix.util.AndroidUtil;
import cn.solsatix.util.DeviceUtil;
import cn.solsatix.util.L;
import cn.solsatix.widget.LoadingView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

/**
 * 详情页面
 * 
 */
public class DetailActivity extends BaseActivity {

    protected static final String TAG = DetailActivity.class.getSimpleName();

    public static final String KEY_SUMMARY = "key_summary";

    public static final String FAVORITE_ID = "favorite_id";
    public static final String IS_FAVORITE = "is_favorite";

    /**
     * A link that starts with this prefix has the prefix stripped before handling, so "url:"
     * followed by an http link loads that link in this WebView.
     */
    public static final String URL_TYPE_URL = "url:";
    private static final CharSequence URL_TYPE_BROWSER = "browser:";

    private CheckBox mAddFavoriteIv;

    private ImageView mBackIv;
    private ImageView mExitIv;

    private TextView mShareIv;

    private WebView mWebView;

    private TextView mTitleTv;

    private LoadingView mLoadingView;

    private ImageView mRightIv;

    private View mLoadingProgress;

    private Summary mSummary;

    private RequestManager.DetailAttrRequest mDetailAttrRequest;

    /**
     * Screen width in pixels, set in onCreate, against which the progress bar is scaled.
     */
    int screenWidth;

    private Response.Listener<DetailAttr> mDetailAttrListener = new Response.Listener<DetailAttr>() {
        @Override
        public void onResponse(DetailAttr response) {
            if (response != null && response.data != null) {
                // setChecked fires mOnCheckedChangeListener when the state changes. A server value
                // that differs from the intent's isCollected therefore also sends the matching add
                // or remove request.
                mAddFavoriteIv.setChecked(response.data.isCollect());
            } else {
                L.d(TAG, "sync detail attr null.");
            }
        }
    };

    private Response.ErrorListener mDetailAttrErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            L.d(TAG, error, "sync detail attre error.");
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            Log.d(TAG, "progress: " + newProgress);

            // Progress up to 10 is ignored. Above that, the loading view is dismissed and the bar
            // is stretched to that share of the screen: 45 on a 1080-pixel screen gives 1080 * 45
            // / 100 = 486 pixels. Multiplying before dividing keeps integer division from turning
            // every value below 100 into 0.
            if (newProgress > 10) {
                mLoadingView.onState(LoadingView.LoadingState.LOAD_SUCCEED);

                int width = screenWidth * newProgress / 100;

                // layout is called directly, which moves the bar's right edge without changing its
                // layout parameters.
                mLoadingProgress.layout(0, mLoadingProgress.getTop(), width,
                        mLoadingProgress.getBottom());
            }
        };

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback callback) {
            try {
                new AlertDialog.Builder(DetailActivity.this)
                        .setMessage(
                                "\n" + origin + " "
                                        + getString(R.string.location_message)
                                        + "\n")
                        .setPositiveButton(getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // retain is false, so the grant or denial is not kept
                                        // beyond the page now shown.
                                        callback.invoke(origin, true, false);
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback.invoke(origin, false, false);
                                    }
                                }).show();
            } catch (Exception e) {
                // Any exception while building or showing the dialog is logged, and the callback
                // is left uninvoked.
                L.e(e);
            }
        };

    };

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.d(TAG, "override url: ", url);
            if (!TextUtils.isEmpty(url)) {
                // The prefix is removed only when something follows it. A bare "url:" is left as
                // it is and ends up in the ACTION_VIEW branch below.
                if (url.startsWith(URL_TYPE_URL) && url.length() > URL_TYPE_URL.length()) {
                    url = url.substring(URL_TYPE_URL.length());
                }

                // http and https links load inside this WebView. Any other scheme goes to the
                // system as ACTION_VIEW. If no app handles it, the exception is only logged.
                // Only a link loaded here resets the loading view and shows the progress bar.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    mLoadingView.onState(LoadingView.LoadingState.LOADING);
                    mLoadingProgress.setVisibility(View.VISIBLE);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e);
                    }
                }
            }
            // Returning true for every URL, empty ones included, means the WebView never loads a
            // link on its own; each navigation goes through the branches above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished()");
            // The bar is hidden on every finished page, but mLoadingView is not touched here. It
            // leaves LOADING only through onProgressChanged or onReceivedError.
            mLoadingProgress.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted()");
        };

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On an error the loading view is dismissed as well, so the WebView's error page is
            // visible instead of the loading view.
            mLoadingView.onState(LoadingView.LoadingState.LOAD_SUCCEED);
            mLoadingProgress.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_tv:
                    share();
                    break;
                case R.id.back_iv:
                    back();
                    break;
                case R.id.exit_iv:
                    exit();
                    break;
                case R.id.right_iv:
                    openByBrowser();
                    break;
            }
        }
    };

    protected Response.Listener<Status> mAddFavoriteListener = new Response.Listener<Status>() {
        @Override
        public void onResponse(Status response) {
            // A successful add clears isCancelFavorite, so exit returns no result. A failed add
            // changes neither the flag nor the checkbox.
            if (response.isOK()) {
                L.d(TAG, "summary ", mSummary.id,
                        " add favorite succeed.");
                isCancelFavorite = false;
            } else {
                L.d(TAG, "summary ", mSummary.id, " add favorite failed.");
            }
        }
    };

    protected Response.ErrorListener mAddFavoriteErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            L.d(TAG, "summary ", mSummary.id, " add favorite failed.");
        }
    };

    protected Response.Listener<Status> mRemoveFavoriteListener = new Response.Listener<Status>() {
        @Override
        public void onResponse(Status response) {
            if (response.isOK()) {
                L.d(TAG, "summary ", mSummary.id,
                        " remove favorite succeed.");
                // A successful removal sets the flag that exit checks before it returns
                // FAVORITE_ID and IS_FAVORITE to the caller.
                isCancelFavorite = true;
            } else {
                L.d(TAG, "summary ", mSummary.id, " remove favorite failed.");
            }
        }
    };

    protected Response.ErrorListener mRemoveErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            L.d(TAG, "summary ", mSummary.id, " remove favorite failed.");
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Without a summary id no request is sent, but the checkbox keeps its new state on
            // screen.
            if (mSummary == null || TextUtils.isEmpty(mSummary.id)) {
                return;
            }

            if (isChecked) {
                RequestManager.AddFavoriteRequest addFavoriteRequest = RequestManager.AddFavoriteRequest.newInstance(
                        getApplicationContext(),
                        mAddFavoriteListener, mAddFavoriteErrorListener, mSummary.id);
                addFavoriteRequest.execute();
            } else {
                RequestManager.RemoveFavoriteRequest removeFavoriteRequest = RequestManager.RemoveFavoriteRequest.newInstance(
                        getApplicationContext(),
                        mRemoveFavoriteListener, mRemoveErrorListener, mSummary.id);
                removeFavoriteRequest.execute();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        initView();
        // Read after initView and before initData starts the first page load.
        screenWidth = DeviceUtil.getScreenWidth(this);

        initData();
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

    private void initData() {
        Intent intent = getIntent();
        // With no intent or no Summary, nothing is loaded and mLoadingView stays in the LOADING
        // state set by initView.
        if (intent != null) {
            mSummary = (Summary) intent.getSerializableExtra(KEY_SUMMARY);
            if (mSummary != null) {
                // initView has already attached mOnCheckedChangeListener, so if this call changes
                // the box's state, the matching add or remove request is sent as well.
                mAddFavoriteIv.setChecked(mSummary.isCollected != 0);
                L.d(TAG, "load url: ", mSummary.summaryContentUrl);
                mWebView.loadUrl(mSummary.summaryContentUrl);

                syncDetailAttr(mSummary.id);
            }
        }
    }

    private void syncDetailAttr(String id) {
        // A pending earlier request, for example one from a previous intent delivered to
        // onNewIntent, is cancelled so that only the newest summary's attributes set the checkbox.
        if (mDetailAttrRequest != null && !mDetailAttrRequest.hasHadResponseDelivered()
                && !mDetailAttrRequest.isCanceled()) {
            mDetailAttrRequest.cancel();
        }

        mDetailAttrRequest = RequestManager.DetailAttrRequest.newInstance(this, mDetailAttrListener,
                mDetailAttrErrorListener, id);
        mDetailAttrRequest.execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first because initData reads getIntent; without it the previous
        // summary would be reloaded.
        setIntent(intent);
        initData();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webview);

        mAddFavoriteIv = (CheckBox) findViewById(R.id.add_favorite_cb);

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setVisibility(View.VISIBLE);
        mTitleTv.setText(getString(R.string.detail_title));
        mRightIv = (ImageView) findViewById(R.id.right_iv);
        mRightIv.setVisibility(View.VISIBLE);
        mRightIv.setImageResource(R.drawable.ic_browser);
        mRightIv.setOnClickListener(mOnClickListener);

        mAddFavoriteIv.setVisibility(View.VISIBLE);

        mShareIv = (TextView) findViewById(R.id.share_tv);
        mShareIv.setVisibility(View.VISIBLE);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingView.onState(LoadingView.LoadingState.LOADING);

        mLoadingProgress = findViewById(R.id.loading_progress);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript, DOM storage and geolocation are turned on for page content. Geolocation data
        // is kept under the app's files directory, and each location request from a page goes
        // through onGeolocationPermissionsShowPrompt.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(getFilesDir().getPath());
        // Prefixes the package name to the default agent, e.g. "cn.solsatix Mozilla/5.0 ...".
        webSettings.setUserAgentString(getPackageName() + " "
                + webSettings.getUserAgentString());
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);

        mAddFavoriteIv.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mShareIv.setOnClickListener(mOnClickListener);
        mBackIv.setOnClickListener(mOnClickListener);

        mExitIv = (ImageView) findViewById(R.id.exit_iv);
        mExitIv.setVisibility(View.VISIBLE);
        mExitIv.setImageResource(R.drawable.ic_close);
        mExitIv.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mDetailAttrRequest != null) {
            mDetailAttrRequest.cancel();
        }
    }

    private void openByBrowser() {
        try {
            // Any exception from opening the URL is logged rather than thrown.
            AndroidUtil.openUrl(this, mSummary.summaryContentUrl);
        } catch (Exception e) {
            L.e(e);
        }
    }

    private void share() {
        // Without a summary, the share button does nothing.
        if (mSummary != null) {
            ShareManager shareManager = new ShareManager(this);
            shareManager.setShareObj(mSummary);
            shareManager.share();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back key takes the same path as the back icon: web
        // history first, then exit.
        back();
    }

    private void back() {
        // Back steps through the pages visited inside the WebView before leaving, and it leaves
        // through exit so that a favorite result can be set.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            exit();
        }
    }

    /**
     * False at start, true after a successful removal, and false again after a successful add.
     * exit returns a result only while it is true.
     */
    boolean isCancelFavorite;

    private void exit() {
        // For example, unchecking the box with a successful removal returns FAVORITE_ID together
        // with IS_FAVORITE false. IS_FAVORITE is the checkbox state at the moment of exit.
        if (mSummary != null && mAddFavoriteIv != null && isCancelFavorite) {
            Intent intent = new Intent();
            intent.putExtra(FAVORITE_ID, mSummary.id);
            intent.putExtra(IS_FAVORITE, mAddFavoriteIv.isChecked());
            setResult(RESULT_OK, intent);
        }

        finishWithDefaultAnim();
    }
}
