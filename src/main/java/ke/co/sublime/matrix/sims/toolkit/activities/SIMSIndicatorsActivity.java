package ke.co.sublime.matrix.sims.toolkit.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ke.co.sublime.matrix.sims.toolkit.R;
import ke.co.sublime.matrix.sims.toolkit.adapters.SIMSIndicatorAdapter;
import ke.co.sublime.matrix.sims.toolkit.lib.DbHelper;
import ke.co.sublime.matrix.sims.toolkit.lib.RecyclerTouchListener;
import ke.co.sublime.matrix.sims.toolkit.models.SIMSIndicators;

/**
 * Shows one SIMS category's indicators for an assessment. Facility, assessment and category
 * details come in as intent extras, and indicator rows come from the local database. Tapping a row
 * opens SIMSQuestionsActivity with all of this context passed along.
 */
public class SIMSIndicatorsActivity extends AppCompatActivity {
    private TextView simsStatus, simsPeriod, simsDate, simsScoreType, simsAssessors, simsCategories, simsCompleteness;
    private TextView facilityName, facilityMFL, locationDetails, categoryCode, categoryTitle, noOfIndicators;
    public List<SIMSIndicators> simsIndicatorsList = new ArrayList<>();
    private SIMSIndicatorAdapter mAdapter;
    int indicatorPosition;
    DbHelper mDbHelper = new DbHelper(this);
    private RecyclerView recyclerView;
    SIMSIndicators simsIndicator;
    private String simsId;
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simsindicators);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // assign to java vars
        facilityName = findViewById(R.id.txtFacility);
        facilityMFL = findViewById(R.id.mflCode);
        locationDetails = findViewById(R.id.locationDetails);
        categoryCode = findViewById(R.id.categoryCode);
        categoryTitle = findViewById(R.id.categoryTitle);
        noOfIndicators = findViewById(R.id.noOfIndicators);

        // set facility info view items
        facilityName.setText(getIntent().getStringExtra("facilityName"));
        facilityMFL.setText(getIntent().getStringExtra("facilityMFL"));
        locationDetails.setText(getIntent().getStringExtra("locationDetails"));

        simsId = getIntent().getStringExtra("simsId");

        // set SIMS info view items
        simsPeriod = findViewById(R.id.simsPeriod);
        simsDate = findViewById(R.id.simsDate);
        simsScoreType = findViewById(R.id.simsScoreType);
        simsAssessors = findViewById(R.id.simsAssessors);
        simsCategories = findViewById(R.id.simsCategories);
        simsCompleteness = findViewById(R.id.simsCompleteness);
        simsStatus = findViewById(R.id.simsStatus);

        simsPeriod.setText(getIntent().getStringExtra("period"));
        simsDate.setText(getIntent().getStringExtra("simsDate"));
        simsScoreType.setText(getIntent().getStringExtra("scoreType"));
        simsAssessors.setText(getIntent().getStringExtra("assessors"));
        // This gives text such as "3 of 10" from the completed and target extras.
        simsCompleteness.setText(getIntent().getStringExtra("completed") + " of " + getIntent().getStringExtra("target"));

        // get and set category info view items
        categoryCode.setText(getIntent().getStringExtra("categoryCode"));
        categoryTitle.setText(getIntent().getStringExtra("categoryTitle"));
        categoryId = getIntent().getStringExtra("categoryId");
        // Appending "" turns a missing extra into the text "null" instead of passing null to
        // setText.
        noOfIndicators.setText(getIntent().getStringExtra("noOfIndicators") + "");

        recyclerView = findViewById(R.id.recycler_view);
        // Fixed size is allowed because the list content changes do not resize the RecyclerView
        // itself.
        recyclerView.setHasFixedSize(true);

        mAdapter = new SIMSIndicatorAdapter(simsIndicatorsList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));


        // Row click listener, calls SIMSQuestionsActivity and passes Data
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Intent intent = new Intent(SIMSIndicatorsActivity.this, SIMSQuestionsActivity.class);
                // facility data
                intent.putExtra("facilityId", getIntent().getStringExtra("facilityId"));
                // getText() returns a CharSequence, so these extras are stored as CharSequence,
                // not String. The receiver must read them with getCharSequenceExtra for the type
                // to match.
                intent.putExtra("facilityName", facilityName.getText());
                intent.putExtra("facilityMFL", facilityMFL.getText());
                intent.putExtra("locationDetails", locationDetails.getText());

                // SIMS data
                intent.putExtra("simsId", simsId);
                intent.putExtra("period", simsPeriod.getText());
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("scoreType", simsScoreType.getText());
                intent.putExtra("assessors", simsAssessors.getText());
                intent.putExtra("simsDate", simsDate.getText());
                // Target and completed are forwarded as Strings, as the comments note. A missing
                // value arrives as "null", not as null.
                intent.putExtra("target", getIntent().getStringExtra("target") + "");    //passes as String
                intent.putExtra("completed", getIntent().getStringExtra("completed") + "");    //passes as String

                //category data
                intent.putExtra("categoryId", categoryId + "");
                intent.putExtra("categoryCode", categoryCode.getText());
                intent.putExtra("categoryTitle", categoryTitle.getText());
                intent.putExtra("noOfIndicators", getIntent().getStringExtra("noOfIndicators") + "");

                // indicator data
                simsIndicator = simsIndicatorsList.get(position);
                // The position is kept so that updateSingleItem can later refresh the row that was
                // opened.
                indicatorPosition = position;
                intent.putExtra("indicatorId", simsIndicator.getIndicatorId() + "");
                intent.putExtra("indicatorCode", simsIndicator.getCode());
                intent.putExtra("indicatorTitle", simsIndicator.getTitle());
                intent.putExtra("noOfQuestions", simsIndicator.getNoOfQuestions() + "");
                intent.putExtra("indicatorStandard", simsIndicator.getStandard() + "");
                intent.putExtra("indicatorInstructions", simsIndicator.getInstructions() + "");
                intent.putExtra("correctiveAction", simsIndicator.getCorrectiveAction() + "");
                intent.putExtra("responsiblePerson", simsIndicator.getResponsiblePerson() + "");
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The button is hidden right after setup, so its placeholder Snackbar action cannot be
        // reached while it stays hidden.
        fab.hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Relies on indicatorPosition and simsIndicator being set by the last row click. It sends
     * simsIndicator as the payload so the adapter can do a partial rebind of that single row.
     */
    private void  updateSingleItem(){
        mAdapter.notifyItemChanged(indicatorPosition, simsIndicator);
    }

    // retrieve the category's SIMS indicators from local database
    private class dbGetSIMSCategoryIndicators extends AsyncTask<Void, Void, List<SIMSIndicators>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<SIMSIndicators> doInBackground(Void... arg0) {
            // A fresh list, so the adapter can diff it against the rows it shows.
            List<SIMSIndicators> loadedIndicators = new ArrayList<>();
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            String[] categoryColumns = {
                    "_id",
                    "apiID",
                    "categoryId",
                    "code",
                    "title",
                    "instructions",
                    "standard"
            };

            // Filter results WHERE "categoryId" = this category
            String selection = "categoryId = ?";
            // The category id from the launching intent is bound as a query argument rather than
            // concatenated into the SQL.
            String[] selectionArgs = { categoryId };

            // How you want the results sorted in the resulting Cursor
            String sortOrder =
                    "apiID ASC";

            Cursor c = db.query(
                    "indicators",               // The table to query
                    categoryColumns,            // The array of columns to return (pass null to get all)
                    selection,                  // The columns for the WHERE clause
                    selectionArgs,              // The values for the WHERE clause
                    null,                       // don't group the rows
                    null,                       // don't filter by row groups
                    sortOrder                   // The sort order
            );

            // If the category has no indicators, the loop never runs and the list stays empty.
            while (c.moveToNext()) {

                // getting cursor columns value
                Integer simsIndicatorId = c.getInt(c.getColumnIndexOrThrow("apiID"));
                Integer simsCategoryId = c.getInt(c.getColumnIndexOrThrow("categoryId"));
                String simsIndicatorCode = c.getString(c.getColumnIndexOrThrow("code"));
                String simsIndicatorTitle = c.getString(c.getColumnIndexOrThrow("title"));
                String simsIndicatorInstructions = c.getString(c.getColumnIndexOrThrow("instructions"));
                String simsIndicatorStandard = c.getString(c.getColumnIndexOrThrow("standard"));

                // fetching additional data from elsewhere
                Integer NoOfQuestionsPerIndicator = mDbHelper.getNoOfQuestionsPerIndicator(simsIndicatorId);
                // The score is scoped to this SIMS assessment as well as the indicator, so the
                // same indicator can show different scores in different assessments.
                Integer indicatorScore = mDbHelper.checkIfIndicatorHasScore(simsIndicatorId + "", simsId);
                ArrayList<HashMap<String, String>> CorrectiveAction = mDbHelper.getIndicatorScoreCorrectiveAction(simsIndicatorId + "", simsId + "");

                // initializes with an empty value, populated in the loop
                String indicatorCorrectiveAction = "";
                String indicatorResponsiblePerson = "";

                // Every pass reads row 0, so the result is the first corrective-action row,
                // whatever the list size. With no rows, both values stay as empty strings.
                for (int i = 0; i < CorrectiveAction.size(); i++) {
                    indicatorCorrectiveAction = CorrectiveAction.get(0).get("correctiveAction");
                    indicatorResponsiblePerson = CorrectiveAction.get(0).get("responsiblePerson");
                }

                // create a new indicator object and set its details from the cursor value
                SIMSIndicators indicator = new SIMSIndicators(simsCategoryId, simsIndicatorId, simsIndicatorCode, simsIndicatorTitle,
                        simsIndicatorInstructions, simsIndicatorStandard, NoOfQuestionsPerIndicator, indicatorScore, indicatorCorrectiveAction, indicatorResponsiblePerson);

                // add the new indicator object to the list of indicators
                loadedIndicators.add(indicator);
            }
            c.close();

            return loadedIndicators;
        }

        @Override
        protected void onPostExecute(List<SIMSIndicators> result) {
            super.onPostExecute(result);
            // This runs on the UI thread after doInBackground has loaded the rows, so they appear,
            // or change their score colour, only at this point.
            mAdapter.updateIndicatorsListItems(result);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves like Back, returning to the existing previous activity instead of
                // creating a new one.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        // gets and displays the indicators under this category from local database, on opening
        // and again when coming back from a scored indicator
        new dbGetSIMSCategoryIndicators().execute();
    }

    @Override
    protected void onDestroy() {
        // The helper is closed once a running indicator load is done with it, which releases the
        // database this activity opened.
        mDbHelper.closeAfterLoads();
        super.onDestroy();
    }
}
