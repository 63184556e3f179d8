/*
 * Robolectric tests that drive the app's list screens against the seeded database. Each test
 * builds an activity, with the intent extras from simsExtras where the screen reads them. It then
 * reads rendered rows through TestSupport.row, or taps them, and checks either the shown text or
 * the intent the screen starts next. Some tests write extra rows straight into the database before
 * or while a screen is open, to change what it counts or colours.
 */
package ke.co.sublime.matrix.sims.toolkit;

import static ke.co.sublime.matrix.sims.toolkit.TestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ke.co.sublime.matrix.sims.toolkit.activities.APISyncActivity;
import ke.co.sublime.matrix.sims.toolkit.activities.FacilitiesActivity;
import ke.co.sublime.matrix.sims.toolkit.activities.FacilitySIMSActivity;
import ke.co.sublime.matrix.sims.toolkit.activities.LoginActivity;
import ke.co.sublime.matrix.sims.toolkit.activities.SIMSCategoriesActivity;
import ke.co.sublime.matrix.sims.toolkit.activities.SIMSIndicatorsActivity;
import ke.co.sublime.matrix.sims.toolkit.activities.SIMSUploadAnswersActivity;
import ke.co.sublime.matrix.sims.toolkit.lib.SharedPrefManager;
import ke.co.sublime.matrix.sims.toolkit.models.User;

