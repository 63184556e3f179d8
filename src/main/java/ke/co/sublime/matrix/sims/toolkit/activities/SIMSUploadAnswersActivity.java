/*
 * Runs the screen that pushes locally stored survey data to the SIMS web API and then pulls
 * answers others sent back into SQLite. A confirmation dialog on the floating button starts an
 * AsyncTask. Its background step reads rows through DbHelper and queues one Volley POST per site
 * location, unsent answer and time-tracker entry, then one GET for the server's answers. Every
 * request carries the stored user token as a Bearer header. Each response is written to the
 * on-screen log, and DbHelper is updated on success.
 */
package ke.co.sublime.matrix.sims.toolkit.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SIMSUploadAnswersActivity extends AppCompatActivity {

    private static final String TAG = "SIMSToolkit";
    /**
     * Read once in onCreate from SharedPrefManager; each getHeaders override reads it, so every
     * request uses the token of the user logged in when the screen opened.
     */
    private String userToken;
    /**
     * This screen's own count: getAnswers() raises it once per answer request queued, and
     * onPostExecute() shows it and then resets it to 0.
     */
    private Integer counter=0;
    private ProgressBar pb;

    /**
     * Shared by the background task's reads and by the Volley response callbacks that write
     * replies back to the database.
     */
    DbHelper mDbHelper = new DbHelper(this);
    SQLiteDatabase db;
    private TextView txtUploadStatus;
    /**
     * Running text log of the upload: responses, per-answer update results and errors are appended
     * here as callbacks arrive.
     */
    private TextView uploadLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply toolbar, progressBar, txtUploadStatus, uploadLog and fab, since
        // the lookups below depend on those ids.
        setContentView(R.layout.activity_simsupload_answers);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //get user token from sharedPreferences
        userToken = SharedPrefManager.getInstance(this).getUser().getToken();

        pb = findViewById(R.id.progressBar);
        txtUploadStatus = findViewById(R.id.txtUploadStatus);
        uploadLog = findViewById(R.id.uploadLog);

        // Declared final so the nested dialog listener can hide and show it.
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SIMSUploadAnswersActivity.this);
                alertDialogBuilder.setTitle("Upload to Server?");
                // Not cancelable, so the dialog closes only through Continue or Cancel.
                alertDialogBuilder
                        .setMessage("Click continue to upload answers to the server.")
                        .setCancelable(false)
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                fab.hide();
                                Snackbar.make(v, "Uploading to SIMS server started", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                uploadLog.append("UPLOAD STARTED!\n");
                                // execute() returns at once while doInBackground runs on a worker
                                // thread, so the snackbars and fab.show() below run right away
                                // rather than after the requests finish.
                                new uploadSIMSviaAPI().execute();
                                Snackbar.make(v, "Upload completed successfully! Retrieving answers...", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                                Snackbar.make(v, "Existing SIMS (sent by others) answers retrieved.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                fab.show();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'NO' Button
                            }
                        });

                //Showing the alert dialog
                alertDialogBuilder.show();
            }
        });

        // The up arrow sends android.R.id.home, which onOptionsItemSelected turns into a back
        // press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Queues one GIS upload per distinct site id returned by getUniqueSIMS; with an empty list
     * nothing is sent.
     */
    private void getSIMs(){

        mDbHelper.getReadableDatabase();
        ArrayList<String> sims = mDbHelper.getUniqueSIMS();

        for (int i = 0; i < sims.size(); i++) {
            String strSIMsID = sims.get(i);

            //get gis information
            ArrayList<String> gpsLatLongList = mDbHelper.checkIfSIMSLocationIsSet(strSIMsID);

            // Relies on the helper's list holding latitude at index 0 and longitude at index 1,
            // passed on as strings without conversion.
            String strLatitude = gpsLatLongList.get(0);
            String strLongitude = gpsLatLongList.get(1);

            uploadSIMSGIS(strSIMsID, strLatitude, strLongitude);
        }

    }

    /**
     * Sends each stored time-tracker row; every map must carry the keys _ID, simsID, startAt and
     * endAt.
     */
    private void getSIMSTimeTracker(){
        ArrayList<HashMap<String, String>> simsTimeTracker = mDbHelper.checkIfSIMSTimeTracker();

        for (int i = 0; i < simsTimeTracker.size(); i++) {

            String strId = simsTimeTracker.get(i).get("_ID");
            String simsId = simsTimeTracker.get(i).get("simsID");
            // Long.valueOf needs a numeric string here: a null or non-numeric startAt or endAt
            // throws NumberFormatException, and nothing in this method catches it.
            Long start_at = Long.valueOf(simsTimeTracker.get(i).get("startAt"));
            Long end_at = Long.valueOf(simsTimeTracker.get(i).get("endAt"));

            uploadSIMSTimeTracker(strId, simsId, start_at, end_at);
        }

    }

    /**
     * Walks every row of sims_answers whose sent column is 0, in _id order, and queues one upload
     * per row. The count kept in counter is of requests queued, not of requests the server
     * accepted.
     */
    private void getAnswers(){
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                "_id",
                "apiID",
                "simsId",
                "indicatorId",
                "questionId",
                "scoringId",
                "answerJson",
                "sent"
        };

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                "_id ASC";

        // Only rows still flagged 0 are picked, so a row the server confirmed and that
        // updateAnswer changed is not sent again on a later run.
        String selection = "sent = ?";
        String[] selectionArgs = {"0"};

        Cursor cursorAnswers = db.query(
                "sims_answers",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                sortOrder               // The sort order
        );

        //JSON object of answers
        JSONObject arrAnswers = new JSONObject();

        while(cursorAnswers.moveToNext()) {
            Integer simsId = cursorAnswers.getInt(cursorAnswers.getColumnIndexOrThrow("simsId"));
            Integer indicatorId = cursorAnswers.getInt(cursorAnswers.getColumnIndexOrThrow("indicatorId"));
            Integer questionId = cursorAnswers.getInt(cursorAnswers.getColumnIndexOrThrow("questionId"));
            String scoringId = cursorAnswers.getString(cursorAnswers.getColumnIndexOrThrow("scoringId"));
            String answerJSON = cursorAnswers.getString(cursorAnswers.getColumnIndexOrThrow("answerJson"));

            // The ids are turned into strings by concatenating with an empty string, as the
            // helper's parameters expect.
            ArrayList<HashMap<String, String>> correctiveActionAndResponsiblePerson = mDbHelper.getIndicatorScoreCorrectiveAction(indicatorId+"", simsId+"");

            String correctiveAction = "";
            String responsiblePerson = "";
            // Every pass reads element 0, so the result is the first returned row's values, and
            // both strings stay empty when the helper returns no rows.
            for (int i = 0; i < correctiveActionAndResponsiblePerson.size(); i++) {
                correctiveAction = correctiveActionAndResponsiblePerson.get(0).get("correctiveAction");
                responsiblePerson = correctiveActionAndResponsiblePerson.get(0).get("responsiblePerson");
            }

            try {
                // Fills a local JSON map from question id to scoring id; the map is not read again
                // within this method.
                arrAnswers.put("" + questionId, scoringId);

                String sdScoringId = scoringId;
                //if we have 5 scores, we express them as 0-4 scores so convert all 5 to 4
                if("5".equals(sdScoringId)){
                    sdScoringId="4";
                }

                // The answers parameter is hand-built as a one-element JSON array, e.g. question
                // 12 with stored score 5 becomes [{"12":"4"}] after the mapping above.
                uploadAnswers(simsId, indicatorId, "[{\"" + questionId + "\":\"" + sdScoringId + "\"}]", correctiveAction, answerJSON, responsiblePerson);
                // Reached only when the put and the queueing did not throw, so a failed row is
                // logged and not counted.
                counter++;
            } catch (Exception e) {
                Log.e("Upload Error", e.getMessage());
            }
        }

        // The cursor is closed only after the loop; the requests have by then been queued with
        // copies of each row's values.
        cursorAnswers.close();
    }

    /**
     * Builds and queues a form-encoded POST for one answer row. No retry policy is set here, so
     * Volley's default applies, unlike the other three requests that use 5000 ms and no retries.
     */
    private void uploadAnswers(final Integer simsId, final Integer indicatorId, final String answers, final String action, final String answerJSON, final String responsiblePerson) {
        final String actionURL = URLs.URL_SIMS_UPLOAD_ANSWERS;

        StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.POST, actionURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i("Response", response);

                            // The reply must hold status, message, apiId, questionId and simsId; a
                            // missing key throws JSONException and only the error line is logged,
                            // with no update.
                            JSONObject jObjResponse = new JSONObject(response);
                            String strResponseStatus = jObjResponse.getString("status");
                            String strResponseMessage = jObjResponse.getString("message");
                            String strResponseApiId = jObjResponse.getString("apiId");
                            String strResponseQuestionId = jObjResponse.getString("questionId");
                            String strResponseSimsId = jObjResponse.getString("simsId");
                            uploadLog.append("Status: " + strResponseStatus + " Message: " + strResponseMessage + "\n");

                            //update answer in sqlite
                            Integer updatedAnswer = mDbHelper.updateAnswer(strResponseApiId, strResponseQuestionId, strResponseSimsId);

                            // A count above zero is treated as the row having been updated; zero
                            // means no local row matched the echoed ids.
                            if(updatedAnswer>0){
                                uploadLog.append("Answer updated & marked as sent.\n");
                            }else{
                                uploadLog.append("Answer update failed.\n");
                            }

                        } catch (Exception e) {
                            uploadLog.append("Error: " + e.getMessage() + "\n");
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // handling errors
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection.", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_SHORT).show();

                            //redirect to login intent
                            Intent i = new Intent(SIMSUploadAnswersActivity.this, LoginActivity.class);
                            // An authentication failure on an answer upload opens the login
                            // screen; each other failing request queued in the same run may open
                            // it again.
                            startActivity(i);

                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response.", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed.", Toast.LENGTH_SHORT).show();

                        }
                    }
                }) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                HashMap headers = new HashMap();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + userToken);

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // This endpoint gets the site id under the key simId, whereas the GIS and
                // time-tracker requests send simsId.
                params.put("simId", String.valueOf(simsId));
                params.put("indicatorId", String.valueOf(indicatorId));
                params.put("answers", answers);
                params.put("action", action);
                // The stored answerJson is wrapped in brackets, so an object such as {"a":1} goes
                // out as [{"a":1}].
                params.put("answerResponses", "[" + answerJSON + "]");
                params.put("responsiblePerson", responsiblePerson);

                return params;
            }
        };

        // Adding to the shared queue is asynchronous; this method returns before any response is
        // handled.
        VolleySingleton.getInstance(this).addToRequestQueue(strRequest);

        try {
            // getBody calls getParams and form-encodes the result, so this logs the exact body
            // sent, including the answers.
            Log.i(TAG, "Volley Request Body: "+new String(strRequest.getBody() ));
        } catch (AuthFailureError authFailureError) {
        }
    }

    /**
     * Posts one site's latitude and longitude; a reply only produces a log line, with no local
     * database change.
     */
    private void uploadSIMSGIS(final String simsId, final String latitude, final String longitude) {
        final String actionURL = URLs.URL_SIMS_GIS;

        StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.POST, actionURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i("Response", response);

                            JSONObject jObjResponse = new JSONObject(response);
                            String strResponseStatus = jObjResponse.getString("status");
                            String strResponseMessage = jObjResponse.getString("message");

                            uploadLog.append("Status: " + strResponseStatus + " Message: " + strResponseMessage + "\n");

                        } catch (Exception e) {
                            uploadLog.append("Error: " + e.getMessage() + "\n");
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // handling errors
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection.", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_SHORT).show();

                            //redirect to login intent
                            Intent i = new Intent(SIMSUploadAnswersActivity.this, LoginActivity.class);
                            startActivity(i);

                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response.", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed.", Toast.LENGTH_SHORT).show();

                        }
                    }
                }) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                HashMap headers = new HashMap();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + userToken);

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("simsId", simsId);
                params.put("latitude", latitude);
                params.put("longitude", longitude);

                return params;
            }
        };
        //set retry policy
        strRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //add request to volley instance
        VolleySingleton.getInstance(this).addToRequestQueue(strRequest);

        try {
            Log.i(TAG, "Volley Request Body (GIS): "+new String(strRequest.getBody() ));
        } catch (AuthFailureError authFailureError) {
        }
    }

    /**
     * Fetches all answers the server holds and stores each through saveAnswersFromServer; the GET
     * carries only the headers, no parameters.
     */
    private void getSIMSAnswersFromServer(){
        final String actionURL = URLs.URL_SIMS_GET_ANSWERS;

        StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.GET, actionURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i("Response", response);

                            //Parse JSON response
                            JSONObject jObjResponse = new JSONObject(response);
                            // The reply must hold an answers array; each element needs id, simId,
                            // questionId, scoringId and answerJson.
                            JSONArray jObjAnswers = jObjResponse.getJSONArray("answers");
                            int answersCount = jObjAnswers.length();
                            int saved = 0;

                            uploadLog.append("Retrieving " + answersCount + " answers from the server...\n");

                            for(int i=0; i<jObjAnswers.length(); i++){
                                JSONObject jObject = jObjAnswers.getJSONObject(i);

                                String id = jObject.getString("id");
                                String simId = jObject.getString("simId");
                                String questionId = jObject.getString("questionId");
                                String scoringId = jObject.getString("scoringId");
                                String answerJson = jObject.getString("answerJson");

                                //save answer to sqlite
                                boolean answerSaved = mDbHelper.saveAnswersFromServer(id, simId, questionId, scoringId, answerJson);
                                // Counts only rows the helper reports saved: with 3 answers
                                // returned and 2 saved, the log reads Retrieving 3 and then 2
                                // answers saved.
                                if(answerSaved){
                                    saved++;
                                }
                            }

                            uploadLog.append("" + saved + " answers from server saved successfully.\n");

                        } catch (Exception e) {
                            // A missing field aborts the rest of the loop; answers saved before
                            // that point stay in the database.
                            uploadLog.append("Error: " + e.getMessage() + "\n");
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // handling errors
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection.", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response.", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed.", Toast.LENGTH_SHORT).show();

                        }
                    }
                }) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                HashMap headers = new HashMap();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + userToken);

                return headers;
            }
        };
        //set retry policy
        strRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //add request to volley instance
        VolleySingleton.getInstance(this).addToRequestQueue(strRequest);
    }

    /**
     * Posts one time-tracker row with its start and end times as decimal strings.
     */
    private void uploadSIMSTimeTracker(final String strId, final String simsId, final Long start_at, final Long end_at) {
        final String actionURL = URLs.URL_SIMS_TIME_TRACKER;

        StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.POST, actionURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i("Response", response);

                            JSONObject jObjResponse = new JSONObject(response);
                            String strResponseStatus = jObjResponse.getString("status");
                            String strResponseMessage = jObjResponse.getString("message");
                            // The reply echoes the server id, the site id and the local row id
                            // under timeTrackerId, which the helper uses to find and update the
                            // local row.
                            String strResponseAPIId = jObjResponse.getString("apiId");
                            String strResponseSIMSId = jObjResponse.getString("simsId");
                            String strResponseLocalId = jObjResponse.getString("timeTrackerId");

                            //update SIMS api id
                            mDbHelper.updateSIMSTimeTracker(strResponseAPIId, strResponseLocalId, strResponseSIMSId);

                            uploadLog.append("Status: " + strResponseStatus + " Message: " + strResponseMessage + "\n");

                        } catch (Exception e) {
                            uploadLog.append("Error: " + e.getMessage() + "\n");
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // handling errors
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection.", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response.", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_SHORT).show();

                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed.", Toast.LENGTH_SHORT).show();

                        }
                    }
                }) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                HashMap headers = new HashMap();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + userToken);

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("simsId", simsId);
                params.put("id", strId);
                // String.valueOf turns the Long into plain digits, e.g. 1500000000000 is sent
                // unchanged as text.
                params.put("start_at", String.valueOf(start_at));
                params.put("end_at", String.valueOf(end_at));

                return params;
            }
        };
        //set retry policy
        strRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //add request to volley instance
        VolleySingleton.getInstance(this).addToRequestQueue(strRequest);

        try {
            // getBody form-encodes the parameters from getParams, so the log shows the id, site id
            // and both times as they are sent.
            Log.i(TAG, "Volley Request Body (GIS): "+new String(strRequest.getBody() ));
        } catch (AuthFailureError authFailureError) {
        }
    }

    /**
     * Inner task so it can reach the activity's views, helper and counter; it must be started from
     * the main thread, which the dialog listener does.
     */
    private class uploadSIMSviaAPI extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before the background step, so the progress bar
            // is visible while the rows are read.
            Toast.makeText(SIMSUploadAnswersActivity.this, "Preparing data for upload...", Toast.LENGTH_SHORT).show();
            txtUploadStatus.setText("Preparing data for upload...\n");
            pb.setVisibility(View.VISIBLE);
            // setText replaces earlier log contents, so each run starts from a fresh log.
            uploadLog.setText("Preparing data for upload...\n");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            //get sims
            getSIMs();

            //get answers
            getAnswers();

            //get sims time tracker
            getSIMSTimeTracker();

            //get existing answers from server
            getSIMSAnswersFromServer();

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Toast.makeText(SIMSUploadAnswersActivity.this, String.valueOf(counter)+" indicator records found.", Toast.LENGTH_LONG).show();
            pb.setVisibility(View.GONE);
            txtUploadStatus.setText(String.valueOf(counter)+" indicator records found.");

            // Reset so a second run from the same screen starts counting from zero.
            counter=0;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
