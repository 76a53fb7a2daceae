/*
 * Sends the app's backend calls through one shared Volley queue and turns each JSON reply into a
 * model object. A caller builds a request with one of the nested newInstance factories, which
 * fills a URL template from HttpConstants, and then calls execute(), which adds it to the queue
 * held by the single RequestManager instance. Each request gets its own header map with device
 * data and a sign value when it is constructed. When the reply arrives, the base request decodes
 * the bytes and hands the text to the subclass's Gson parse, and any exception from that parse
 * reaches the error listener as a ParseError.
 */
package cn.solsatix.net;

import android.content.Context;

import cn.solsatix.home.Constants;
import cn.solsatix.model.DetailAttr;
import cn.solsatix.model.FavoriteSummary;
import cn.solsatix.model.HomeCategory;
import cn.solsatix.model.HomeSummary;
import cn.solsatix.model.Status;
import cn.solsatix.security.SignUtil;
import cn.solsatix.util.DeviceUtil;
import cn.solsatix.util.L;
import cn.solsatix.util.NetworkUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
    public static final String TAG = RequestManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and shared by the execute() call of every request.
     */
    private static RequestManager mInstance;
    private RequestQueue mRequestQueue;


    /**
     * The first call builds the queue from the context passed then; later calls return that same
     * instance and ignore their context argument. The second null check under the class lock stops
     * two threads that both saw null from each creating a queue.
     */
    public static RequestManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RequestManager.class) {
                if (mInstance == null) {
                    mInstance = new RequestManager(context);
                }
            }
        }

        return mInstance;
    }


    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    private RequestManager(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }


    /**
     * A fresh map is built for each request at construction, so the timestamp records when the
     * request object was made, not when it is sent. The sign entry is computed from the map as
     * filled so far, which is why it is put last: any header put after it would not be among the
     * entries passed to SignUtil.sign.
     */
    private static HashMap<String, String> getDefaultRequestHeaders(Context ctx) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(Constants.KEY_UID, DeviceUtil.getUid(ctx));
        headers.put(Constants.KEY_VERSION, DeviceUtil.getVersionName(ctx));
        headers.put(Constants.KEY_PROTOCOL_VERSION, Constants.PROTOCOL_VERSION);
        headers.put(Constants.KEY_DEVICE_TYPE, String.valueOf(Constants.DEVICE_TYPE));
        headers.put(Constants.KEY_NETWORK_TYPE, NetworkUtil.getCurrentAvailableNetworkType(ctx));
        headers.put(Constants.KEY_OS_VERSION, DeviceUtil.getOsVersion());
        headers.put(Constants.KEY_CHANNEL, DeviceUtil.getChannelTag(ctx));
        headers.put(Constants.KEY_TIMESTAMP, "" + System.currentTimeMillis());
        headers.put(Constants.KEY_SCREEN_SIZE, DeviceUtil.getScreenResolution(ctx));
        headers.put(Constants.KEY_LOCATION, DeviceUtil.getLocation());
        headers.put(Constants.KEY_SIGN, SignUtil.sign(headers));
        return headers;
    }

    /**
     * Base for all backend requests: subclasses supply a URL, an HTTP method and getObjectByGson,
     * while this class attaches the default headers and turns the raw body into a T or an error.
     */
    public abstract static class HuiCuiJsonRequest<T> extends StringRequest<T> {
        private Context mContext;

        public HuiCuiJsonRequest(Context context, String url, Response.Listener<T> listener, Response.ErrorListener
                errorListener) {
            // Defaults to GET; the POST request types call the other constructor with Method.POST.
            this(context, Method.GET, url, listener, errorListener);
        }

        public HuiCuiJsonRequest(Context context, int method, String url, Response.Listener<T> listener, Response
                .ErrorListener
                errorListener) {
            // The caller's error listener is wrapped so every failure passes through this handler
            // first; the wrapper calls it only when an error occurs, so a null errorListener fails
            // at that point rather than here.
            super(method, url, listener, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    L.d(TAG, ">>>response error: ", error.getMessage());
                    errorListener.onErrorResponse(error);
                }
            });
            // Kept so execute() can reach the singleton, creating it from this context if no
            // instance exists yet.
            mContext = context;
            // Headers are fixed at this point, including the timestamp and the sign computed over
            // them.
            setAdditionalRequestHeaders(getDefaultRequestHeaders(context));

            L.d(TAG, ">>>url:", url);

        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                // The charset comes from the Content-Type header, with Volley's ISO-8859-1 default
                // when none is given; an unknown charset name drops to the platform default in the
                // catch below.
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
            L.d(TAG, ">>>response:", parsed);
            T t = null;
            try {
                // The result is not checked for null, so a null parse result is passed on as a
                // success carrying null.
                t = getObjectByGson(parsed);
            } catch (Exception e) {
                // Any exception from the subclass parse, such as malformed JSON, becomes a
                // ParseError for the error listener instead of escaping this method.
                return Response.error(new ParseError(e));
            }
            // The cache entry is derived from the reply's own headers.
            return Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
        }

        /**
         * 注意 getObjectByGson 并非一定能够解析出一个T
         */
        abstract T getObjectByGson(String parsed) throws Exception;


        /**
         * Nothing is sent until this adds the request to the shared queue; for the POST types
         * newInstance has already set the summary id or feedback text that getParams reads.
         */
        public void execute() {
            getInstance(mContext).mRequestQueue.add(this);
        }

    }

    // Request 具体执行
    public static class CatoriesRequest extends HuiCuiJsonRequest<HomeCategory> {
        /**
         * Private, so instances come only from newInstance, which supplies the URL.
         */
        private CatoriesRequest(Context context, String url,
                                Response.Listener<HomeCategory> listener, Response.ErrorListener errorListener) {
            super(context, url, listener, errorListener);
        }
        @Override
        HomeCategory getObjectByGson(String parsed) {
            return new Gson().fromJson(parsed, HomeCategory.class);
        }

        /**
         * GET to the fixed categories URL with no parameters; the reply parses into HomeCategory.
         */
        public static CatoriesRequest newInstance(Context context, Response.Listener<HomeCategory> listener, Response
                .ErrorListener errorListener) {
            String url = HttpConstants.HTTP_REQUEST_URI_CATEGORIES;
            return new CatoriesRequest(context, url, listener, errorListener);
        }
    }

    public static class SummariesRequest extends HuiCuiJsonRequest<HomeSummary> {

        private SummariesRequest(Context context, String url, Response.Listener<HomeSummary> listener, Response
                .ErrorListener errorListener) {
            super(context, url, listener, errorListener);
        }

        public static SummariesRequest newInstance(Context context, Response.Listener<HomeSummary> listener, Response
                .ErrorListener errorListener, String nextPage, String currentId, String categoryId, int type, long
                                                           publisTime) {
            // categoryId fills both the path segment and the categoryId query value, so the same
            // id appears twice in the URL. type must stay an int to match %d, while the long
            // publisTime is printed through %s; a null string argument is printed as the text
            // null.
            String url = String.format(HttpConstants.HTTP_REQUEST_URI_SUMMARIES, categoryId, nextPage, currentId, categoryId,
                    type, publisTime);
            return new SummariesRequest(context, url, listener, errorListener);
        }

        @Override
        HomeSummary getObjectByGson(String parsed) {
            return new Gson().fromJson(parsed, HomeSummary.class);
        }
    }

    /**
     * Extends the raw base type, so its parse method is declared to return Object; the value it
     * returns is still a FavoriteSummary, which is what the listener passed to newInstance
     * receives.
     */
    public static class GetFavoritesRequest extends HuiCuiJsonRequest {

        private GetFavoritesRequest(Context context, String url, Response.Listener<FavoriteSummary> listener,
                                    Response.ErrorListener errorListener) {
            super(context, url, listener, errorListener);
        }

        public static GetFavoritesRequest newInstance(Context context, Response.Listener<FavoriteSummary> listener,
                                                      Response.ErrorListener errorListener, String nextPage, String
                                                              currentId, long
                                                              timeStap) {
            // Three placeholders in order: nextPage, currentId, then the long timeStap as the
            // publishTime query value.
            String url = String.format(HttpConstants.HTTP_REQUEST_URI_GET_FAVORITES, nextPage, currentId, timeStap);
            return new GetFavoritesRequest(context, url, listener, errorListener);
        }

        @Override
        Object getObjectByGson(String parsed) {
            return new Gson().fromJson(parsed, FavoriteSummary.class);
        }
    }

    /**
     * POST whose summary id travels in the form body rather than in the URL.
     */
    public static class AddFavoriteRequest extends HuiCuiJsonRequest<Status> {
        private String mSummaryId;

        private AddFavoriteRequest(Context context, int method, String url, Response.Listener<Status> listener, Response
                .ErrorListener
                                           errorListener) {
            super(context, method, url, listener, errorListener);
        }

        public static AddFavoriteRequest newInstance(Context context, Response.Listener<Status> listener, Response
                .ErrorListener
                                                             errorListener, String summaryId) {
            String url = HttpConstants.HTTP_REQUEST_URI_ADD_FAVORITE;
            AddFavoriteRequest request = new AddFavoriteRequest(context, Method.POST, url, listener, errorListener);
            // Set after construction because the constructor has no slot for it; getParams reads
            // it when the body is built.
            request.mSummaryId = summaryId;
            return request;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> map = new HashMap<String, String>();
            try {
                // Sends a single parameter named json whose value is a JSON object string:
                // summaryId "42" gives json={"summaryId":"42"}. JSONObject.put removes a key given
                // a null value, so a null id sends {}.
                map.put("json", (new JSONObject()).put("summaryId", mSummaryId).toString());
            } catch (JSONException e) {
                // On JSONException the map stays empty and the request goes out without a json
                // parameter.
                e.printStackTrace();
            }
            return map;
        }

        @Override
        Status getObjectByGson(String parsed) {
            return new Gson().fromJson(parsed, Status.class);
        }
    }

    /**
     * Same body layout and parsing as AddFavoriteRequest, but sent to the remove URL.
     */
    public static class RemoveFavoriteRequest extends HuiCuiJsonRequest<Status> {
        private String mSummaryId;

        private RemoveFavoriteRequest(Context context, int method, String url, Response.Listener<Status> listener,
                                      Response
                                              .ErrorListener
                                              errorListener) {
            super(context, method, url, listener, errorListener);
        }

        public static RemoveFavoriteRequest newInstance(Context context, Response.Listener<Status> listener, Response
                .ErrorListener
                                                                errorListener, String summaryId) {
            String url = HttpConstants.HTTP_REQUEST_URI_REMOVE_FAVORITE;
            RemoveFavoriteRequest request = new RemoveFavoriteRequest(context, Method.POST, url, listener, errorListener);
            request.mSummaryId = summaryId;
            return request;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> map = new HashMap<String, String>();
            try {
                map.put("json", (new JSONObject()).put("summaryId", mSummaryId).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return map;
        }

        @Override
        Status getObjectByGson(String parsed) {
            return new Gson().fromJson(parsed, Status.class);
        }
    }

    /**
     * GET with the summary id placed in the URL path; the reply parses into DetailAttr, whose
     * Detail carries the collected flag.
     */
    public static class DetailAttrRequest extends HuiCuiJsonRequest<DetailAttr> {

        private DetailAttrRequest(Context context, String url, Response.Listener<DetailAttr> listener,
                                  Response.ErrorListener errorListener) {
            super(context, url, listener, errorListener);
        }

        public static DetailAttrRequest newInstance(Context context, Response.Listener<DetailAttr> listener,
                                                    Response.ErrorListener errorListener, String summaryId) {
            // summaryId fills the template's single %s placeholder.
            String url = String.format(HttpConstants.HTTP_REQUEST_URI_SUMMARY_DETAIL, summaryId);
            return new DetailAttrRequest(context, url, listener, errorListener);
        }

        @Override
        DetailAttr getObjectByGson(String parsed) {
            return new Gson().fromJson(parsed, DetailAttr.class);
        }
    }

    /**
     * POST of free-text feedback whose reply is only a status and message.
     */
    public static class FeedbackRequest extends HuiCuiJsonRequest<Status> {
        private String mFeedback;

        private FeedbackRequest(Context context, int method, String url, Response.Listener<Status> listener,
                                Response.ErrorListener errorListener) {
            super(context, method, url, listener, errorListener);
        }

        public static FeedbackRequest newInstance(Context context, Response.Listener<Status> listener,
                                                  Response.ErrorListener errorListener, String feedback) {
            String url = HttpConstants.HTTP_REQUEST_URI_FEEDBACK;
            FeedbackRequest request = new FeedbackRequest(context, Method.POST, url, listener, errorListener);
            // Set before execute can run so getParams has the text when the body is built.
            request.mFeedback = feedback;
            return request;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> map = new HashMap<String, String>();
            try {
                // The text goes in the json parameter under the key detail: "slow" gives
                // json={"detail":"slow"}.
                map.put("json", (new JSONObject()).put("detail", mFeedback).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return map;
        }

        @Override
        Status getObjectByGson(String parsed) {
            return new Gson().fromJson(parsed, Status.class);
        }
    }
}
