/*
 * Downloads reference and survey data from a remote API into the local SQLite database, showing
 * per-table counts and a running text log on screen. A tap on the floating button opens a
 * confirmation dialog. On Continue, five methods each queue one authenticated GET on the shared
 * Volley queue and return at once. Each response listener parses its JSON and writes rows through
 * the shared db handle, so that handle must already be opened by the button handler. The revision
 * response decides whether the nested category, indicator and question tree is downloaded again or
 * whether the counts already stored by DbHelper are shown.
 */
package ke.co.sublime.matrix.sims.toolkit.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ke.co.sublime.matrix.sims.toolkit.R;
import ke.co.sublime.matrix.sims.toolkit.lib.DbHelper;
import ke.co.sublime.matrix.sims.toolkit.lib.SharedPrefManager;
import ke.co.sublime.matrix.sims.toolkit.lib.URLs;
import ke.co.sublime.matrix.sims.toolkit.lib.VolleySingleton;
import ke.co.sublime.matrix.sims.toolkit.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APISyncActivity extends AppCompatActivity {

    /**
     * Created while the activity object is constructed, with the activity as context. It serves
     * two roles: it opens the raw db handle used by every replace call, and its own methods
     * (checkRevision, questionRevisionUpdate, getExistingSyncDetails, saveAnswersFromServer) are
     * called from the response handlers.
     */
    DbHelper mDbHelper = new DbHelper(this);
    /**
     * Stays null until the floating button is tapped, when a writable database is opened. Every
     * response listener writes through it. Any new request method that writes rows must therefore
     * run only after that tap, or its listener would hit a null handle.
     */
    SQLiteDatabase db;

    /**
     * Log tag for the raw categories response and the pivot dump in the SIMS handler; the answers
     * handler logs under its own literal tag instead.
     */
    private static final String TAG = "SIMSToolkit";

    /*************/
    /** VIEWS */
    /***********/
    private TextView mCategoriesCount,mIndicatorsCount,mQuestionsCount,
            mResponsesCount,mFacilitiesCount,mSIMSCount,mPeriodsCount,txtLog;
    /**
     * A single progress view shared by all the request methods; each one sets it visible before
     * building its request and sets it gone after queuing.
     */
    private View mProgressView;


    /**************/
    /** USER DATA */
    /***********/
    private String userToken;
    /**
     * Read from SharedPrefManager in onCreate. Its company id is read inside getParams of the
     * facilities and SIMS requests, so it must be set before either request is built.
     */
    User user;


    /**
     * Binds the count views and the log view, reads the stored user and token once, and wires the
     * floating button to the confirmation dialog. The token field is assigned only here, so every
     * request header built later uses the value read at creation. A token stored in
     * SharedPrefManager afterwards is not seen until the activity is created again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sims);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar here so that getSupportActionBar
        // at the end of this method returns it rather than null.
        setSupportActionBar(toolbar);

        // Loaded once and kept in a field so that the getParams overrides can read the company id
        // when Volley builds the request.
        user = SharedPrefManager.getInstance(this).getUser();

        /** SET TEXTVIEWS */
        mCategoriesCount = findViewById(R.id.countCategories);
        mIndicatorsCount = findViewById(R.id.countIndicators);
        mQuestionsCount = findViewById(R.id.countQuestions);
        mResponsesCount = findViewById(R.id.countResponses);
        mFacilitiesCount = findViewById(R.id.countPreferredFacilities);
        mSIMSCount = findViewById(R.id.countExistingSIMS);
        mPeriodsCount = findViewById(R.id.countPeriods);
        mProgressView = findViewById(R.id.sync_progress);
        txtLog = findViewById(R.id.txtLog);

        // A second getUser call, reduced to the token alone. It is concatenated into every
        // Authorization header below; if getToken returns null, the header value becomes the
        // literal text "Bearer null".
        userToken = SharedPrefManager.getInstance(this).getUser().getToken();

        // Declared final so the anonymous dialog listener nested inside the click handler can hide
        // and show the same button.
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Downloading SIMS...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                // Opens the writable database before the dialog appears, so the handle is in place
                // whether the user continues or cancels. Cancel leaves it open, and a later tap
                // simply assigns a fresh handle from the helper.
                db = mDbHelper.getWritableDatabase();

                AlertDialog.Builder builder = new AlertDialog.Builder(APISyncActivity.this);
                builder.setTitle("Download from Server?");
                builder.setMessage("Ensure all question answers are uploaded by downloading any new data. \n\nContinue will permanently replace any answers not uploaded.");
                // With cancelable false, the back key and taps outside the dialog do not dismiss
                // it; only the Continue or Cancel button closes it.
                builder.setCancelable(false);

                // Continue starts the whole download sequence from this one listener. Everything
                // it calls runs on the main thread, and the network work itself happens inside
                // Volley.
                builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        fab.hide();
                        Toast.makeText(APISyncActivity.this, "Download started!", Toast.LENGTH_SHORT).show();
                        // This line marks the start of the log. The per-table lines that follow
                        // are appended later, from the response callbacks, as each reply arrives.
                        txtLog.append("DOWNLOAD STARTED!\n");

                        // The five calls only enqueue requests and return. Responses come back
                        // later, on the main thread, in whatever order the server answers, so
                        // their log lines and count updates need not follow this order.
                        // getSIMSCategories is not called here; checkRevisions calls it from its
                        // own response when the revision check returns false.
                        checkRevisions();
                        getPreferredFacilities();
                        getExistingSIMS();
                        getSIMSPeriods();
                        getSIMSAnswersFromServer();
                        Toast.makeText(APISyncActivity.this, "Download completed successfully!", Toast.LENGTH_SHORT).show();
                        fab.show();
                    }
                });

                // The negative button has an empty body. The dialog still closes on its own, and
                // no request is queued.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });

        // Enables the Up arrow. Its clicks arrive as android.R.id.home in onOptionsItemSelected at
        // the bottom of the class.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

    }

    /** CATEGORIES WITH INDICATORS & QUESTIONS*/
    private void getSIMSCategories(final Integer revId) {
        /** Show download progress */
        mProgressView.setVisibility(View.VISIBLE);

        // Requests the whole category tree in one response and flattens it into six tables:
        // categories, indicators, questions, question_responses, question_choices and
        // question_divisions. The only caller is the revisions response handler, so this runs only
        // after the button tap has opened db.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URLs.URL_SIMS_CATEGORIES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj;
                        try {
                            // Logs the whole raw response body at info level before parsing, which
                            // shows exactly what the server sent when a later key lookup throws.
                            Log.i(TAG, response);
                            // A malformed body or any missing key throws JSONException and jumps
                            // straight to the catch below. No transaction wraps these writes, so
                            // every row replaced before the failure stays in the database.
                            obj = new JSONObject(response);

                            /**GET CATEGORIES */
                            JSONArray categories = obj.getJSONArray("categories");

                            // Reused holders. Inside the loops, each is overwritten with the child
                            // array of the current category, indicator or question, so its value
                            // only ever refers to the most recent parent.
                            JSONArray indicators = new JSONArray(),
                                    questions = new JSONArray(),
                                    responses = new JSONArray(),
                                    divisions = new JSONArray(),
                                    choices = new JSONArray();

                            // Running totals across the whole tree, not per parent. For example,
                            // two categories with 3 and 2 indicators leave indicatorCounts at 5,
                            // and the indicator view shows 3 and then 5 as the outer loop
                            // advances.
                            int categoryCounts = 0, indicatorCounts = 0,
                                    questionCounts = 0, responseCounts = 0;

                            // categoryCounts starts at zero, so after this line it simply equals
                            // the number of top-level categories; that figure is logged and shown
                            // before any row is written.
                            categoryCounts += categories.length();
                            txtLog.append("Downloading categories... " + categoryCounts + "\n");
                            mCategoriesCount.setText(categoryCounts + "");
                            // Each getString below throws if its key is missing. One incomplete
                            // category therefore ends the parse for it and for every category
                            // after it.
                            for(int i = 0; i < categories.length(); i++){
                                JSONObject category = categories.getJSONObject(i);
                                String apiID = category.getString("id");
                                String rank_order = category.getString("rank_order");
                                String code = category.getString("code");
                                String title = category.getString("title");

                                /** SAVE CATEGORY FROM SERVER TO LOCAL DB */
                                ContentValues values = new ContentValues();
                                values.put("apiID", apiID);
                                values.put("rank_order", rank_order);
                                values.put("code", code);
                                values.put("title", title);

                                // replace issues SQLite INSERT OR REPLACE. When the new row
                                // conflicts with a unique or primary-key constraint, the old row
                                // is deleted and the new one inserted; otherwise a new row is
                                // added. Whether a repeat download overwrites rows or duplicates
                                // them depends on the constraints DbHelper declares for each
                                // table.
                                db.replace("categories", null, values);


                                /** GET INDICATORS FOR CATEGORY */
                                if(category.has("indicators")){

                                    /**GET INDICATOR OBJECT */
                                    indicators = category.getJSONArray("indicators");

                                    // The indicator total and its view are updated once per
                                    // category, before that category's indicators are written.
                                    indicatorCounts += indicators.length();
                                    mIndicatorsCount.setText(indicatorCounts + "");

                                    for(int j = 0; j < indicators.length(); j++){
                                        JSONObject indicator = indicators.getJSONObject(j);
                                        String indApiId = indicator.getString("id");
                                        String indRankOrder = indicator.getString("rank_order");
                                        String indCategoryId = indicator.getString("categoryId");
                                        String indCode = indicator.getString("code");
                                        String indTitle = indicator.getString("title");
                                        String indInstructions = indicator.getString("instructions");
                                        String indStandard = indicator.getString("standard");

                                        /** SAVE INDICATORS FROM SERVER TO THE LOCAL DATABASE */
                                        ContentValues val = new ContentValues();
                                        val.put("apiID", indApiId);
                                        val.put("rank_order", indRankOrder);
                                        val.put("categoryId", indCategoryId);
                                        val.put("code", indCode);
                                        val.put("title", indTitle);
                                        val.put("instructions", indInstructions);
                                        val.put("standard", indStandard);

                                        // Indicator rows keep the server's categoryId string as
                                        // given; nothing here checks that the category row written
                                        // above actually has that id.
                                        db.replace("indicators", null, val);


                                        /** GET QUESTIONS FOR INDICATOR */
                                        if(indicator.has("questions")){

                                            /** GET QUESTION OBJECT */
                                            questions = indicator.getJSONArray("questions");

                                            // The question total grows by the size of each
                                            // indicator's array. For example, indicators holding 4
                                            // and 6 questions raise the shown count to 10.
                                            questionCounts += questions.length();

                                            mQuestionsCount.setText(questionCounts + "");

                                            for(int k = 0; k < questions.length(); k++){
                                                JSONObject question = questions.getJSONObject(k);
                                                String questionId = question.getString("id");
                                                String questionRankOrder = question.getString("rank_order");
                                                String questionIndicatorId = question.getString("indicatorId");
                                                String questionContent = question.getString("question");
                                                String questionResponse = question.getString("response");
                                                // Read as a boolean rather than a string; a value
                                                // that cannot be read as a boolean throws and ends
                                                // the parse.
                                                Boolean questionEyes = question.getBoolean("eyes");
                                                String questionColor = question.getString("color");

                                                /** SAVE QUESTION FROM SERVER TO LOCAL DATABASE */
                                                ContentValues v = new ContentValues();
                                                v.put("apiID", questionId);
                                                v.put("rank_order", questionRankOrder);
                                                v.put("indicatorId", questionIndicatorId);
                                                v.put("question", questionContent);
                                                v.put("response", questionResponse);
                                                // SQLite has no boolean type, so true is stored as 1
                                                // and false as 0. Code that reads this column back
                                                // must compare against integers.
                                                v.put("eyes", questionEyes ? 1 : 0);
                                                // The JSON key color is stored under the column
                                                // questionColor, whereas response rows below keep
                                                // color as their column name.
                                                v.put("questionColor", questionColor);

                                                db.replace("questions", null, v);


                                                /** GET RESPONSE OR ANSWER OBJECT FOR QUESTION */
                                                if(question.has("responses")){

                                                    /** GET RESPONSE ARRAY */
                                                    responses = question.getJSONArray("responses");

                                                    responseCounts += responses.length();
                                                    mResponsesCount.setText(responseCounts + "");
                                                    for(int l = 0; l < responses.length(); l++){
                                                        JSONObject responseItem = responses.getJSONObject(l);
                                                        String responseId = responseItem.getString("id");
                                                        String responseQuestionId = responseItem.getString("questionId");
                                                        String responseScoring = responseItem.getString("scoring");
                                                        String responseColor = responseItem.getString("color");

                                                        /** Save response from server */
                                                        ContentValues qResponse = new ContentValues();
                                                        qResponse.put("apiID",responseId);
                                                        qResponse.put("questionId", responseQuestionId);
                                                        qResponse.put("scoring", responseScoring);
                                                        qResponse.put("color", responseColor);

                                                        // Each response row carries its own questionId from
                                                        // the JSON rather than the id of the enclosing
                                                        // question, so the link between the two rows is
                                                        // whatever the server sent.
                                                        db.replace("question_responses", null, qResponse);
                                                    }
                                                }

                                                /** GET CHOICES FOR QUESTION */
                                                if(question.has("choices")){
                                                    /** GET CHOICES ARRAY */
                                                    choices = question.getJSONArray("choices");

                                                    // Choices are written with no running total, so no
                                                    // count view reflects them.
                                                    for(int m = 0; m<choices.length(); m++){
                                                        JSONObject choice = choices.getJSONObject(m);
                                                        String choiceId = choice.getString("id");
                                                        String choiceQuestionId = choice.getString("questionId");
                                                        String choiceVal = choice.getString("choice");

                                                        /** Save choice from server */
                                                        ContentValues qChoices = new ContentValues();
                                                        qChoices.put("apiID",choiceId);
                                                        qChoices.put("questionId", choiceQuestionId);
                                                        qChoices.put("choice", choiceVal);

                                                        // Same replace rule as the other tables: whether an
                                                        // existing row is overwritten depends on the
                                                        // constraints of question_choices.
                                                        db.replace("question_choices", null, qChoices);

                                                    }
                                                }

                                                /** GET DIVISION FOR QUESTION */
                                                if(!question.isNull("division")){
                                                    /** GET DIVISION OBJECT */
                                                    JSONObject division = question.getJSONObject("division");
                                                    // A division holds exactly one object per question,
                                                    // not an array, so at most one question_divisions
                                                    // row is written per question.
                                                    String divisionId = division.getString("id");
                                                    String divisionQuestionId = division.getString("questionId");
                                                    String divisionNumerator = division.getString("numerator");
                                                    String divisionDenominator = division.getString("denominator");

                                                    /** Save division from server */
                                                        ContentValues qDivision = new ContentValues();
                                                        qDivision.put("apiID",divisionId);
                                                        qDivision.put("questionId", divisionQuestionId);
                                                        qDivision.put("numerator", divisionNumerator);
                                                        qDivision.put("denominator", divisionDenominator);

                                                        // numerator and denominator are stored as the
                                                        // strings the server sent; nothing here evaluates
                                                        // them.
                                                        db.replace("question_divisions", null, qDivision);

                                                }


                                            }
                                        }

                                    }
                                }
                            }

                            /** APPEND DOWNLOAD STATS */
                            txtLog.append(categoryCounts + " CATEGORIES, "+ indicatorCounts+" INDICATORS &  "+
                                    questionCounts + " QUESTIONS DOWNLOADED SUCCESSFULLY!\n");
                            // Only a whole tree makes the revision current, so a failed or partial
                            // download is fetched again by the next sync.
                            mDbHelper.questionRevisionUpdate(revId);

                        } catch (JSONException e) {
                            // On a parse failure the error goes to the log instead of the summary
                            // line, and the count views keep whatever totals were reached before
                            // the failure.
                            e.printStackTrace();
                            txtLog.append("Error: " + e.getMessage() + "\n");
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Maps the Volley error type to a short toast. The application context is used
                    // so the toast does not depend on the activity still being shown. Errors that
                    // match none of the listed types show nothing.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // In Volley, NoConnectionError is a subclass of NetworkError, so testing
                        // it here, before the NetworkError branch, keeps the more specific message
                        // for it.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection.",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server responded with a error response.",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ){
            // Every request in this class sends the same two headers: JSON is requested through
            // Accept, and the token from onCreate goes out as a bearer credential.
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer "+userToken);
                return headers;
            }
        };

        // An initial timeout of 5000 ms with zero retries means a single attempt. The backoff
        // multiplier only scales the timeout between retries, so it has no effect here.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Enqueues on the application-wide queue and returns at once. The listener or error
        // listener above runs later, on the main thread.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

        mProgressView.setVisibility(View.GONE);
    }

    /** FACILITIES */
    private void getPreferredFacilities() {
        /** Show download progress */
        mProgressView.setVisibility(View.VISIBLE);

        // Fetches the facility list and writes one facilities row per entry. The JSON keys id,
        // MFLCode, facility, county and subcounty map to the columns apiID, MFLCode, facility,
        // county and subcounty.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URLs.URL_PREFERRED_FACILITIES + "?companyId=" + user.getCompanyId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            JSONArray facilities = obj.getJSONArray("facilities");


                            // The total is taken from the array length before any row is written,
                            // so the view shows the full count even if a later entry fails to
                            // parse.
                            int facilityCounts = 0;
                            facilityCounts += facilities.length();
                            txtLog.append("Downloading facilities..." + facilityCounts+"\n");

                            mFacilitiesCount.setText(facilityCounts + "");

                            for(int i = 0; i < facilities.length(); i++){
                                JSONObject facility = facilities.getJSONObject(i);
                                String apiID = facility.getString("id");
                                String code = facility.getString("MFLCode");
                                String name = facility.getString("facility");
                                String county = facility.getString("county");
                                String sub_county = facility.getString("subcounty");

                                /** SAVE FACILITY FROM SERVER TO LOCAL DB */
                                ContentValues values = new ContentValues();
                                values.put("apiID", apiID);
                                values.put("MFLCode", code);
                                values.put("facility", name);
                                values.put("county", county);
                                values.put("subcounty", sub_county);

                                // One replace per facility; a JSONException on entry n leaves
                                // entries 0 to n-1 stored.
                                db.replace("facilities", null, values);

                            }

                        } catch (JSONException e) {
                            // The log line tells the user that facilities stopped partway through.
                            e.printStackTrace();
                            txtLog.append("Error: " + e.getMessage() + "\n");
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Same error mapping as the other requests; NoConnectionError is again tested
                    // before its parent NetworkError.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection.",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server responded with a error response.",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ){
            // Same Accept and Authorization headers, built fresh on each call from the userToken
            // field.
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer "+userToken);
                return headers;
            }

            // The company id is turned into a string by concatenating it with an empty string; for
            // example, 12 becomes "12". Volley sends params only with POST and PUT, so for this GET
            // the company id goes in the URL above.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("companyId", user.getCompanyId() + "");
                return params;
            }
        };

        // One 5000 ms attempt, as with the other requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Queued independently of the other downloads, so facilities may be written before or
        // after the SIMS rows that refer to them.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

        mProgressView.setVisibility(View.GONE);
    }

    /** EXISTING SIMS */
    private void getExistingSIMS() {
        /** Show download progress */
        mProgressView.setVisibility(View.VISIBLE);

        // Fetches existing SIMS records with their assessors and per-category scores, writing to
        // sims, sims_assessors and sims_categories.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URLs.URL_EXISTING_SIMS + "?companyId=" + user.getCompanyId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            JSONArray sims = obj.getJSONArray("sims");
                            // Reassigned for each SIM that has an assessors key; it never carries
                            // over between SIMs without one.
                            JSONArray assessors;

                            int simCounts = 0,
                                    assessorCounts = 0, categoryCounts = 0;

                            // The shown SIMS count is the length of the top-level array; nested
                            // assessors and categories do not change it.
                            simCounts += sims.length();

                            txtLog.append("Downloading existing SIMS..." + simCounts+"\n");
                            mSIMSCount.setText(simCounts + "");

                            // Every field of a SIM is read with getString, so one missing key
                            // aborts this SIM and all later ones, while earlier rows stay saved;
                            // the catch below shows the error in the log.
                            for(int i = 0; i < sims.length(); i++){
                                JSONObject sim = sims.getJSONObject(i);
                                String apiID = sim.getString("id");
                                String companyId = sim.getString("companyId");
                                String facilityId = sim.getString("facilityId");
                                String periodId = sim.getString("periodId");
                                String type = sim.getString("type");
                                String simsDate = sim.getString("simsDate");
                                String scoreType = sim.getString("scoreType");
                                String target = sim.getString("target");
                                String completed = sim.getString("completed");
                                String status = sim.getString("status");
                                String latitude = sim.getString("latitude");
                                String longitude = sim.getString("longitude");
                                String duration = sim.getString("duration");

                                /** SAVE SIM FROM SERVER TO LOCAL DB */
                                ContentValues values = new ContentValues();
                                values.put("apiID", apiID);
                                values.put("companyId", companyId);
                                values.put("facilityId", facilityId);
                                values.put("periodId", periodId);
                                values.put("type", type);
                                values.put("simsDate", simsDate);
                                values.put("scoreType", scoreType);
                                values.put("target", target);
                                values.put("completed", completed);
                                values.put("status", status);
                                values.put("latitude", latitude);
                                values.put("longitude", longitude);
                                // The ContentValues key is used verbatim as the column name, so it
                                // has to match the sims table's column exactly; if no such column
                                // exists, replace fails for that row.
                                values.put("duratin", duration);

                                // SQLiteDatabase.replace returns -1 on failure instead of
                                // throwing. The result is ignored here, so a failed row does not
                                // stop the loop.
                                db.replace("sims", null, values);

                                /** CHECK IF SIMS HAS ASSESSORS */
                                if(sim.has("assessors")){
                                    /** GET ASSESSORS ARRAY */
                                    assessors = sim.getJSONArray("assessors");

                                    // Each assessor keeps the simId from its own JSON, which is
                                    // not checked against the id of the enclosing SIM.
                                    assessorCounts += assessors.length();
                                    for(int a = 0; a < assessors.length(); a++){
                                        JSONObject assessor = assessors.getJSONObject(a);
                                        String assApiId = assessor.getString("id");
                                        String assSimId = assessor.getString("simId");
                                        String assName = assessor.getString("name");

                                        /** SAVE THE ASSESSOR */
                                        ContentValues vals = new ContentValues();
                                        vals.put("apiID",
                                                assApiId);
                                        vals.put("simId",
                                                assSimId);
                                        vals.put("name", assName);
                                        // One sims_assessors row per assessor entry; an empty
                                        // array writes none.
                                        db.replace("sims_assessors", null, vals);
                                    }
                                }

                                /** CHECK IF SIMS HAS SIMS CATEGORIES */
                                if(sim.has("categories")){
                                    // Declared inside the branch so that each SIM reads its own
                                    // categories array.
                                    JSONArray categories;
                                    JSONObject category;
                                    /** GET CATEGORIES ARRAY */
                                    categories = sim.getJSONArray("categories");
                                    categoryCounts += categories.length();
                                    for(int j = 0; j < categories.length(); j++){
                                        category = categories.getJSONObject(j);
                                        // Only categories that carry a pivot object produce a row;
                                        // a category without one is skipped silently.
                                        if(category.has("pivot")){

                                            /**GET CATEGORY PIVOT */
                                            JSONObject pivot = category.getJSONObject("pivot");
                                            String categoryApiId = category.getString("id");
                                            // Dumps each pivot under the shared tag, which helps
                                            // match stored score rows to the server payload.
                                            Log.i(TAG, "PIVOT: "+pivot.toString());

                                            // The pivot has its own id, distinct from the category
                                            // id read above. That pivot id is what goes into
                                            // apiID.
                                            String simCatApiId = pivot.getString("id");
                                            String simCatSimId = pivot.getString("simId");
                                            String simCatCatId = pivot.getString("categoryId");
                                            String simCatScoreG = pivot.getString("scoreG");
                                            String simCatScoreY = pivot.getString("scoreY");
                                            String simCatScoreR = pivot.getString("scoreR");
                                            String simCatScoreNA = pivot.getString("scoreNA");

                                            /** SAVE PIVOT */
                                            ContentValues scores = new ContentValues();
                                            // scoreG, scoreY, scoreR and scoreNA are copied as
                                            // strings into columns of the same names; nothing here
                                            // totals or checks them.
                                            scores.put("apiID", simCatApiId);
                                            scores.put("simId", simCatSimId);
                                            scores.put("categoryId", simCatCatId);
                                            scores.put("scoreG", simCatScoreG);
                                            scores.put("scoreY", simCatScoreY);
                                            scores.put("scoreR", simCatScoreR);
                                            scores.put("scoreNA", simCatScoreNA);

                                            // Same replace rule as the other tables.
                                            db.replace("sims_categories", null, scores);
                                        }
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure is shown in the log; SIMS rows already written stay
                            // in the database.
                            e.printStackTrace();
                            txtLog.append("Error: " + e.getMessage() + "\n");
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Same toast mapping as the other requests; a plain VolleyError matching none
                    // of these types shows nothing.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection.",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server responded with a error response.",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ){
            // Token and Accept headers, identical to the other requests.
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer "+userToken);
                return headers;
            }

            // Reads the company id from the user loaded in onCreate, converted to its string form;
            // as with facilities, this GET sends it in the URL above.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("companyId", user.getCompanyId() + "");
                return params;
            }
        };

        // Single 5000 ms attempt with no retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Queued alongside the other requests; its rows may land before or after facility and
        // period rows.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

        mProgressView.setVisibility(View.GONE);
    }

    /** CHECK REVISIONS */
    private void checkRevisions() {
        /** Show download progress */
        mProgressView.setVisibility(View.VISIBLE);

        // Asks the server for its current revision id and compares it with the local database
        // through DbHelper. Only this handler decides whether getSIMSCategories runs.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URLs.URL_CHECK_QUESTION_REVISIONS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            // revisionId must be present and readable as an int. Otherwise a
                            // JSONException ends the handler, with no log line and no category
                            // download.
                            Integer revId = obj.getInt("revisionId");

                            // When checkRevision returns false, the tree is downloaded and the id
                            // goes with it to questionRevisionUpdate. When it returns true, the
                            // stored counts are displayed instead.
                            boolean checkRevision = mDbHelper.checkRevision(revId);
                            if(!checkRevision){
                                txtLog.append("Downloading categories, indicators & questions...\n");
                                // Queues the category request; its rows and counts arrive later,
                                // from that request's own response, which records the same revId
                                // that was compared above once the whole tree is stored.
                                getSIMSCategories(revId);
                            } else {
                                txtLog.append("ALL QUESTIONS ARE UP TO DATE!\n");
                                /** GET EXISTING DETAILS */
                                ArrayList syncDetails = mDbHelper.getExistingSyncDetails();
                                // Each entry is shown through toString, so any element type works
                                // as long as its string form is the count to display.
                                mCategoriesCount.setText(syncDetails.get(0).toString());
                                mIndicatorsCount.setText(syncDetails.get(1).toString());
                                mQuestionsCount.setText(syncDetails.get(2).toString());
                                mResponsesCount.setText(syncDetails.get(3).toString());
                            }

                        } catch (JSONException e) {
                            // Shows the error in the log. Neither the download nor the
                            // stored-counts path runs after a parse failure.
                            e.printStackTrace();
                            txtLog.append("Error: " + e.getMessage() + "\n");
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Same error-to-toast mapping as the other requests; if this request fails,
                    // the category tree is neither downloaded nor counted.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection.",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server responded with a error response.",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ){
            // Bearer token and Accept headers, as in the other requests.
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer "+userToken);
                return headers;
            }
        };

        // One 5000 ms attempt; a timeout here means categories are not fetched in this run.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Queued first in the Continue handler, but its response can still arrive after the
        // others.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

        mProgressView.setVisibility(View.GONE);
    }

    /** PERIODS */
    private void getSIMSPeriods() {
        /** Show download progress */
        mProgressView.setVisibility(View.VISIBLE);

        // Fetches the period list and stores id, name, start and end in sims_periods.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URLs.URL_SIMS_PERIODS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            JSONArray periods = obj.getJSONArray("periods");

                            // Set to the array length before any rows are written, so the view
                            // shows the server's total even if a later entry fails.
                            int periodCounts = 0;
                            periodCounts += periods.length();
                            txtLog.append("Downloading sims periods..." + periodCounts+"\n");
                            mPeriodsCount.setText(periodCounts + "");

                            for(int i = 0; i < periods.length(); i++){
                                JSONObject period = periods.getJSONObject(i);
                                String apiID = period.getString("id");
                                String name = period.getString("name");
                                String start = period.getString("start");
                                String end = period.getString("end");

                                /** SAVE PERIOD FROM SERVER TO LOCAL DB */
                                ContentValues values = new ContentValues();
                                values.put("apiID", apiID);
                                values.put("name", name);
                                values.put("start", start);
                                values.put("end", end);

                                // start and end are stored as the server's strings, with no date
                                // parsing.
                                db.replace("sims_periods", null, values);

                            }

                        } catch (JSONException e) {
                            // A parse failure is shown in the log; periods already written remain.
                            e.printStackTrace();
                            txtLog.append("Error: " + e.getMessage() + "\n");
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Same mapping as the other requests; unknown error types are silent.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection.",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server responded with a error response.",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ){
            // Same two headers, built from the userToken field on each call.
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer "+userToken);
                return headers;
            }
        };

        // One 5000 ms attempt, with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Queued independently of the SIMS request that refers to periods by periodId.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

        mProgressView.setVisibility(View.GONE);
    }

    /** GET USER ANSWERS FROM SERVER */
    private void getSIMSAnswersFromServer() {
        // Pulls previously uploaded answers and hands each one to DbHelper.saveAnswersFromServer.
        // Unlike the other requests, it never touches the progress view.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URLs.URL_SIMS_GET_ANSWERS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            // Assigned just below; the initial null is never read.
                            JSONObject obj = null;
                            // Logs the raw body under the literal tag Response rather than TAG.
                            Log.i("Response", response);

                            obj = new JSONObject(response);
                            JSONArray answers = obj.getJSONArray("answers");
                            // The count taken here is what the server sent; the saved count below
                            // can be smaller.
                            int answersCount = answers.length();
                            txtLog.append("Retrieving " + answersCount + " answers from the server...\n");
                            // Incremented only when saveAnswersFromServer returns true. For
                            // example, 10 answers with 8 successful saves logs "8 answers from
                            // server saved successfully."
                            int numberOfSavedDataFromServer = 0;

                            for(int j = 0; j < answers.length(); j++){
                                JSONObject ans = answers.getJSONObject(j);
                                String ansId = ans.getString("id");
                                String simId = ans.getString("simId");
                                String questionId = ans.getString("questionId");
                                String scoringId = ans.getString("scoringId");
                                String answerJson = ans.getString("answerJson");

                                // All five fields go to the helper as strings, answerJson
                                // included. That value is passed through as text and not parsed
                                // here.
                                boolean result = mDbHelper.saveAnswersFromServer(ansId,simId, questionId, scoringId, answerJson);
                                if(result){
                                    numberOfSavedDataFromServer++;
                                }
                            }

                            /**APPEND SUCCESS */
                            txtLog.append(numberOfSavedDataFromServer +
                                    " answers from server saved successfully.\n");

                        }catch (Exception e){
                            // This catch takes any Exception, including runtime errors thrown by
                            // saveAnswersFromServer, and writes the message into the on-screen
                            // log. If getMessage returns null, the log line reads "Error: null".
                            txtLog.append("Error: "+e.getMessage()+"\n");
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Same toast mapping as the other requests; failures here are not written to
                    // txtLog.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection.",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server responded with a error response.",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ){
            // Same Accept and bearer headers as the other requests.
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer "+userToken);
                return headers;
            }
        };

        // One 5000 ms attempt, with no retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // No progress view is toggled around this request.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Handles the Up arrow enabled in onCreate; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the id the action bar gives the Up arrow.
        if(id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            onBackPressed();
            // Returning true marks the event as handled, so the superclass never sees it.
            return true;
        }

        // Items other than home are left to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
