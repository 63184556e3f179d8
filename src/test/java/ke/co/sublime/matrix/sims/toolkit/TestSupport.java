/*
 * Static helpers shared by the Robolectric tests. setUp starts the stub API server once, makes
 * AsyncTasks run on the calling thread, opens a database helper and clears the SharedPrefManager
 * singleton. seed, db and query read and write the app database through that helper, so setUp must
 * run before any of them. login talks to the server directly, and waitFor, row and tap drive the
 * main looper and RecyclerViews. All state is static and lives for the whole JVM.
 */
package ke.co.sublime.matrix.sims.toolkit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import api.ApiServer;
import ke.co.sublime.matrix.sims.toolkit.lib.DbHelper;
import ke.co.sublime.matrix.sims.toolkit.lib.SharedPrefManager;
import ke.co.sublime.matrix.sims.toolkit.models.User;

/** Shared set-up for the Robolectric tests: the stub API server, a seeded database, waiting. */
public final class TestSupport {
    /**
     * A private constructor, so only the static helpers are used.
     */
    private TestSupport() {
    }

    /** Starts the stub server once per JVM (URLs reads its root once), runs AsyncTasks inline, forgets the session. */
    public static void setUp() throws Exception {
        // The system property also serves as the started flag. The first call starts the server
        // and stores its root URL, and later calls find the property set and skip the start.
        if (System.getProperty("sims.api.root") == null) {
            System.setProperty("sims.api.root", ApiServer.start("stubs/data.json"));
        }
        // With this executor, each AsyncTask's background work runs on the thread that executes
        // the task, so its results are in place without waiting on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A new helper per test. db() and everything built on it fail with a NullPointerException
        // until this has run.
        helper = new DbHelper(context());
        java.lang.reflect.Field instance = SharedPrefManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Setting the static mInstance field to null means the next getInstance cannot hand back
        // the manager, and its session, from an earlier test.
        instance.set(null, null);
    }

    /** A private field of the object. */
    public static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static DbHelper helper;

    public static SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** Category 1 with indicator 11 (two YN questions) and 12 (no instructions), facility 101 with SIMS 1001 and 1002. */
    public static void seed() {
        // Indicator 12's instructions and SIMS 1002's coordinates are stored as the text 'null',
        // not SQL NULL. Scorings such as '0:50' hold ranges. SIMS 1001 alone has assessors and
        // categories, and category 2 holds indicator 21 with its division, choices and indicators
        // questions.
        SQLiteDatabase db = db();
        String[] rows = {
                "INSERT INTO categories (apiID, rank_order, code, title) VALUES (1, '1', 'CEE 1', 'Service delivery')",
                "INSERT INTO categories (apiID, rank_order, code, title) VALUES (2, '2', 'CEE 2', 'Data quality')",
                "INSERT INTO indicators (apiID, categoryId, rank_order, code, title, instructions, standard) VALUES (11, 1, '1', '1.01', 'Register', 'Check it', 'Kept')",
                "INSERT INTO indicators (apiID, categoryId, rank_order, code, title, instructions, standard) VALUES (12, 1, '2', '1.02', 'Staffing', 'null', 'Enough')",
                "INSERT INTO indicators (apiID, categoryId, rank_order, code, title, instructions, standard) VALUES (21, 2, '1', '2.01', 'Linkage', 'Count', 'Linked')",
                "INSERT INTO questions (apiID, indicatorId, rank_order, question, response, eyes, questionColor) VALUES (111, 11, '1', 'Is there a register?', 'YN', 1, 'NQ')",
                "INSERT INTO questions (apiID, indicatorId, rank_order, question, response, eyes, questionColor) VALUES (112, 11, '2', 'Is it up to date?', 'YN', 0, 'NQ')",
                "INSERT INTO questions (apiID, indicatorId, rank_order, question, response, eyes, questionColor) VALUES (121, 12, '1', 'How many counsellors?', 'number', 0, 'NQ')",
                "INSERT INTO questions (apiID, indicatorId, rank_order, question, response, eyes, questionColor) VALUES (122, 12, '2', 'Percent trained?', 'percent', 0, 'NQ')",
                "INSERT INTO questions (apiID, indicatorId, rank_order, question, response, eyes, questionColor) VALUES (211, 21, '1', 'Linked to care', 'division', 0, 'NQ')",
                "INSERT INTO questions (apiID, indicatorId, rank_order, question, response, eyes, questionColor) VALUES (212, 21, '2', 'Job aids', 'choices', 0, 'NQ')",
                "INSERT INTO questions (apiID, indicatorId, rank_order, question, response, eyes, questionColor) VALUES (213, 21, '3', 'Tested', 'indicators', 0, 'NQ')",
                "INSERT INTO question_responses (apiID, questionId, scoring, color) VALUES (1, 111, 'Y', 'NQ'), (2, 111, 'N', 'R'), (3, 112, 'Y', 'G'), (4, 112, 'N', 'Y'),"
                        + " (5, 121, '0', 'R'), (6, 121, '2', 'G'), (7, 122, '50', 'Y'), (8, 122, '100', 'G'),"
                        + " (9, 211, '0:50', 'R'), (10, 211, '51:80', 'Y'), (11, 211, '81:100', 'G'),"
                        + " (12, 212, '1', 'R'), (13, 212, '2', 'Y'), (14, 212, '3', 'G'),"
                        + " (15, 213, '0:5', 'G'), (16, 213, '6:10', 'Y'), (17, 213, '11:100', 'R')",
                "INSERT INTO question_divisions (apiID, questionId, numerator, denominator) VALUES (1, 211, 'Linked', 'Found')",
                "INSERT INTO question_choices (apiID, questionId, choice) VALUES (1, 212, 'Algorithm'), (2, 212, 'Consent'), (3, 212, 'Referral')",
                "INSERT INTO facilities (apiID, MFLCode, facility, county, subcounty) VALUES (101, 13001, 'Kisumu County Hospital', 'Kisumu', 'Central'),"
                        + " (102, 13002, 'Ahero Health Centre', 'Kisumu', 'Nyando')",
                "INSERT INTO sims_periods (apiID, name, start, end) VALUES (2, 'FY27 Q1', '2026-10-01', '2026-12-31')",
                "INSERT INTO sims (apiID, companyId, facilityId, periodId, type, simsDate, scoreType, target, completed, status, latitude, longitude)"
                        + " VALUES (1001, 1, 101, 2, 1, '2026-12-10', 4, 10, 0, 1, '-0.09', '34.76'), (1002, 1, 101, 2, 1, '2026-08-20', 4, 8, 1, 2, 'null', 'null')",
                "INSERT INTO sims_assessors (apiID, simId, name) VALUES (1, 1001, 'Amina Otieno'), (2, 1001, 'Peter Kamau')",
                "INSERT INTO sims_categories (apiID, simId, categoryId, scoreG, scoreY, scoreR, scoreNA) VALUES (1, 1001, 1, 0, 0, 0, 0), (2, 1001, 2, 0, 0, 0, 0)",
        };
        for (String row : rows) {
            // execSQL runs one statement per call, so each entry, even one with several VALUES
            // tuples, is a single statement.
            db.execSQL(row);
        }
    }

