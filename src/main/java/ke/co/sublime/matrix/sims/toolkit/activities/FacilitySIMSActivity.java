/*
 * Lists the SIMS assessments of one facility from the local "sims" table and opens
 * SIMSCategoriesActivity for a tapped one. onCreate takes the toolbar title and subtitle from the
 * extras, builds the adapter over simsList and starts a single dbGetFacilitySIMS load. That task
 * queries by the facilityId extra and resolves each row's period, assessors and categories through
 * DbHelper, then appends the results on the main thread. The row listener forwards the incoming
 * extras plus the tapped SIMS's fields, every one of them as a String.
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
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import ke.co.sublime.matrix.sims.toolkit.R;
import ke.co.sublime.matrix.sims.toolkit.adapters.SIMSAdapter;
import ke.co.sublime.matrix.sims.toolkit.lib.DbHelper;
import ke.co.sublime.matrix.sims.toolkit.lib.RecyclerTouchListener;
import ke.co.sublime.matrix.sims.toolkit.models.SIMS;

/**
 * Shows the SIMS of the facility passed in the extras; tapping one opens its categories.
 */
public class FacilitySIMSActivity extends AppCompatActivity {
    /**
     * Shared with the adapter and the row listener. dbGetFacilitySIMS appends to it without
     * clearing, so the one load started in onCreate is what keeps the rows from repeating.
     */
    public List<SIMS> simsList = new ArrayList<>();
    private SIMSAdapter mAdapter;
    DbHelper mDbHelper = new DbHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("facilityName"));
        toolbar.setSubtitle(getIntent().getStringExtra("facilityMFL"));
        setSupportActionBar(toolbar);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        mAdapter = new SIMSAdapter(simsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);

        // Runs once per creation, not in onResume, so the list stays as loaded when the user comes
        // back from later screens.
        new dbGetFacilitySIMS().execute();

        // Row click listener, calls SIMSCategoriesActivity and passes the facility and SIMS data
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position is the tapped row's adapter position, used directly as the index into
                // simsList.
                SIMS sims = simsList.get(position);
                Intent intent = new Intent(FacilitySIMSActivity.this, SIMSCategoriesActivity.class);
                // Copies every extra this screen received, so facilityId, facilityName,
                // facilityMFL and locationDetails stay readable further down.
                intent.putExtras(getIntent());
                // Numbers and the Date are appended to "" so each extra is a String;
                // SIMSCategoriesActivity reads simsId, period and simsDate with getStringExtra.
                intent.putExtra("simsId", sims.getSimsId() + "");
                intent.putExtra("period", sims.getPeriod());
                intent.putExtra("simsDate", sims.getSimsDate() + "");
                intent.putExtra("scoreType", sims.getScoreType());
                intent.putExtra("assessors", sims.getAssessors());
                intent.putExtra("type", sims.getType());
                intent.putExtra("completed", sims.getCompleted() + "");
                intent.putExtra("target", sims.getTarget() + "");
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // getSupportActionBar is non-null here because setSupportActionBar ran earlier in
        // onCreate; the up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // retrieve the facility's SIMS from local database
    private class dbGetFacilitySIMS extends AsyncTask<Void, Void, List<SIMS>> {
        @Override
        protected List<SIMS> doInBackground(Void... arg0) {
            List<SIMS> loaded = new ArrayList<>();
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            // Selects only this facility's rows, newest simsDate first; the facilityId extra is
            // already a String, the type the selection arguments take.
            Cursor c = db.query("sims", null, "facilityId = ?",
                    new String[] {getIntent().getStringExtra("facilityId")}, null, null, "simsDate DESC");
            while (c.moveToNext()) {
                Integer simsId = c.getInt(c.getColumnIndexOrThrow("apiID"));
                // Date.valueOf accepts only yyyy-[m]m-[d]d text and throws
                // IllegalArgumentException on anything else, so simsDate must be stored that way.
                // Assessors A and B are joined into "A, B".
                loaded.add(new SIMS(mDbHelper.getSIMSPeriod(c.getInt(c.getColumnIndexOrThrow("periodId"))),
                        c.getString(c.getColumnIndexOrThrow("type")),
                        Date.valueOf(c.getString(c.getColumnIndexOrThrow("simsDate"))),
                        c.getString(c.getColumnIndexOrThrow("scoreType")),
                        c.getInt(c.getColumnIndexOrThrow("target")),
                        c.getInt(c.getColumnIndexOrThrow("completed")),
                        c.getInt(c.getColumnIndexOrThrow("status")),
                        TextUtils.join(", ", mDbHelper.getSIMSAssessors(simsId)),
                        TextUtils.join(", ", mDbHelper.getSIMSCategories(simsId)),
                        simsId));
            }
            c.close();
            return loaded;
        }

        @Override
        protected void onPostExecute(List<SIMS> result) {
            simsList.addAll(result);
            // One notifyDataSetChanged redraws every row, because the list went from empty to full
            // in a single step.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like back, returning to FacilitiesActivity, which reloads in its
            // onResume.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        mDbHelper.closeAfterLoads();
        super.onDestroy();
    }
}
