/*
 * setBaseUrl normalises the base and rebuilds every endpoint field from it in one go. onBase maps
 * other addresses onto that base, but only once a base other than the default has been set. The
 * static block makes the system property the first base, before any field is read.
 */
package app.util2;

/**
 * Every address of the app's backend, built from one base address. The base is a setting: the
 * system property "newretail.api.base", read here only (when the class loads), default the
 * placeholder host https://api.shop.example/. The base always ends in "/" (Retrofit needs that
 * of its base URL). HttpManager reads baseUrl once, when its instance is built.
 */
public class ApiUrls {
    public static final String BASE_URL_PROPERTY = "newretail.api.base";
    public static final String DEFAULT_BASE_URL = "https://api.shop.example/";

    /**
     * These fields are public and mutable, and only setBaseUrl writes them; code that copied an
     * address earlier keeps the old one.
     */
    public static String baseUrl;
    public static String fileMd5ListUrl;
    public static String latestHtmlVersionUrl;
    public static String launchImageUrl;
    public static String submitOpenidUrl;
    public static String STREAM_STATUS_URL;

    static {
        setBaseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));
    }

    /**
     * Maps an address the code names on one of its placeholder hosts onto the base, when the
     * setting is given: "https://www.app.example/h5app" becomes "<base>h5app"; a bare host
     * ("http://dev-api.example", "oss-cn-hongkong.aliyuncs.com") becomes the base without its
     * closing "/". Without the setting the address is returned as it is.
     */
    public static String onBase(String url) {
        // An explicitly set base equal to the default counts as no setting, so such addresses
        // still pass through unchanged.
        if (DEFAULT_BASE_URL.equals(baseUrl)) {
            return url;
        }
        int scheme = url.indexOf("://");
        String rest = scheme < 0 ? url : url.substring(scheme + 3);
        int slash = rest.indexOf('/');
        String path = slash < 0 ? "" : rest.substring(slash + 1);
        return path.length() == 0 ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl + path;
    }

    /** Points every address at base (a blank base means the default host). */
    public static void setBaseUrl(String base) {
        if (base == null || base.trim().length() == 0) {
            base = DEFAULT_BASE_URL;
        }
        base = base.trim();
        baseUrl = base.endsWith("/") ? base : base + "/";
        fileMd5ListUrl = baseUrl + "app/h5/fileMd5List";
        latestHtmlVersionUrl = baseUrl + "app/h5/latestHtmlVersion";
        launchImageUrl = baseUrl + "app/launchImage";
        submitOpenidUrl = baseUrl + "app/push/submitOpenid";
        STREAM_STATUS_URL = baseUrl + "live/streamStatus";
    }
}
