/*
 * Builds every backend URL from one base string read when the class loads; the templates carry
 * format placeholders that the request factories in RequestManager fill with String.format.
 */
package cn.solsatix.net;

public class HttpConstants {
    public static final String TAG = HttpConstants.class.getSimpleName();
    /**
     * The huicui.backend system property overrides the built-in base when set; the base must end
     * with a slash because the path names below are appended to it directly.
     */
    public final static String HTTP_REQUEST_URI_DOMAIN = System.getProperty("huicui.backend", "http://203.0.113.10:80/app-backend/");    // Total Base
    public final static String HTTP_REQUEST_URI_CATEGORIES = HTTP_REQUEST_URI_DOMAIN + "catagorys";
    /**
     * Six placeholders: a path segment, nextPage, currentId, categoryId, an int type for %d and
     * publishTime; for example the segment "3", nextPage "1", currentId "10", categoryId "3", type
     * 2 and publishTime 0 give
     * summaries/3?nextPage=1&currentId=10&categoryId=3&type=2&publishTime=0.
     */
    public final static String HTTP_REQUEST_URI_SUMMARIES = HTTP_REQUEST_URI_DOMAIN + "summaries/%s?nextPage=%s&currentId=%s&categoryId=%s&type=%d&publishTime=%s";
    public final static String HTTP_REQUEST_URI_ADD_FAVORITE = HTTP_REQUEST_URI_DOMAIN + "addFavorite";
    public final static String HTTP_REQUEST_URI_REMOVE_FAVORITE = HTTP_REQUEST_URI_DOMAIN + "removeFavorite";
    public final static String HTTP_REQUEST_URI_GET_FAVORITES = HTTP_REQUEST_URI_DOMAIN + "getFavorites?nextPage=%s&currentId=%s&publishTime=%s";
    public final static String HTTP_REQUEST_URI_FEEDBACK = HTTP_REQUEST_URI_DOMAIN + "feedback/add";
    public final static String HTTP_REQUEST_URI_SUMMARY_DETAIL = HTTP_REQUEST_URI_DOMAIN + "/summaries/detail/%s";
}
