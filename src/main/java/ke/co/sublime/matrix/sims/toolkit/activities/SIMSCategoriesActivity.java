/*
 * Lists the categories of one SIMS with how many of their indicators are answered, opens
 * SIMSIndicatorsActivity for a tapped one, and records the visit itself. onCreate resolves a time
 * tracker for the SIMS, reusing an open one or creating one. It then starts GPS updates, first
 * asking for the fine-location permission if it is missing. Each location fix overwrites the
 * SIMS's coordinates through DbHelper, and each onResume reloads the category list. onDestroy
 * closes the tracker, stops the updates and releases the helper, in that order, so simsId and
 * trackerId set in onCreate are needed until the end.
 */
package ke.co.sublime.matrix.sims.toolkit.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ke.co.sublime.matrix.sims.toolkit.R;
import ke.co.sublime.matrix.sims.toolkit.adapters.SIMSCategoryAdapter;
import ke.co.sublime.matrix.sims.toolkit.lib.DbHelper;
import ke.co.sublime.matrix.sims.toolkit.lib.RecyclerTouchListener;
import ke.co.sublime.matrix.sims.toolkit.models.SIMSCategory;

/**
 * Shows the categories of one SIMS with their answered indicators. While it is open the SIMS is
 * being assessed: the device's location is stored on the SIMS and a time tracker runs.
 */
public class SIMSCategoriesActivity extends AppCompatActivity implements LocationListener {
    public List<SIMSCategory> simsCategoryList = new ArrayList<>();
    private SIMSCategoryAdapter mAdapter;
    DbHelper mDbHelper = new DbHelper(this);
    /**
     * The simsId extra as a String, set in onCreate and used by the category query, the location
     * writes and the tracker.
     */
    private String simsId;
    /**
     * Id of the tracker this visit keeps open; onDestroy passes it back to simsTimeTracker to
     * close it.
     */
    private String trackerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("facilityName"));
        // Period and date are joined with a space; a missing extra shows as "null" through string
        // concatenation.
        toolbar.setSubtitle(getIntent().getStringExtra("period") + " " + getIntent().getStringExtra("simsDate"));
        setSupportActionBar(toolbar);
        simsId = getIntent().getStringExtra("simsId");

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        mAdapter = new SIMSCategoryAdapter(simsCategoryList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);

        // Row click listener, calls SIMSIndicatorsActivity and passes every extra it reads
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                SIMSCategory category = simsCategoryList.get(position);
                Intent intent = new Intent(SIMSCategoriesActivity.this, SIMSIndicatorsActivity.class);
                // Carries over every extra received, facility and SIMS data included, then adds
                // the category's own; the numbers are appended to "" to match the String extras
                // before them.
                intent.putExtras(getIntent());
                intent.putExtra("categoryId", category.getCategoryId() + "");
                intent.putExtra("categoryCode", category.getCode());
                intent.putExtra("categoryTitle", category.getTitle());
                intent.putExtra("noOfIndicators", category.getNoOfIndicators() + "");
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // keeps the tracker that is still running (end_at "0"), else starts a new one
        ArrayList<String> latestTracker = mDbHelper.getLatestTimeTracker(simsId);
        // Index 0 is read as the tracker's id and index 2 as its end_at, and size() > 0 guards a
        // SIMS with no tracker yet. A latest tracker ["7", ..., "0"] is reused as 7, and any other
        // end_at starts a new one.
        if (latestTracker.size() > 0 && latestTracker.get(2).equals("0")) {
            trackerId = latestTracker.get(0);
        } else {
            // Integer.valueOf throws NumberFormatException if the simsId extra is missing or not a
            // number; the returned id is appended to "" to keep trackerId a String.
            trackerId = mDbHelper.simsTimeTracker(null, Integer.valueOf(simsId), true) + "";
        }

        // When the permission is missing, a request with code 1 is shown and
        // onRequestPermissionsResult starts updates if it is granted; a refusal writes no
        // location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; this screen asks for only one permission, so the first
        // result is the location one.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }
    }

    /**
     * Both callers reach requestLocation only after the permission is granted.
     */
    @SuppressWarnings("MissingPermission")
    private void requestLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // minTime 0 and minDistance 0 ask for every fix the GPS provider produces. With no looper
        // given, they arrive on the calling main thread, one onLocationChanged call each.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites the SIMS's coordinates, so the stored location is the last one seen
        // while the screen was open.
        mDbHelper.updateSIMSLocation(simsId, location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // loaded here so the answered counts refresh when coming back from the indicators
        new dbGetSIMSCategories().execute();
    }

    // retrieve the SIMS's categories with their indicator counts from local database
    private class dbGetSIMSCategories extends AsyncTask<Void, Void, List<SIMSCategory>> {
        @Override
        protected List<SIMSCategory> doInBackground(Void... arg0) {
            List<SIMSCategory> loaded = new ArrayList<>();
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            // Matches this SIMS through the "simId" column, in categoryId order; simsId is already
            // a String for the selection arguments.
            Cursor c = db.query("sims_categories", null, "simId = ?", new String[] {simsId}, null, null, "categoryId ASC");
            while (c.moveToNext()) {
                Integer categoryId = c.getInt(c.getColumnIndexOrThrow("categoryId"));
                // Each map returned for the categoryId becomes its own row, so a category with no
                // details is not listed at all.
                List<HashMap<String, String>> details = mDbHelper.getCategoryDetails(categoryId);
                for (HashMap<String, String> category : details) {
                    // The total is the size of the category's indicator list, while the answered
                    // count is taken for this SIMS only.
                    loaded.add(new SIMSCategory(categoryId, category.get("code"), category.get("title"),
                            mDbHelper.getIndicatorsPerCategory(categoryId).size(),
                            mDbHelper.getAnsweredIndicatorsPerCategory(categoryId, simsId)));
                }
            }
            c.close();
            return loaded;
        }

        @Override
        protected void onPostExecute(List<SIMSCategory> result) {
            // Cleared first because each onResume reloads; otherwise the categories would repeat
            // after every return from the indicators.
            simsCategoryList.clear();
            simsCategoryList.addAll(result);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // the screen is left: the assessment's tracker gets its end time
        mDbHelper.simsTimeTracker(trackerId, null, false);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        // Released last, after simsTimeTracker has used it to close the tracker.
        mDbHelper.closeAfterLoads();
        super.onDestroy();
    }
}
