/*
 * Lists the facilities stored in the local "facilities" table and hands a tapped one to
 * FacilitySIMSActivity. Each onResume starts a dbGetFacilities task. The task reads the rows off
 * the main thread, builds Facility objects with their SIMS counts, and in onPostExecute refills
 * facilityList, the list the adapter was given in onCreate. Both the search box and each reload go
 * through the adapter's filter, so the shown rows come from facilityList and the current search
 * text together. mDbHelper is shared by the task and released in onDestroy.
 */
package ke.co.sublime.matrix.sims.toolkit.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import ke.co.sublime.matrix.sims.toolkit.R;
import ke.co.sublime.matrix.sims.toolkit.adapters.FacilitiesAdapter;
import ke.co.sublime.matrix.sims.toolkit.lib.DbHelper;
import ke.co.sublime.matrix.sims.toolkit.lib.SharedPrefManager;
import ke.co.sublime.matrix.sims.toolkit.models.Facility;

/**
 * The home screen after login: the downloaded facilities, narrowed by the search box. Its menu
 * opens the download and upload screens and logs out.
 */
public class FacilitiesActivity extends AppCompatActivity implements FacilitiesAdapter.FacilityAdapterListener {
    /**
     * The adapter is handed this same object in onCreate; dbGetFacilities clears and refills it in
     * place instead of assigning a new list.
     */
    private ArrayList<Facility> facilityList = new ArrayList<>();
    private FacilitiesAdapter mAdapter;
    private EditText txtSearch;
    /**
     * Built when the activity object is constructed, with the activity as its context; the
     * background task reads through it and onDestroy releases it.
     */
    DbHelper mDbHelper = new DbHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facilities);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // The activity serves both as the context and as the FacilityAdapterListener, so row taps
        // come back to onFacilitySelected.
        mAdapter = new FacilitiesAdapter(this, facilityList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);

        txtSearch = findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the whole current text, not only the typed characters, to the
                // adapter's filter.
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // loaded here so that a download shows as soon as the screen comes back
        new dbGetFacilities().execute();
    }

    @Override
    public void onFacilitySelected(Facility facility) {
        // FacilitySIMSActivity reads facilityId for its query and facilityName and facilityMFL for
        // its toolbar, all with getStringExtra, which is why the int id is appended to "".
        Intent intent = new Intent(this, FacilitySIMSActivity.class);
        intent.putExtra("facilityId", facility.getFacilityId() + "");
        intent.putExtra("facilityName", facility.getFacility());
        intent.putExtra("facilityMFL", facility.getMfl());
        intent.putExtra("locationDetails", facility.getLocationDetails());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_facilities, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_download:
                startActivity(new Intent(this, APISyncActivity.class));
                return true;
            case R.id.action_upload:
                startActivity(new Intent(this, SIMSUploadAnswersActivity.class));
                return true;
            // Clears the stored session and closes this screen. LoginActivity finished itself when
            // it opened this one, so it is not waiting underneath, and the next launch goes
            // through its isLoggedIn check again.
            case R.id.action_logout:
                SharedPrefManager.getInstance(this).logout();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // retrieve the facilities with their number of SIMS from local database
    private class dbGetFacilities extends AsyncTask<Void, Void, List<Facility>> {
        @Override
        protected List<Facility> doInBackground(Void... arg0) {
            List<Facility> facilities = new ArrayList<>();
            // Runs on a background thread; the query reads every column (null projection) of every
            // row, sorted by facility name.
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            Cursor c = db.query("facilities", null, null, null, null, null, "facility ASC");
            while (c.moveToNext()) {
                // The server id of the facility; it keys the SIMS count and is passed on as
                // facilityId when the row is tapped.
                Integer facilityId = c.getInt(c.getColumnIndexOrThrow("apiID"));
                // County A and subcounty B give "A, B"; a null column turns into the text "null"
                // through string concatenation.
                String location = c.getString(c.getColumnIndexOrThrow("county")) + ", "
                        + c.getString(c.getColumnIndexOrThrow("subcounty"));
                // getNoOfFacilitySIMs is called once per row while this cursor is still open.
                facilities.add(new Facility(c.getString(c.getColumnIndexOrThrow("MFLCode")),
                        c.getString(c.getColumnIndexOrThrow("facility")),
                        mDbHelper.getNoOfFacilitySIMs(facilityId), location, facilityId));
            }
            c.close();
            return facilities;
        }

        @Override
        protected void onPostExecute(List<Facility> result) {
            // onPostExecute runs on the main thread, so facilityList only changes on the thread
            // that also draws the list.
            facilityList.clear();
            facilityList.addAll(result);
            // the filter shows the new rows, still narrowed by whatever is in the search box
            mAdapter.getFilter().filter(txtSearch.getText());
        }
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy; a load started in onResume may still be in flight at this
        // point.
        mDbHelper.closeAfterLoads();
        super.onDestroy();
    }
}