/** The screens that join the jobs: facilities, a facility's SIMS, a SIMS's categories, and back on the indicators. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        // setUp has to come before seed, because seed writes through TestSupport.db(), which uses
        // the DbHelper that setUp assigns.
        TestSupport.setUp();
        TestSupport.seed();
    }

    static String text(View row, int id) {
        // findViewById returns null when the row has no view with that id, so a wrong id fails
        // here with a NullPointerException rather than an assertion message.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String started(android.app.Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so calls in a row return
        // the activities started in that order; the menu test relies on this to check each item
        // separately.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static Intent simsExtras(Class<?> screen) {
        Intent intent = new Intent(TestSupport.context(), screen);
        // Every value is a string, the numeric ones included, and each matches a seeded row:
        // facility 101 (MFL 13001, county Kisumu, subcounty Central) and SIMS 1001 (date
        // 2026-12-10, target 10, completed 0).
        String[][] extras = {{"facilityId", "101"}, {"facilityName", "Kisumu County Hospital"}, {"facilityMFL", "13001"},
                {"locationDetails", "Kisumu, Central"}, {"simsId", "1001"}, {"period", "FY27 Q1"}, {"simsDate", "2026-12-10"},
                {"scoreType", "4"}, {"assessors", "Amina Otieno, Peter Kamau"}, {"type", "1"}, {"completed", "0"}, {"target", "10"}};
        for (String[] extra : extras) {
            // The String overload of putExtra is used, so the screens and the assertions read
            // these back with getStringExtra.
            intent.putExtra(extra[0], extra[1]);
        }
        return intent;
    }

    @Test
    public void facilitiesShowTheirSIMSCountsNarrowBySearchAndOpenTheirSIMS() throws Exception {
        FacilitiesActivity activity = Robolectric.buildActivity(FacilitiesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Two facilities are seeded. waitFor idles the main looper until the adapter reports both,
        // and fails after 15 seconds.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Row 1 is facility 101, which owns SIMS 1001 and 1002, hence "2". Row 0 is facility 102,
        // which has no SIMS, hence "0". The location text joins county and subcounty with a comma.
        View kisumu = TestSupport.row(list, 1);
        assertEquals("Kisumu County Hospital", text(kisumu, R.id.facility));
        assertEquals("13001", text(kisumu, R.id.mfl));
        assertEquals("2", text(kisumu, R.id.noOfsims));
        assertEquals("Kisumu, Central", text(kisumu, R.id.locationDetails));
        assertEquals("0", text(TestSupport.row(list, 0), R.id.noOfsims));

        EditText search = activity.findViewById(R.id.txtSearch);
        // The upper-case query still finds "Ahero Health Centre", so the test expects the search
        // to ignore case.
        search.setText("AHERO");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Ahero Health Centre", text(TestSupport.row(list, 0), R.id.facility));
        search.setText("13001");
        // After the previous search the list already holds one row, so waiting on the count alone
        // would pass at once. The MFL check makes the wait last until the new filter has been
        // applied.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && text(TestSupport.row(list, 0), R.id.mfl).equals("13001"));
        search.setText("");
        // An empty query brings back both facilities.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);

        TestSupport.row(list, 1).performClick();
        // Clicking the Kisumu row starts FacilitySIMSActivity with that facility's id and location
        // text.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacilitySIMSActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("facilityId"));
        assertEquals("Kisumu, Central", intent.getStringExtra("locationDetails"));
    }

    @Test
    public void theMenuOpensDownloadAndUploadAndLogsOut() {
        FacilitiesActivity activity = Robolectric.buildActivity(FacilitiesActivity.class).setup().get();
        SharedPrefManager session = SharedPrefManager.getInstance(TestSupport.context());
        // A user is stored after the screen is built, so the isLoggedIn check after logout proves
        // that logout cleared a real session.
        session.userLogin(new User(1, "amina", "amina@lakeside.test", "Lakeside", 1, "token"));

        shadowOf(activity).clickMenuItem(R.id.action_download);
        assertEquals(APISyncActivity.class.getName(), started(activity));
        shadowOf(activity).clickMenuItem(R.id.action_upload);
        assertEquals(SIMSUploadAnswersActivity.class.getName(), started(activity));
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertFalse(session.isLoggedIn());
        assertEquals(LoginActivity.class.getName(), started(activity));
    }

    @Test
    public void aFacilitysSIMSShowPeriodAssessorsAndCategoriesAndOpenTheirCategories() {
        Intent intent = simsExtras(FacilitySIMSActivity.class);
        FacilitySIMSActivity activity = Robolectric.buildActivity(FacilitySIMSActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Both rows are the SIMS of facility 101. Row 0 is SIMS 1001, the one with assessors and
        // categories. Its categories join the code and title of each sims_categories row, and "0
        // of 10" is completed over target.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = TestSupport.row(list, 0);
        assertEquals("FY27 Q1", text(row, R.id.simsPeriod));
        assertEquals("SIMS Date: 2026-12-10", text(row, R.id.simsDate));
        assertEquals("Amina Otieno, Peter Kamau", text(row, R.id.simsAssessors));
        assertEquals("CEE 1 - Service delivery, CEE 2 - Data quality", text(row, R.id.simsCategories));
        assertEquals("0 of 10", text(row, R.id.simsCompleteness));

        // The row is tapped with touch events rather than performClick, because the screen reacts
        // to taps through a touch listener on the RecyclerView.
        TestSupport.tap(list, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SIMSCategoriesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("simsId"));
        assertEquals("10", next.getStringExtra("target"));
        assertEquals("Kisumu County Hospital", next.getStringExtra("facilityName"));
    }

    @Test
    public void aSIMSsCategoriesCountAnswersStoreTheLocationTrackTimeAndOpenTheIndicators() {
        // One score for indicator 11 in SIMS 1001 makes category 1 read "1 of 2", since it holds
        // indicators 11 and 12. Category 2, with only indicator 21, stays "0 of 1".
        TestSupport.db().execSQL("INSERT INTO indicator_score (indicatorId, scoringId, simsId) VALUES (11, 3, 1001)");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SIMSCategoriesActivity> controller = Robolectric.buildActivity(SIMSCategoriesActivity.class, simsExtras(SIMSCategoriesActivity.class)).setup();
        SIMSCategoriesActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals("Indicators #: 1 of 2", text(TestSupport.row(list, 0), R.id.noOfIndicators));
        assertEquals("Indicators #: 0 of 1", text(TestSupport.row(list, 1), R.id.noOfIndicators));

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-0.1022);
        location.setLongitude(34.7617);
        // The simulated fix replaces the seeded latitude of -0.09. The row call idles the main
        // looper so that the update is handled before the sims table is read.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        TestSupport.row(list, 0);
        assertEquals("-0.1022", query("SELECT latitude FROM sims WHERE apiID = 1001"));

        // Opening the screen left one open tracker row for SIMS 1001. A second instance of the
        // same screen must not add another, and destroying the screens must fill end_at. Here
        // query returns null for a NULL column as well as for a missing row.
        assertEquals("1", query("SELECT COUNT(*) FROM sims_time_tracker WHERE simsId = 1001 AND end_at IS NULL"));
        ActivityController<SIMSCategoriesActivity> again = Robolectric.buildActivity(SIMSCategoriesActivity.class, simsExtras(SIMSCategoriesActivity.class)).setup();
        assertEquals("1", query("SELECT COUNT(*) FROM sims_time_tracker"));
        again.destroy();
        controller.destroy();
        assertNotNull(query("SELECT end_at FROM sims_time_tracker WHERE simsId = 1001"));

        // The tap goes to the first activity's list. Category 1 has two indicators, hence
        // noOfIndicators "2".
        TestSupport.tap(list, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SIMSIndicatorsActivity.class.getName(), next.getComponent().getClassName());
        String[][] extras = {{"categoryId", "1"}, {"categoryCode", "CEE 1"}, {"categoryTitle", "Service delivery"}, {"noOfIndicators", "2"},
                {"simsId", "1001"}, {"facilityMFL", "13001"}, {"completed", "0"}, {"type", "1"}, {"simsDate", "2026-12-10"}};
        for (String[] extra : extras) {
            // The extra's key is the assertion message, so a failure names the extra that differs.
            assertEquals(extra[0], extra[1], next.getStringExtra(extra[0]));
        }
    }

    @Test
    public void comingBackToTheIndicatorsShowsTheNewScoreColour() {
        Intent intent = OfflineScreensTest.indicatorExtras(SIMSIndicatorsActivity.class);
        ActivityController<SIMSIndicatorsActivity> controller = Robolectric.buildActivity(SIMSIndicatorsActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // Before any score exists, row 0 has no background.
        assertNull(TestSupport.row(list, 0).getBackground());

        TestSupport.db().execSQL("INSERT INTO indicator_score (indicatorId, scoringId, simsId) VALUES (11, 3, 1001)");
        // Cycling the controller through restart makes the screen reload, so the score inserted
        // after the first display must show. The count staying at 2 checks that the reload does
        // not duplicate rows.
        controller.pause().stop().restart().start().resume();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Color.GREEN, ((ColorDrawable) TestSupport.row(list, 0).getBackground()).getColor());
    }
}
