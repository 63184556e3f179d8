/*
 * Robolectric tests of the network jobs (log in, download and upload) against the stub API server
 * that TestSupport.setUp starts. A job is triggered with run, which presses the screen's button
 * and confirms the dialog. waitFor then polls until the log text or the database reaches the
 * expected state, and the test checks the screen's counters and the table row counts. setUp does
 * not seed, so the tests that need local rows call seed or insert them.
 */
package ke.co.sublime.matrix.sims.toolkit;

import static ke.co.sublime.matrix.sims.toolkit.TestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ke.co.sublime.matrix.sims.toolkit.activities.APISyncActivity;
import ke.co.sublime.matrix.sims.toolkit.activities.FacilitiesActivity;
import ke.co.sublime.matrix.sims.toolkit.activities.LoginActivity;
import ke.co.sublime.matrix.sims.toolkit.activities.SIMSUploadAnswersActivity;
import ke.co.sublime.matrix.sims.toolkit.lib.DbHelper;
import ke.co.sublime.matrix.sims.toolkit.lib.SharedPrefManager;
import ke.co.sublime.matrix.sims.toolkit.lib.VolleySingleton;
import ke.co.sublime.matrix.sims.toolkit.models.User;

/** Log in, download and upload against the stub API server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    @Before
    public void setUp() throws Exception {
        // Only the shared set-up runs here. Each test adds the session and the rows it needs.
        TestSupport.setUp();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen's button, then Continue in its dialog. */
    static void run(Activity activity) {
        activity.findViewById(R.id.fab).performClick();
        // The looper is idled so that the dialog opened by the click exists before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void logInRefusesAWrongPasswordAndStoresTheUserOnTheRightOne() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SharedPrefManager session = SharedPrefManager.getInstance(activity);
        ((EditText) activity.findViewById(R.id.email)).setText("amina@lakeside.test");
        ((EditText) activity.findViewById(R.id.password)).setText("wrong");
        activity.findViewById(R.id.btnLogin).performClick();
        // The reply arrives asynchronously, so the test waits for any message before comparing its
        // text.
        TestSupport.waitFor(() -> text(activity, R.id.txtMessage).length() > 0);
        assertEquals("Invalid email or password", text(activity, R.id.txtMessage));
        assertFalse(session.isLoggedIn());

        ((EditText) activity.findViewById(R.id.password)).setText("amina-pass");
        activity.findViewById(R.id.btnLogin).performClick();
        // session::isLoggedIn serves as the Callable. After a successful login the screen opens
        // FacilitiesActivity and finishes itself.
        TestSupport.waitFor(session::isLoggedIn);
        User user = session.getUser();
        assertEquals("amina", user.getUsername());
        assertEquals(1, user.getCompanyId());
        assertNotNull(user.getToken());
        assertEquals(FacilitiesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadStoresTheServersDataAndASecondOneFindsTheQuestionsUpToDate() throws Exception {
        TestSupport.login("amina@lakeside.test", "amina-pass");
        APISyncActivity activity = Robolectric.buildActivity(APISyncActivity.class).setup().get();
        // a categories request that never answers leaves the revision to be downloaded again
        RequestQueue queue = (RequestQueue) TestSupport.field(VolleySingleton.getInstance(activity), "mRequestQueue");
        RequestQueue.RequestEventListener dropCategories = (request, event) -> {
            // Any request whose URL ends in "categories" is cancelled as soon as it is queued, so
            // that step of the first download never completes.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("categories")) {
                request.cancel();
            }
        };
        queue.addRequestEventListener(dropCategories);
        run(activity);
        // Once the log shows that the categories step began, the listener is removed so that later
        // runs go through. checkRevision(7) must then still be false.
        TestSupport.waitFor(() -> text(activity, R.id.txtLog).contains("Downloading categories, indicators & questions..."));
        queue.removeRequestEventListener(dropCategories);
        assertFalse(new DbHelper(activity).checkRevision(7));

        run(activity);
        // The log lines and counters are filled at different times, so the wait holds until all of
        // them are present.
        TestSupport.waitFor(() -> text(activity, R.id.txtLog).contains("QUESTIONS DOWNLOADED SUCCESSFULLY")
                && text(activity, R.id.txtLog).contains("answers from server saved") && text(activity, R.id.countPeriods).length() > 0
                && text(activity, R.id.countExistingSIMS).length() > 0 && text(activity, R.id.countPreferredFacilities).length() > 0);

        // The double space before "7" is part of the expected log text.
        assertTrue(text(activity, R.id.txtLog).contains("2 CATEGORIES, 5 INDICATORS &  7 QUESTIONS DOWNLOADED SUCCESSFULLY!"));
        assertEquals("19", text(activity, R.id.countResponses));
        assertEquals("2", text(activity, R.id.countPreferredFacilities));
        assertEquals("3", text(activity, R.id.countExistingSIMS));
        // Row counts of every table the download fills, matched to the stub server's data.
        String[][] tables = {{"categories", "2"}, {"indicators", "5"}, {"questions", "7"}, {"question_responses", "19"},
                {"question_choices", "3"}, {"question_divisions", "1"}, {"facilities", "2"}, {"sims", "3"},
                {"sims_assessors", "4"}, {"sims_categories", "4"}, {"sims_periods", "2"}};
        for (String[] table : tables) {
            assertEquals(table[0], table[1], query("SELECT COUNT(*) FROM " + table[0]));
        }
        // An answer fetched from the server is stored as already sent.
        assertEquals("2", query("SELECT scoringId FROM sims_answers WHERE apiID = 9001 AND simsId = 1003 AND sent = 1"));
        // The expected value is the text "null" held in the column. A SQL NULL would make query
        // return a Java null instead.
        assertEquals("null", query("SELECT latitude FROM sims WHERE apiID = 1002"));

        // With the revision now stored, a third run skips the questions, and the counts stay the
        // same.
        run(activity);
        TestSupport.waitFor(() -> text(activity, R.id.txtLog).contains("ALL QUESTIONS ARE UP TO DATE!"));
        assertEquals("7", text(activity, R.id.countQuestions));
        assertEquals("19", text(activity, R.id.countResponses));
    }

    @Test
    public void uploadSendsLocationAnswersAndEveryTimeTrackerThenFetchesTheServersAnswers() throws Exception {
        TestSupport.login("amina@lakeside.test", "amina-pass");
        TestSupport.seed();
        // Two unsent answers with empty apiIDs, one indicator score with an action, and two closed
        // but unsent time trackers give the upload something of each kind to send.
        TestSupport.db().execSQL("INSERT INTO sims_answers (apiID, simsId, indicatorId, questionId, scoringId, answerJson, sent) VALUES ('', 1001, 11, 111, 'Y', '', 0), ('', 1001, 11, 112, 'N', '', 0)");
        TestSupport.db().execSQL("INSERT INTO indicator_score (indicatorId, scoringId, action, responsiblePerson, simsId) VALUES (11, 2, 'Weekly review', 'Records officer', 1001)");
        TestSupport.db().execSQL("INSERT INTO sims_time_tracker (simsId, start_at, end_at, sent) VALUES (1001, 1765000000000, 1765000600000, 0), (1001, 1765100000000, 1765100900000, 0)");
        // The log is cleared so that the request bodies collected at the end come only from this
        // upload.
        ShadowLog.clear();
        SIMSUploadAnswersActivity activity = Robolectric.buildActivity(SIMSUploadAnswersActivity.class).setup().get();
        run(activity);
        // The upload is done when neither table has unsent rows and the server's answers have been
        // fetched and saved.
        TestSupport.waitFor(() -> "0".equals(query("SELECT COUNT(*) FROM sims_answers WHERE sent = 0"))
                && "0".equals(query("SELECT COUNT(*) FROM sims_time_tracker WHERE sent = 0"))
                && text(activity, R.id.uploadLog).contains("answers from server saved successfully"));

        String log = text(activity, R.id.uploadLog);
        assertTrue(log, log.contains("Location of SIMS 1001 saved"));
        assertTrue(log, log.contains("Answer to question 112 saved") && log.contains("Answer updated & marked as sent."));
        assertTrue(log, log.contains("Time tracker saved"));
        // The empty apiID of the answer to question 112 must have been replaced by the server's
        // id.
        assertFalse(query("SELECT apiID FROM sims_answers WHERE questionId = 112 AND simsId = 1001").isEmpty());
        assertNotNull(query("SELECT apiID FROM sims_time_tracker WHERE _id = 2 AND sent = 1"));
        StringBuilder bodies = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SIMSToolkit")) {
            bodies.append(item.msg).append('\n');
        }
        // Both end_at values must appear among the logged bodies, so every closed tracker is sent
        // and not only one.
        assertTrue(bodies.toString(), bodies.toString().contains("end_at=1765000600000") && bodies.toString().contains("end_at=1765100900000"));
    }

    @Test
    public void anUploadRefusedWithAnExpiredTokenOpensLogIn() throws Exception {
        TestSupport.seed();
        // The session is stored directly with the token "expired", with no login against the
        // server, so the upload is refused.
        SharedPrefManager.getInstance(TestSupport.context()).userLogin(new User(1, "amina", "amina@lakeside.test", "Lakeside", 1, "expired"));
        TestSupport.db().execSQL("INSERT INTO sims_answers (apiID, simsId, indicatorId, questionId, scoringId, answerJson, sent) VALUES ('', 1001, 11, 111, 'Y', '', 0)");
        SIMSUploadAnswersActivity activity = Robolectric.buildActivity(SIMSUploadAnswersActivity.class).setup().get();
        run(activity);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // read it after the wait.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The refused upload must leave the answer unsent.
        assertEquals("0", query("SELECT sent FROM sims_answers"));
    }
}