    /** Logs in at the stub server as the README's user and stores the session as the app does. */
    public static User login(String email, String password) throws Exception {
        // The root comes from the property set in setUp, so setUp must run first. "login" is
        // appended directly, so the root must end in a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("sims.api.root") + "login").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The email and password are written into the form body as given, without
            // URL-encoding, so they must not contain & or =.
            out.write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws an IOException from getInputStream on an error status, so a
        // refused login fails here. The reply must hold a "user" object with id, username, email,
        // company, companyId and token.
        JSONObject user = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("user");
        User stored = new User(user.getInt("id"), user.getString("username"), user.getString("email"),
                user.getString("company"), user.getInt("companyId"), user.getString("token"));
        // The user is stored through SharedPrefManager, so the screens see the same session as
        // after a login in the app.
        SharedPrefManager.getInstance(context()).userLogin(stored);
        return stored;
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is fixed once, before the first check.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper is idled before every check, so callbacks posted to the main thread run
            // first. A condition that already holds returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The check fails only once 15 seconds have passed. With a 20 ms sleep that is at most
            // about 750 checks.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static View row(RecyclerView recyclerView, int position) {
        // The looper is idled so that pending adapter updates are applied before the layout.
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 1000 by 3000 pixel measure and layout makes the RecyclerView bind its rows. A
        // position that does not fit gets no view holder, and the call then fails with a
        // NullPointerException.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1000, 3000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap on a row, as RecyclerTouchListener sees it. */
    public static void tap(RecyclerView recyclerView, int position) {
        View row = row(recyclerView, position);
        // The row's left and top are relative to the RecyclerView, so this is the row's centre in
        // the coordinates the RecyclerView receives.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // A down and an up at the same point, 50 ms apart, make a short press with no movement.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A single value from the database, or null when no row matches. */
    public static String query(String sql, String... args) {
        // args fill the ? placeholders in the SQL in order.
        Cursor cursor = db().rawQuery(sql, args);
        // Only the first column of the first row is read. getString also returns null for a SQL
        // NULL, so a null result means either no row or a NULL value.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        // The cursor is closed before returning, because the value has already been copied out as
        // a String.
        cursor.close();
        return value;
    }
}
