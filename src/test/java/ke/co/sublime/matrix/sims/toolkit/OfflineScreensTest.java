/*
 * Exercises the indicator list and the question screen against the seeded local database, with no
 * network. Before every test, setUp resets the environment and seeds SIMS 1001 and its data
 * through TestSupport. The helpers build the extras a real run passes down the screens and start
 * SIMSQuestionsActivity for one indicator. They also click views and then drain the main looper,
 * so work and dialogs posted by a click are done before the assertions. Results are checked in the
 * views, in the latest dialog, and directly in SQLite through query.
 */
package ke.co.sublime.matrix.sims.toolkit;

import static ke.co.sublime.matrix.sims.toolkit.TestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ke.co.sublime.matrix.sims.toolkit.activities.SIMSIndicatorsActivity;
import ke.co.sublime.matrix.sims.toolkit.activities.SIMSQuestionsActivity;
import ke.co.sublime.matrix.sims.toolkit.adapters.SIMSIndicatorAdapter;
import ke.co.sublime.matrix.sims.toolkit.lib.DbHelper;

/** A category's indicators, answering and scoring an indicator, skipping one: no server needed. */
@RunWith(RobolectricTestRunner.class)
public class OfflineScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        TestSupport.seed();
    }

    /** What SIMSCategoriesActivity hands SIMSIndicatorsActivity for category 1 of SIMS 1001. */
    static Intent indicatorExtras(Class<?> screen) {
        // Starts from ScreensTest's SIMS extras and adds the four that SIMSCategoriesActivity puts
        // for a tapped category, all as Strings.
        Intent intent = ScreensTest.simsExtras(screen);
        intent.putExtra("categoryId", "1");
        intent.putExtra("categoryCode", "CEE 1");
        intent.putExtra("categoryTitle", "Service delivery");
        intent.putExtra("noOfIndicators", "2");
        return intent;
    }

    static SIMSQuestionsActivity questions(String indicatorId, String instructions) {
        // Only the indicator id and the instructions vary between tests; the other indicator
        // extras are fixed values.
        Intent intent = indicatorExtras(SIMSQuestionsActivity.class);
        intent.putExtra("indicatorId", indicatorId);
        intent.putExtra("indicatorCode", "1.01");
        intent.putExtra("indicatorTitle", "Register");
        intent.putExtra("noOfQuestions", "2");
        intent.putExtra("indicatorStandard", "Kept");
        intent.putExtra("indicatorInstructions", instructions);
        intent.putExtra("correctiveAction", "");
        intent.putExtra("responsiblePerson", "");
        // setup() takes the activity through create, start and resume, so it is on screen when
        // returned.
        return Robolectric.buildActivity(SIMSQuestionsActivity.class, intent).setup().get();
    }

    static void click(SIMSQuestionsActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as a database write or a
        // dialog, before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // The last dialog shown in the test; the cast throws ClassCastException if it is not a
        // support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void indicatorsAreListedByScoreColourAndOpenTheirQuestions() {
        // Gives indicator 11 of SIMS 1001 scoringId 1 before the screen opens; the first row is
        // then expected to show a red background.
        TestSupport.db().execSQL("INSERT INTO indicator_score (indicatorId, scoringId, simsId) VALUES (11, 1, 1001)");
        SIMSIndicatorsActivity activity = Robolectric.buildActivity(SIMSIndicatorsActivity.class,
                indicatorExtras(SIMSIndicatorsActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // Category 1 has two indicators in the seed, matching the noOfIndicators extra of "2".
        assertEquals(2, list.getAdapter().getItemCount());
        android.view.View first = TestSupport.row(list, 0);
        assertEquals("1.01", ScreensTest.text(first, R.id.code));
        assertEquals("Questions #: 2", ScreensTest.text(first, R.id.noOfQuestions));
        assertEquals(Color.RED, ((ColorDrawable) first.getBackground()).getColor());

        // The extras of the started screen must hold the indicator's own data as well as the
        // simsId inherited from earlier screens.
        TestSupport.tap(list, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SIMSQuestionsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("11", started.getStringExtra("indicatorId"));
        assertEquals("Check it", started.getStringExtra("indicatorInstructions"));
        assertEquals("1001", started.getStringExtra("simsId"));

        // the adapter's own list, edited and handed back, keeps its rows
        activity.simsIndicatorsList.remove(1);
        ((SIMSIndicatorAdapter) list.getAdapter()).updateIndicatorsListItems(activity.simsIndicatorsList);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, activity.simsIndicatorsList.size());
    }

    @Test
    public void answeringYesNoQuestionsSavesAnswersAndANonGreenScoreNeedsACorrectiveAction() {
        // Indicator 11 has questions 111 and 112, both answered yes or no here.
        SIMSQuestionsActivity activity = questions("11", "Check it");
        click(activity, R.id.radioYes);
        click(activity, R.id.btnNextQuestion);
        // The yes answer is stored as the letter Y in scoringId.
        assertEquals("Y", query("SELECT scoringId FROM sims_answers WHERE questionId = 111 AND simsId = 1001"));

        click(activity, R.id.radioNo);
        click(activity, R.id.btnNextQuestion);
        // sent = 0 keeps the answer marked as not yet uploaded.
        assertEquals("N", query("SELECT scoringId FROM sims_answers WHERE questionId = 112 AND sent = 0"));
        // A No on the last question gives a score that needs a corrective action, so the dialog
        // opens.
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());

        // Confirming with the action empty sets the error, keeps the dialog open and writes no
        // score.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextInputLayout layout = dialog.findViewById(R.id.correctiveActionLayout);
        assertEquals("Corrective action is required!", layout.getError().toString());
        assertTrue(dialog.isShowing());
        assertNull(query("SELECT scoringId FROM indicator_score"));

        ((EditText) dialog.findViewById(R.id.input)).setText("Update the register weekly");
        ((EditText) dialog.findViewById(R.id.responsiblePerson)).setText("Records officer");
        // With both fields filled, the score is saved as scoringId 2 together with the action and
        // the person, and the screen finishes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("2", query("SELECT scoringId FROM indicator_score WHERE indicatorId = 11 AND simsId = 1001"));
        assertEquals("Update the register weekly", query("SELECT action FROM indicator_score"));
        assertEquals("Records officer", query("SELECT responsiblePerson FROM indicator_score"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachQuestionShowsItsOwnAnswerNotThePreviousOnes() {
        // A stored answer of 50 for question 122 of indicator 12, not yet sent.
        TestSupport.db().execSQL("INSERT INTO sims_answers (apiID, simsId, indicatorId, questionId, scoringId, answerJson, sent) VALUES ('', 1001, 12, 122, '50', '', 0)");
        SIMSQuestionsActivity numbers = questions("12", "null");
        EditText field = numbers.findViewById(R.id.txtResponseNumberPercent);
        // The 1 typed for the first question is replaced by question 122's stored 50 after moving
        // on, so the field shows the loaded answer, not the leftover text.
        field.setText("1");
        click(numbers, R.id.btnNextQuestion);
        assertEquals("50", field.getText().toString());

        SIMSQuestionsActivity yesNo = questions("11", "Check it");
        click(yesNo, R.id.radioYes);
        click(yesNo, R.id.btnNextQuestion);
        // On question 112 no radio button is checked (-1), and pressing Next with no choice is
        // refused with a message and saves nothing.
        assertEquals(-1, ((RadioGroup) yesNo.findViewById(R.id.switchYN)).getCheckedRadioButtonId());
        click(yesNo, R.id.btnNextQuestion);
        assertEquals("Either Yes or No is required!", ServerJobsTest.text(yesNo, R.id.txtMessage));
        assertNull(query("SELECT scoringId FROM sims_answers WHERE questionId = 112"));
    }

    @Test
    public void anIndicatorWithoutQuestionsCanBeSkippedAndTheLastQuestionCompletesOnANextQuestionScore() {
        // Indicator 99 has no questions; pressing Next on it must not stop the N/A button and
        // dialog from working afterwards.
        SIMSQuestionsActivity empty = questions("99", "Check it");
        click(empty, R.id.btnNextQuestion);
        click(empty, R.id.btnIndicatorNA);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, (int) new DbHelper(empty).checkIfIndicatorHasScore("99", "1001"));

        // Marking question 112's Y response with color NQ makes a yes there finish the indicator,
        // so the score dialog appears after the last answer.
        TestSupport.db().execSQL("UPDATE question_responses SET color = 'NQ' WHERE questionId = 112 AND scoring = 'Y'");
        SIMSQuestionsActivity activity = questions("11", "Check it");
        click(activity, R.id.radioYes);
        click(activity, R.id.btnNextQuestion);
        click(activity, R.id.radioYes);
        click(activity, R.id.btnNextQuestion);
        assertTrue(dialog().isShowing());
        assertEquals("Y", query("SELECT scoringId FROM sims_answers WHERE questionId = 112"));
    }

    @Test
    public void notApplicableSkipsTheIndicator() {
        SIMSQuestionsActivity activity = questions("11", "Check it");
        click(activity, R.id.btnIndicatorNA);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After N/A is confirmed, the check gives 0 for indicator 11 and the screen is finishing.
        assertEquals(0, (int) new DbHelper(activity).checkIfIndicatorHasScore("11", "1001"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachResponseTypeIsScoredAsTheResponsesSay() {
        DbHelper db = new DbHelper(TestSupport.context());
        // number and percent: the exact answer
        assertEquals("G", db.getQuestionResponse("121", "2", 0));
        // The third argument selects the response type; an answer with no matching response, like
        // 1 for question 121, gives the empty string.
        assertEquals("", db.getQuestionResponse("121", "1", 0));
        assertEquals("Y", db.getQuestionResponse("122", "50", 1));
        // choices: the count of ticked choices
        assertEquals("R", db.getQuestionResponse("212", "1", 3));
        assertEquals("Y", db.getQuestionResponse("212", "2", 3));
        assertEquals("G", db.getQuestionResponse("212", "3", 3));
        // division and indicators: the first "min:max" range that reaches the value
        assertEquals("R", db.getQuestionResponse("211", "50.0", 4));
        assertEquals("Y", db.getQuestionResponse("211", "75.0", 4));
        assertEquals("G", db.getQuestionResponse("211", "100.0", 4));
        assertEquals("G", db.getQuestionResponse("213", "5.0", 5));
        assertEquals("R", db.getQuestionResponse("213", "12.0", 5));
    }

    @Test
    public void aDivisionNumeratorCannotExceedItsDenominator() {
        SIMSQuestionsActivity activity = questions("21", "Count");
        ((EditText) activity.findViewById(R.id.numerator)).setText("5");
        ((EditText) activity.findViewById(R.id.denominator)).setText("3");
        // 5 over 3 is refused with a message, and no answer row is written.
        click(activity, R.id.btnNextQuestion);
        assertEquals("Numerator cannot be greater than denominator!", ServerJobsTest.text(activity, R.id.txtMessage));
        assertNull(query("SELECT scoringId FROM sims_answers"));

        ((EditText) activity.findViewById(R.id.numerator)).setText("3");
        ((EditText) activity.findViewById(R.id.denominator)).setText("4");
        click(activity, R.id.btnNextQuestion);
        // 3 of 4 is 75 percent; the INTEGER column keeps "75.0" as 75
        assertEquals("75", query("SELECT scoringId FROM sims_answers WHERE questionId = 211"));
        // The raw numerator is kept in answerJson next to the percentage.
        assertTrue(query("SELECT answerJson FROM sims_answers").contains("\"numerator\":3"));
    }

    @Test
    public void anAnswerAlreadyUploadedIsNotRewritten() {
        // Question 111 is seeded as already uploaded: sent = 1, server apiID 900 and answer Y.
        TestSupport.db().execSQL("INSERT INTO sims_answers (apiID, simsId, indicatorId, questionId, scoringId, answerJson, sent) VALUES (900, 1001, 11, 111, 'Y', '', 1)");
        SIMSQuestionsActivity activity = questions("11", "Check it");
        click(activity, R.id.radioNo);
        click(activity, R.id.btnNextQuestion);

        // Answering No afterwards neither adds a second row nor changes the stored Y.
        assertEquals("1", query("SELECT COUNT(*) FROM sims_answers"));
        assertEquals("Y", query("SELECT scoringId FROM sims_answers WHERE apiID = 900 AND sent = 1"));
    }
}
