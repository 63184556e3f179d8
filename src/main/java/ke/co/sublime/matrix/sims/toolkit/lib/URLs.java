/*
 * Holds the endpoint addresses the app calls, as string constants computed once when the class
 * loads.
 */
package ke.co.sublime.matrix.sims.toolkit.lib;

/**
 * Server endpoints. All but the password reset page are built on ROOT_URL, which the system
 * property sims.api.root can point at another server.
 */
public class URLs {

    /**
     * Read once at class load, so setting the property later has no effect. The root is joined to
     * each path with no separator, so an override must end with a slash, or a root ending in api
     * would give apilogin for the login endpoint.
     */
    private static final String ROOT_URL = System.getProperty("sims.api.root", "https://survey-portal.example/api/");
    public static final String URL_REGISTER = ROOT_URL + "signup";
    public static final String URL_RESET_PASSWORD = "https://survey-portal.example/password/reset";
    public static final String URL_LOGIN = ROOT_URL + "login";
    public static final String URL_USER_ACCOUNT_REQUEST = ROOT_URL + "account/request";
    public static final String URL_USER_DETAILS = ROOT_URL + "details";
    public static final String URL_SIMS_CATEGORIES = ROOT_URL + "categories";
    public static final String URL_CHECK_QUESTION_REVISIONS = ROOT_URL + "revisions";
    public static final String URL_PREFERRED_FACILITIES = ROOT_URL + "facilities";
    public static final String URL_EXISTING_SIMS = ROOT_URL + "sims";
    public static final String URL_SIMS_GET_ANSWERS = ROOT_URL + "sims/get/answers";
    public static final String URL_SIMS_UPLOAD_ANSWERS = ROOT_URL + "sims/store/answers";
    public static final String URL_SIMS_GIS = ROOT_URL + "sims/gis";
    public static final String URL_SIMS_PERIODS = ROOT_URL + "periods";
    public static final String URL_SIMS_TIME_TRACKER = ROOT_URL + "sims/time";
}
