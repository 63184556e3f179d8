package ke.co.sublime.matrix.sims.toolkit.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import ke.co.sublime.matrix.sims.toolkit.activities.LoginActivity;
import ke.co.sublime.matrix.sims.toolkit.models.User;

/**
 * One process-wide access point to the stored login session, kept in a private SharedPreferences
 * file.
 */
public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "SIMSToolkitSharedPref";
    private static final String KEY_USERNAME = "keyUsername";
    private static final String KEY_EMAIL = "keyEmail";
    private static final String KEY_COMPANY = "keyCompany";
    private static final String KEY_COMPANYID = "keyCompanyId";
    private static final String KEY_ID = "keyId";
    private static final String KEY_TOKEN = "keyToken";
    private static Context mCtx;
    private static SharedPrefManager mInstance;

    private SharedPrefManager(Context context){
        mCtx = context.getApplicationContext();
    }

    /**
     * The application Context of the first caller is kept for the life of the process, so no
     * activity is held. The Context given on later calls is ignored.
     */
    public static synchronized SharedPrefManager getInstance(Context context){
        if (mInstance == null){
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    //method to let the user login
    //this method will store the user data in shared preferences
    public void userLogin(User user) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences
                (SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply() writes to disk in the background and returns at once. The in-memory values can
        // be read straight away, but a crash before the write finishes can lose them.
        editor.putInt(KEY_ID, user.getId());
        editor.putString(KEY_USERNAME, user.getUsername());
        editor.putString(KEY_EMAIL, user.getEmail());
        editor.putString(KEY_COMPANY, user.getCompany());
        editor.putInt(KEY_COMPANYID, user.getCompanyId());
        editor.putString(KEY_TOKEN, user.getToken());
        editor.apply();
    }

    //this method will checker whether user is already logged in or not
    public boolean isLoggedIn(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences
                (SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // A user counts as logged in exactly when a username is stored. Saving a User with a null
        // username therefore leaves isLoggedIn() false.
        return sharedPreferences.getString(KEY_USERNAME, null) != null;
    }

    //this method will give the logged in user
    public User getUser(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences
                (SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Missing values come back as -1 for the ids and null for the strings, so callers should
        // check isLoggedIn() first.
        return new User(
                sharedPreferences.getInt(KEY_ID, -1),
                sharedPreferences.getString(KEY_USERNAME, null),
                sharedPreferences.getString(KEY_EMAIL, null),
                sharedPreferences.getString(KEY_COMPANY, null),
                sharedPreferences.getInt(KEY_COMPANYID, -1),
                sharedPreferences.getString(KEY_TOKEN, null)
        );
    }

    //this method will logout the user
    public void logout() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences
                (SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears every key in the file, not only the ones written by userLogin. LoginActivity is
        // started with the application context kept by getInstance, which needs a new task flag.
        editor.clear();
        editor.apply();
        mCtx.startActivity(new Intent(mCtx, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
