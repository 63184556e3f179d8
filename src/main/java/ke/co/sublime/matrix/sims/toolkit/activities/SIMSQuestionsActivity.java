/*
 * Runs the questions of one indicator in a SIMS assessment, one question at a time, and saves both
 * the answers and the indicator's score to the local SQLite database. onCreate fills the header
 * from intent extras and starts dbGetSIMSQuestions, which loads the indicator's questions and then
 * shows the first one through setQuestion. The Next handler reads the input widget that matches
 * the current response type, saves the answer with saveQuestionAnswer, and asks DbHelper for a
 * score. It then either moves questionIndex forward or opens a dialog that calls
 * saveIndicatorScore and finishes the activity. The handlers share questionIndex, simsQuestion,
 * questionId and questionResponseType, and they rely on setQuestion having set these first.
 */
package ke.co.sublime.matrix.sims.toolkit.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ke.co.sublime.matrix.sims.toolkit.R;
import ke.co.sublime.matrix.sims.toolkit.adapters.QuestionChoicesAdapter;
import ke.co.sublime.matrix.sims.toolkit.lib.DbHelper;
import ke.co.sublime.matrix.sims.toolkit.lib.RecyclerTouchListener;
import ke.co.sublime.matrix.sims.toolkit.models.SIMSQuestion;
import ke.co.sublime.matrix.sims.toolkit.models.SIMSQuestionChoices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all of its state in fields because the anonymous click listeners and the dialog listeners
 * read and update the same current question, answer and JSON payload.
 */
public class SIMSQuestionsActivity extends AppCompatActivity {

    /**
     * Zero-based index into simsQuestionList of the question on screen. Next, Previous and
     * buttonStatus move it or compare it against the question count.
     */
    private Integer questionIndex = 0;
    /**
     * Built with the activity as its context. The background loader and the UI-thread handlers
     * both use it, and onDestroy closes it.
     */
    DbHelper mDbHelper = new DbHelper(this);
    /**
     * Filled by dbGetSIMSQuestions in ascending apiID order, so the question shown as "Q1" is
     * always index 0.
     */
    public List<SIMSQuestion> simsQuestionList = new ArrayList<>();
    private TextView facilityName;
    private TextView facilityMFL;
    private TextView locationDetails;
    private TextView simsPeriod;
    private TextView simsDate;
    private TextView simsScoreType;
    private TextView simsAssessors;
    private TextView simsCategories;
    private TextView simsCompleteness;
    private TextView simsStatus;
    private TextView categoryCode;
    private TextView categoryTitle;
    private TextView noOfIndicators;
    private TextView indicatorCode;
    private TextView indicatorTitle;
    private TextView noOfQuestions;
    private TextView indicatorStandard;
    private TextView indicatorInstructions;
    private TextView txtCorrectiveAction;
    private TextView txtResponsiblePerson;
    private TextView txtQuestion;
    private TextView txtQuestionHint;
    private TextView txtAnswer;
    private EditText txtNumberPercent;
    private RadioGroup aSwitchYN;
    private RadioButton radioYesNoButton;
    private RadioButton btnYes;
    private RadioButton btnNo;
    /**
     * simsId and indicatorId come from intent extras and key every row written to sims_answers and
     * indicator_score. questionId is the apiID of the current question.
     */
    private String simsId;
    private String indicatorId;
    private Integer questionId;
    /**
     * The question currently shown. saveQuestionAnswer and the Next handler read its sent flag to
     * refuse changes once it has been uploaded.
     */
    private SIMSQuestion simsQuestion;
    private RelativeLayout layoutSIMS;
    private EditText numerator;
    private EditText denominator;
    private RelativeLayout divisionLayout;
    private RelativeLayout divisionLayout2;
    private Button btnIndicatorNA;
    private Button btnNextQuestion;
    private Button btnPrevQuestion;
    /**
     * Incremented once per loaded row, so after loading it equals simsQuestionList.size().
     * buttonStatus uses it to find the last index.
     */
    private Integer countQuestions = 0;
    private TextView txtNumerator;
    private TextView txtDenominator;
    private Double division;
    private RecyclerView recyclerView;
    /**
     * Response type code that setQuestion sets and the Next handler switches on: 0 number, 1
     * percent, 2 YN, 3 choices, 4 division, 5 indicators.
     */
    private Integer questionResponseType;
    /**
     * Backing list that is handed to QuestionChoicesAdapter by reference. setQuestion clears and
     * refills this same instance so the adapter sees the new choices after notifyDataSetChanged.
     */
    private List<SIMSQuestionChoices> simsQuestionChoicesList = new ArrayList<>();
    private TextView txtMessages;
    ArrayList<Integer> selectedChoices = new ArrayList<>();
    private RelativeLayout messagesLayout;
    private QuestionChoicesAdapter mAdapter;
    private TextInputLayout correctiveActionLayout;
    private String correctiveAction = "";
    /**
     * The last answer saved. It is passed to DbHelper.getQuestionResponse to work out the
     * indicator score.
     */
    private String answer = "0";
    /**
     * JSON payload stored in the answerJson column for the choices, division and indicators types.
     * For the other types an empty string is stored instead.
     */
    private JSONObject answerResponses = new JSONObject();
    /**
     * "Y" or "N" once a radio button has been picked, otherwise empty. The YN case of the Next
     * handler refuses to save while it is empty.
     */
    private String radioYesNo = "";
    private RelativeLayout actionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simsquestions);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        facilityName = findViewById(R.id.txtFacility);
        facilityMFL = findViewById(R.id.mflCode);
        locationDetails = findViewById(R.id.locationDetails);

        categoryCode = findViewById(R.id.categoryCode);
        categoryTitle = findViewById(R.id.categoryTitle);
        noOfIndicators = findViewById(R.id.noOfIndicators);

        indicatorCode = findViewById(R.id.indicatorCode);
        indicatorTitle = findViewById(R.id.indicatorTitle);
        noOfQuestions = findViewById(R.id.noOfQuestions);
        indicatorStandard = findViewById(R.id.indicatorStandard);
        indicatorInstructions = findViewById(R.id.indicatorInstructions);
        btnIndicatorNA = findViewById(R.id.btnIndicatorNA);

        facilityName.setText(getIntent().getStringExtra("facilityName"));
        facilityMFL.setText(getIntent().getStringExtra("facilityMFL"));
        locationDetails.setText(getIntent().getStringExtra("locationDetails"));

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

        // Shows the progress as plain text. For example, completed "3" and target "10" display as
        // "3 of 10".
        simsCompleteness.setText(getIntent().getStringExtra("completed") + " of " + getIntent().getStringExtra("target"));
        simsId = getIntent().getStringExtra("simsId");
        categoryCode.setText(getIntent().getStringExtra("categoryCode"));
        categoryTitle.setText(getIntent().getStringExtra("categoryTitle"));
        noOfIndicators.setText("Indicators: " + getIntent().getStringExtra("noOfIndicators"));
        // equals is called on the extra, so it must always be supplied. The literal text "null"
        // marks an indicator with no instructions, which hides both the instructions and the
        // not-applicable button.
        if (!getIntent().getStringExtra("indicatorInstructions").equals("null")) {
            SpannableStringBuilder SS = new SpannableStringBuilder("INSTRUCTIONS: " + getIntent().getStringExtra("indicatorInstructions"));
            SS.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            indicatorInstructions.setText(SS);
            btnIndicatorNA.setVisibility(View.VISIBLE);
        } else {
            indicatorInstructions.setVisibility(View.GONE);
            btnIndicatorNA.setVisibility(View.GONE);
        }

        // Sets the instruction text a second time with a bold span of 13 characters, exactly the
        // length of "INSTRUCTIONS:". If the view was hidden above it stays GONE, because only its
        // text changes here.
        SpannableStringBuilder SS = new SpannableStringBuilder("INSTRUCTIONS: " + getIntent().getStringExtra("indicatorInstructions"));
        SS.setSpan(new StyleSpan(Typeface.BOLD), 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        indicatorInstructions.setText(SS);
        // "STANDARD:" is 9 characters long, so the span bolds the label and its colon. The
        // trailing newline adds space below the standard.
        SS = new SpannableStringBuilder("STANDARD: " + getIntent().getStringExtra("indicatorStandard") + "\n");
        SS.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        indicatorStandard.setText(SS);
        indicatorCode.setText(getIntent().getStringExtra("indicatorCode"));
        indicatorTitle.setText(getIntent().getStringExtra("indicatorTitle"));
        noOfQuestions.setText("Questions: " + getIntent().getStringExtra("noOfQuestions"));
        indicatorId = getIntent().getStringExtra("indicatorId");
        txtCorrectiveAction = findViewById(R.id.txtCorrectiveAction);
        txtResponsiblePerson = findViewById(R.id.txtResponsiblePerson);
        // A non-empty corrective action extra means the indicator already has a saved action, so
        // that action and the responsible person are shown. "Corrective Action:" is 18 characters,
        // so the span to 19 also covers the space after the colon.
        if (getIntent().getStringExtra("correctiveAction").length() > 0) {
            SS = new SpannableStringBuilder("Corrective Action: " + getIntent().getStringExtra("correctiveAction"));
            SS.setSpan(new StyleSpan(Typeface.BOLD), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtCorrectiveAction.setText(SS);

            SS = new SpannableStringBuilder("Responsible : " + getIntent().getStringExtra("responsiblePerson"));
            SS.setSpan(new StyleSpan(Typeface.BOLD), 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtResponsiblePerson.setText(SS);
        } else {
            txtCorrectiveAction.setVisibility(View.GONE);
            txtResponsiblePerson.setVisibility(View.GONE);
        }

        // doInBackground runs on a worker thread. onPostExecute is queued on the main thread, so
        // it can only run after onCreate returns and every view below has been found.
        new dbGetSIMSQuestions().execute();

        layoutSIMS = findViewById(R.id.layoutSIMS);
        layoutSIMS.setVisibility(View.VISIBLE);

        txtQuestion = findViewById(R.id.txtQuestion);
        txtQuestionHint = findViewById(R.id.questionScoringHint);
        txtNumberPercent = findViewById(R.id.txtResponseNumberPercent);
        aSwitchYN = findViewById(R.id.switchYN);
        radioYesNoButton = findViewById(R.id.radioNo);
        btnNextQuestion = findViewById(R.id.btnNextQuestion);
        btnPrevQuestion = findViewById(R.id.btnPrevQuestion);

        divisionLayout = findViewById(R.id.divisionLayout);
        divisionLayout2 = findViewById(R.id.divisionLayout2);
        txtNumerator = findViewById(R.id.txtNumerator);
        numerator = findViewById(R.id.numerator);
        txtDenominator = findViewById(R.id.txtDenominator);
        denominator = findViewById(R.id.denominator);
        recyclerView = findViewById(R.id.recycler_view);
        // The adapter wraps simsQuestionChoicesList itself. Selection state lives on the
        // SIMSQuestionChoices models, and the choices case of the Next handler reads it back from
        // them.
        mAdapter = new QuestionChoicesAdapter(simsQuestionChoicesList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        txtAnswer = findViewById(R.id.txtAnswer);
        messagesLayout = findViewById(R.id.messagesLayout);
        txtMessages = findViewById(R.id.txtMessage);
        txtMessages.setVisibility(View.GONE);

        // Saves the current answer, then uses the score from getQuestionResponse to decide between
        // moving to the next question and closing the indicator. An early return on a validation
        // failure skips both the save and the scoring.
        btnNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An indicator with no questions has no type and nothing to answer.
                if (questionResponseType == null) {
                    return;
                }
                switch (questionResponseType) {
                    case 0: //number
                        // Number and percent answers are saved as the raw field text with no JSON
                        // payload. The same input field serves both types.
                        answer = txtNumberPercent.getText().toString();
                        saveQuestionAnswer(answer,"");
                        break;

                    case 1: //percent
                        answer = txtNumberPercent.getText().toString();
                        saveQuestionAnswer(answer,"");
                        break;

                    case 2: //YN
                        // A YN answer is only saved once radioYesNo holds "Y" or "N". Otherwise a
                        // red message is shown and nothing is saved.
                        if (radioYesNo.length() > 0) {
                            answer = radioYesNo;
                            saveQuestionAnswer(answer,"");
                        } else {
                            showMessage("Either Yes or No is required!", false);
                            return;
                        }

                        break;

                    case 3: //choices
                        try {
                            // Builds {"questionId": id, "responses": [ids of selected choices]}.
                            // The answer is the number of selected choices, so two ticked boxes
                            // give "2", and none gives "0".
                            answerResponses = new JSONObject();
                            JSONArray responses = new JSONArray();
                            answerResponses.put("questionId", questionId);
                            for (SIMSQuestionChoices choice: simsQuestionChoicesList) {
                                if (choice.getSelected()) {
                                    responses.put(choice.getChoiceId());
                                }
                            }
                            answer = "" + responses.length();
                            answerResponses.put("responses", responses);

                        } catch (JSONException exc) {

                        }
                        saveQuestionAnswer(answer, answerResponses.toString());
                        break;

                    case 4: //division
                        // Both fields must be non-empty before parsing. Each failure shows its own
                        // message and returns without saving.
                        if (numerator.getText().toString().length() < 1) {
                            showMessage("Numerator is required!", false);
                            return;
                        } else if (denominator.getText().toString().length() < 1) {
                            showMessage("Denominator is required!", false);
                            return;
                        }

                        Double num = Double.parseDouble(numerator.getText().toString());
                        Double denom = Double.parseDouble(denominator.getText().toString());

                        // Requiring num ≤ denom keeps the percentage at or below 100 when the
                        // denominator is positive, and a zero denominator has no percentage.
                        if (num > denom) {
                            showMessage("Numerator cannot be greater than denominator!", false);
                            return;
                        } else if (denom == 0) {
                            showMessage("Denominator cannot be zero!", false);
                            return;
                        }

                        txtMessages.setText("");
                        txtMessages.setVisibility(View.GONE);

                        // Converts the ratio to a whole percentage rounded down. For example, 7 /
                        // 9 = 0.777…, ×100 = 77.77…, floor gives 77.0, and the answer string
                        // becomes "77.0".
                        Double division = num / denom;
                        division = Math.floor(division * 100);

                        txtAnswer.setText("" + division);
                        try {
                            answerResponses = new JSONObject();
                            JSONObject responses = new JSONObject();
                            answerResponses.put("questionId", questionId);
                            responses.put("numerator", num);
                            responses.put("denominator", denom);
                            answerResponses.put("responses", responses);
                        } catch (JSONException exc) {

                        }
                        answer = "" + division;
                        saveQuestionAnswer("" + division, answerResponses.toString());

                        break;
                    case 5: //indicators
                        if (numerator.getText().toString().length() < 1) {
                            showMessage("# in DATIM Report is required!", false);
                            return;
                        } else if (denominator.getText().toString().length() < 1) {
                            showMessage("# in Facility Report is required!", false);
                            return;
                        }

                        Double datim = Double.parseDouble(numerator.getText().toString());
                        Double facilityReport = Double.parseDouble(denominator.getText().toString());
                        if (facilityReport == 0) {
                            showMessage("# in Facility Report cannot be zero!", false);
                            return;
                        }

                        // Absolute percentage difference of the DATIM count A from the facility
                        // count B, measured against B and rounded down. For example, A = 90 and B
                        // = 100 gives (−10 / 100) × 100 = −10, which becomes 10.0.
                        Double variation = ((datim - facilityReport) / facilityReport) * 100;
                        variation = Math.abs(variation);
                        variation = Math.floor(variation);

                        txtAnswer.setText("" + variation);
                        try {
                            answerResponses = new JSONObject();
                            JSONObject responses = new JSONObject();
                            answerResponses.put("questionId", questionId);
                            responses.put("datim", datim);
                            responses.put("report", facilityReport);
                            answerResponses.put("responses", responses);
                        } catch (JSONException exc) {

                        }
                        answer = "" + variation;
                        saveQuestionAnswer("" + variation, answerResponses.toString());

                        break;
                }

                // Scores the answer just saved. "NQ" keeps the flow going (the last question keeps
                // its Complete label), while "R", "G" or "Y" turn Next into a coloured Complete
                // button. Any other value leaves the button as it was.
                final String response = mDbHelper.getQuestionResponse("" + questionId, answer, questionResponseType);
                switch (response) {
                    case "NQ":
                        if (simsQuestionList.size() - 1 != questionIndex) {
                            btnNextQuestion.setText("Next");
                        }
                        break;

                    case "R":
                        btnNextQuestion.setText("Complete");
                        btnNextQuestion.setBackgroundColor(Color.RED);
                        break;

                    case "G":
                        btnNextQuestion.setText("Complete");
                        btnNextQuestion.setBackgroundColor(Color.GREEN);
                        break;

                    case "Y":
                        btnNextQuestion.setText("Complete");
                        btnNextQuestion.setBackgroundColor(Color.YELLOW);
                        break;

                }

                // The test is on the button label, not on the response. On the last question,
                // buttonStatus has already labelled the button Complete, so this branch runs there
                // even when the response is "NQ", and it takes the corrective-action path because
                // that is not "G".
                if (btnNextQuestion.getText().toString().contains("Complete")) {
                    // saveQuestionAnswer has already returned without writing for an uploaded
                    // question. This check also blocks the indicator score from being rewritten.
                    if (simsQuestion.getSentToServer()) {
                        showMessage("Questions that have uploaded to the server cannot be modified!", false);
                        return;
                    }

                    // Any score other than green opens a dialog that asks for a corrective action
                    // and a responsible person before the score is saved.
                    if (!response.equalsIgnoreCase("G")) {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(SIMSQuestionsActivity.this);

                        alert.setTitle("Indicator Score: " + response + " Corrective Action?");

                        LayoutInflater li = LayoutInflater.from(SIMSQuestionsActivity.this);
                        // The content root is passed only so the inflated view gets correct layout
                        // parameters. attachToRoot is false because the dialog takes ownership of
                        // the view.
                        View promptsView = li.inflate(R.layout.dialog_corrective_action, findViewById(android.R.id.content), false);

                        final EditText input = promptsView.findViewById(R.id.input);
                        final AutoCompleteTextView responsiblePerson = promptsView.findViewById(R.id.responsiblePerson);
                        correctiveActionLayout = promptsView.findViewById(R.id.correctiveActionLayout);

                        alert.setView(promptsView);
                        // Not cancelable, so the dialog can only be closed with Save, which checks
                        // its input, or with Cancel.
                        alert.setCancelable(false);

                        // Real handling is attached after show() so the dialog stays open on validation errors
                        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                        // Cancel only resets the Next button. Its colour goes back to the default,
                        // and its label becomes Complete on the last index or Next anywhere else.
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showMessage("Saving cancelled. Question answers not saved.", false);
                                btnNextQuestion.setBackgroundColor(getResources().getColor(R.color.btnNext));
                                if (simsQuestionList.size() - 1 == questionIndex) {
                                    btnNextQuestion.setText("Complete");
                                } else {
                                    btnNextQuestion.setText("Next");
                                }
                            }
                        });

                        // The positive button only exists after show(), so getButton must come
                        // after create() and show().
                        final AlertDialog dialog = alert.create();
                        dialog.show();

                        // Replacing the button's click listener stops the automatic dismiss. An
                        // empty action marks the field with an error and leaves the dialog open.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                correctiveAction = input.getText().toString();
                                if (correctiveAction.length() > 0) {
                                    // The score is saved before the text is appended to the header
                                    // views. finish() then closes the activity, so the calling
                                    // screen is shown next.
                                    saveIndicatorScore(indicatorId, response, correctiveAction, simsId, responsiblePerson.getText().toString());
                                    txtCorrectiveAction.append(correctiveAction);
                                    txtResponsiblePerson.append(responsiblePerson.getText().toString());
                                    showMessage("Indicator saved successfully.", true);
                                    finish();
                                } else {
                                    correctiveActionLayout.setError("Corrective action is required!");
                                    showMessage("Corrective action is required!", false);
                                }
                            }
                        });
                    } else {
                        // A green score needs no corrective action. Save stores the score with an
                        // empty action and an empty responsible person, then finishes.
                        final AlertDialog.Builder alert = new AlertDialog.Builder(SIMSQuestionsActivity.this);

                        alert.setTitle("Indicator Score: "+ response);
                        alert.setMessage("Save indicator and question answers?");
                        alert.setCancelable(false);

                        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                saveIndicatorScore(indicatorId, response, "", simsId,"");
                                showMessage("Indicator saved successfully!", true);
                                finish();
                            }
                        });

                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showMessage("Saving cancelled. Question answers not saved", false);
                                btnNextQuestion.setBackgroundColor(getResources().getColor(R.color.btnNext));
                                if (simsQuestionList.size() - 1 == questionIndex) {
                                    btnNextQuestion.setText("Complete");
                                } else {
                                    btnNextQuestion.setText("Next");
                                }
                            }
                        });

                        alert.show();
                    }
                } else {
                    // Moves to the next index. The last index is never passed here because
                    // buttonStatus has already labelled it Complete, which sends the click down
                    // the completion branch instead.
                    if (countQuestions > 1) {
                        questionIndex = questionIndex + 1;
                        setQuestion(questionIndex);
                    }
                }
            }
        });

        // buttonStatus disables this button at index 0, which keeps questionIndex from going below
        // zero. The label is reset because leaving the last question must undo its Complete label.
        btnPrevQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionIndex = questionIndex - 1;
                btnNextQuestion.setText("Next");
                setQuestion(questionIndex);
            }
        });

        // Marks the whole indicator as not applicable by saving the score "0" and finishing,
        // without touching any question answers.
        btnIndicatorNA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An indicator with no questions has no current question, and can be skipped.
                if (simsQuestion != null && simsQuestion.getSentToServer()) {
                    Toast.makeText(getApplicationContext(),"Questions that have uploaded to the server cannot be modified!", Toast.LENGTH_SHORT).show();
                    return;
                }

                final AlertDialog.Builder alert = new AlertDialog.Builder(SIMSQuestionsActivity.this);
                alert.setTitle("Skip CEE?");
                alert.setMessage("Click Continue to permanently skip the CEE in this SIMS.");
                alert.setCancelable(false);

                alert.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // "0" matches none of the cases in saveIndicatorScore's switch, so the
                        // scoringId column gets code's initial value.
                        saveIndicatorScore(indicatorId, "0", "", simsId, "");
                        showMessage("Indicator skipped successfully!", true);
                        Toast.makeText(SIMSQuestionsActivity.this, "Indicator skipped successfully!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                alert.show();
            }
        });

        // The floating action button is hidden right after it is set up and nothing in the
        // activity shows it again.
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        fab.hide();

        // The up arrow is handled as android.R.id.home in onOptionsItemSelected, which calls
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows a message in blue for success or red for failure, then hides it again.
     */
    private void showMessage(String message, Boolean success) {
        if (success) {
            txtMessages.setTextColor(Color.BLUE);
        } else {
            txtMessages.setTextColor(Color.RED);
        }

        txtMessages.setText(message);
        txtMessages.setVisibility(View.VISIBLE);
        // The Handler runs the hide on the main thread after 2500 ms. A message shown less than
        // 2500 ms after an earlier one is hidden by the earlier timer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                txtMessages.setVisibility(View.GONE);
            }
        }, 2500);

    }

    /**
     * Shows the question at the given zero-based index. It sets the widgets for its response type,
     * restores any saved answer, and updates the navigation buttons.
     */
    private void setQuestion(final Integer question) {

        // With no questions loaded, nothing is shown and the type and current question stay unset.
        if (simsQuestionList.size() == 0) {
            return;
        }

        // Converts to one-based numbering for display. For example, index 0 with a total of "5"
        // shows "Q1/5: ".
        Integer number = question + 1;
        simsQuestion = simsQuestionList.get(question);
        questionId = simsQuestion.getQuestionId();

        // A question with the eye flag gets the eye icon on the left of the question text.
        if (simsQuestion.getHasEye()) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_eye);
            txtQuestion.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            txtQuestion.setText("Q" + number + "/" + getIntent().getStringExtra("noOfQuestions") + ": ");
        } else {
            txtQuestion.setText("Q" + number + "/" + getIntent().getStringExtra("noOfQuestions") + ": ");
        }

        // API 24 and later use the fromHtml overload that takes flags. Older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtQuestion.append(Html.fromHtml(simsQuestion.getQuestion(), Html.FROM_HTML_MODE_COMPACT));
            txtQuestionHint.setText("");

            // Each scoring-hint entry becomes one line "If key - value". HashMap has no fixed
            // iteration order, so the order of the lines is not guaranteed.
            for (HashMap.Entry<String, String> map: simsQuestion.getResponses().entrySet()) {
                txtQuestionHint.append(Html.fromHtml("If " + map.getKey() + " - " + map.getValue() + "<br>", Html.FROM_HTML_MODE_COMPACT));
            }


        } else {
            txtQuestion.append(Html.fromHtml(simsQuestion.getQuestion()));
            txtQuestionHint.setText("");

            for (HashMap.Entry<String, String> map: simsQuestion.getResponses().entrySet()) {
                txtQuestionHint.append(TextUtils.concat("If " + Html.fromHtml(map.getKey() + " - " + map.getValue() + "<br>")));
            }
        }

        // The response string from the questions table chooses which input widgets are visible and
        // sets the matching questionResponseType code. A string with no case here leaves the
        // previous type in place.
        switch (simsQuestion.getResponse()) {
            case "YN":
                aSwitchYN.setVisibility(View.VISIBLE);
                txtNumberPercent.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                questionResponseType = 2;
                divisionLayout.setVisibility(View.GONE);
                divisionLayout2.setVisibility(View.GONE);

                setAnswerIfExists(simsQuestion, "YN");

                break;

            case "percent":
                txtNumberPercent.setVisibility(View.VISIBLE);
                aSwitchYN.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                divisionLayout.setVisibility(View.GONE);
                divisionLayout2.setVisibility(View.GONE);
                questionResponseType = 1;
                // The field shows this question's saved answer, or nothing.
                txtNumberPercent.setText(simsQuestion.getAnswer());
                break;

            case "number":
                aSwitchYN.setVisibility(View.GONE);
                txtNumberPercent.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                divisionLayout.setVisibility(View.GONE);
                divisionLayout2.setVisibility(View.GONE);
                questionResponseType = 0;
                txtNumberPercent.setText(simsQuestion.getAnswer());
                break;

            case "choices":
                aSwitchYN.setVisibility(View.GONE);
                txtNumberPercent.setVisibility(View.GONE);
                divisionLayout.setVisibility(View.GONE);
                divisionLayout2.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // The choice models are rebuilt from the question's choice map. Uploaded questions
                // get disabled models so their selections can't be changed.
                simsQuestionChoicesList.clear();
                Boolean enableChoices = true;
                if (simsQuestion.getSentToServer()) {
                    enableChoices = false;
                }
                for (HashMap.Entry<Integer, String> map: simsQuestion.getChoices().entrySet()) {
                    SIMSQuestionChoices choice = new SIMSQuestionChoices(map.getKey(), map.getValue(), questionId, false, enableChoices);
                    simsQuestionChoicesList.add(choice);
                }

                mAdapter.notifyDataSetChanged();
                selectedChoices.clear();

                recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {

                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

                questionResponseType = 3;
                setAnswerIfExists(simsQuestion, "choices");
                break;

            case "division":
                aSwitchYN.setVisibility(View.GONE);
                txtNumberPercent.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                questionResponseType = 4;
                divisionLayout.setVisibility(View.VISIBLE);
                divisionLayout2.setVisibility(View.VISIBLE);

                // "Numerator:" is 10 characters, so SS1 bolds the label. SS2's span to 13 covers
                // "Denominator:" plus the following space.
                SpannableStringBuilder SS1 = new SpannableStringBuilder("Numerator: " + simsQuestion.getNumerator());
                SpannableStringBuilder SS2 = new SpannableStringBuilder("Denominator: " + simsQuestion.getDenominator());
                SS1.setSpan(new StyleSpan(Typeface.BOLD), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SS2.setSpan(new StyleSpan(Typeface.BOLD), 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtNumerator.setText(SS1);
                txtDenominator.setText(SS2);

                // The fields are cleared first so they stay blank when setAnswerIfExists finds no
                // saved JSON.
                numerator.setText("");
                numerator.setHint("numerator");
                denominator.setText("");
                denominator.setHint("denominator");

                setAnswerIfExists(simsQuestion, "division");

                break;
            case "indicators":
                aSwitchYN.setVisibility(View.GONE);
                txtNumberPercent.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                questionResponseType = 5;
                divisionLayout.setVisibility(View.VISIBLE);
                divisionLayout2.setVisibility(View.VISIBLE);

                // The spans of 18 and 23 characters bold the "(A)" and "(B)" labels through their
                // colons.
                SS1 = new SpannableStringBuilder("(A) DATIM Report: ");
                SS2 = new SpannableStringBuilder("(B) Facility Report(s): ");
                SS1.setSpan(new StyleSpan(Typeface.BOLD), 0, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SS2.setSpan(new StyleSpan(Typeface.BOLD), 0, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtNumerator.setText(SS1);
                txtDenominator.setText(SS2);

                numerator.setText("");
                denominator.setText("");
                numerator.setHint("# in datim");
                numerator.setText("");
                denominator.setHint("# in report");
                denominator.setText("");

                setAnswerIfExists(simsQuestion, "indicators");
                break;
        }

        buttonStatus();
    }

    /**
     * Stores the picked radio button as "Y" or "N" in radioYesNo, which the YN case of the Next
     * handler saves. It also keeps radioYesNoButton pointing at the checked button.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radioNo:
                if (checked) {
                    radioYesNo = "N";
                    radioYesNoButton = findViewById(R.id.radioNo);
                }
                break;
            case R.id.radioYes:
                if (checked) {
                    radioYesNo = "Y";
                    radioYesNoButton = findViewById(R.id.radioYes);
                }
                break;
        }

        Toast.makeText(this, radioYesNo, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the stored answer in txtAnswer and refills the input widgets for the given response
     * type from the saved answer and its JSON.
     */
    private void setAnswerIfExists(SIMSQuestion simsQuestion, String response) {
        txtAnswer.setText(simsQuestion.getAnswer());
        // Uploaded division and indicators answers are frozen; the fields open again for an
        // unsent question after an uploaded one.
        numerator.setEnabled(!simsQuestion.getSentToServer());
        denominator.setEnabled(!simsQuestion.getSentToServer());
        switch (response) {
            case "division":
                try {
                    // With no saved answer, jsonAnswer is empty and the JSONObject constructor
                    // throws. The exception is caught, so the fields keep the blanks that
                    // setQuestion set.
                    JSONObject theAnswer = new JSONObject(simsQuestion.getJsonAnswer()).getJSONObject("responses");
                    String num = theAnswer.getString("numerator");
                    String denom = theAnswer.getString("denominator");

                    numerator.setText(num);
                    denominator.setText(denom);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "indicators":
                try {
                    JSONObject theAnswer = new JSONObject(simsQuestion.getJsonAnswer()).getJSONObject("responses");
                    String datim = theAnswer.getString("datim");
                    String report = theAnswer.getString("report");

                    numerator.setText(datim);
                    denominator.setText(report);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "YN":
                // "Y" or "N" in either case checks the matching button and primes radioYesNo. Any
                // other stored answer clears both buttons and radioYesNo.
                if (simsQuestion.getAnswer().equalsIgnoreCase("Y")) {
                    radioYesNoButton = findViewById(R.id.radioYes);
                    radioYesNoButton.setChecked(true);
                    radioYesNo = "Y";
                } else if(simsQuestion.getAnswer().equalsIgnoreCase("N")) {
                    radioYesNoButton = findViewById(R.id.radioNo);
                    radioYesNoButton.setChecked(true);
                    radioYesNo = "N";
                } else {
                    radioYesNoButton = findViewById(R.id.radioNo);
                    aSwitchYN.clearCheck();
                    radioYesNo = "";
                }

                // Uploaded YN answers are frozen by making both radio buttons unclickable; unsent
                // ones can be clicked again.
                btnYes = findViewById(R.id.radioYes);
                btnNo = findViewById(R.id.radioNo);

                btnYes.setClickable(!simsQuestion.getSentToServer());
                btnNo.setClickable(!simsQuestion.getSentToServer());
                break;

            case "choices":
                try {
                    // Marks each choice model whose id equals one of the stored response ids. The
                    // nested loop compares every stored id with every choice.
                    JSONObject theAnswer = new JSONObject(simsQuestion.getJsonAnswer());
                    JSONArray choices = theAnswer.getJSONArray("responses");

                    for (int i = 0; i < choices.length(); i++) {
                        for (SIMSQuestionChoices choice : simsQuestionChoicesList) {
                            if (choice.getChoiceId().equals(choices.get(i))) {
                                choice.setSelected(true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Writes or overwrites the answer row for the current question, unless that question has
     * already been uploaded.
     */
    private void saveQuestionAnswer(String answer, String jsonAnswer) {
        if (simsQuestion.getSentToServer()) {
            return;
        }

        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // apiID stays empty and sent is 0, which marks the row as not yet uploaded.
        values.put("apiID", "");
        values.put("indicatorId", indicatorId);
        values.put("questionId", questionId);
        values.put("simsId", simsId);
        values.put("scoringId", answer);
        values.put("answerJson", jsonAnswer);
        values.put("sent", 0);

        // Insert or replace the row
        db.replace("sims_answers", null, values);
        // The SIMS completion count is refreshed after every saved answer, and the in-memory
        // question is marked as answered.
        mDbHelper.updateSIMSCompleted(simsId);
        simsQuestion.setAnswered(true);
    }

    /**
     * Writes the indicator's score code, corrective action and responsible person with SQLite's
     * insert-or-replace. Unlike saveQuestionAnswer, it does not check whether anything has been
     * uploaded.
     */
    private void saveIndicatorScore(String indicatorId, String score, String action, String simsId, String responsiblePerson) {
        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Map the score letter to its scoring code
        String code = "";
        // For example, "R" is stored as "1" and "G" as "3". A score with no case here stores
        // code's initial value.
        switch (score) {
            case "NQ": //no questions
                code = "0";
                break;
            case "R":
                code = "1";
                break;
            case "Y":
                code = "2";
                break;
            case "G":
                code = "3";
                break;
        }

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // Each row is keyed by indicatorId and simsId. The action and responsible person are empty
        // strings for green or skipped indicators.
        values.put("apiID", "");
        values.put("indicatorId", indicatorId);
        values.put("scoringId", code);
        values.put("simsId", simsId);
        values.put("action", action);
        values.put("responsiblePerson", responsiblePerson );

        // Insert or replace the row
        db.replace("indicator_score", null, values);
    }

    /**
     * Sets the enabled state of Previous and Next, and the Complete label, from questionIndex and
     * countQuestions.
     */
    private void buttonStatus() {
        // Index of the last question. With a single question, endQ and questionIndex are both 0, so
        // Next shows Complete at once and Previous stays disabled.
        Integer endQ = countQuestions - 1;

        // Any middle index enables both buttons. For example, with 3 questions and questionIndex = 1,
        // both are enabled.
        if (countQuestions > questionIndex && questionIndex > 0) {
            btnNextQuestion.setEnabled(true);
            btnPrevQuestion.setEnabled(true);
        }

        // The first question can't go back, so Previous is disabled.
        if (questionIndex == 0) {
            btnNextQuestion.setEnabled(true);
            btnPrevQuestion.setEnabled(false);
        }

        // On the last index, Next becomes Complete. Previous is enabled only when there is an
        // earlier question to go back to.
        if (endQ == questionIndex) {
            btnNextQuestion.setText("Complete");
            if (countQuestions > 1) {
                btnPrevQuestion.setEnabled(true);
            }
        }
    }

    /**
     * Loads the indicator's questions together with their hints, choices and saved answers off the
     * main thread, then shows the first question on the main thread.
     */
    private class dbGetSIMSQuestions extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads the questions table filtered by indicatorId and sorted by apiID. The apiID is
            // used as the question id everywhere else in the activity.
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            Cursor cursor = db.query(
                    "questions",
                    new String[] {"_id", "apiID", "indicatorId", "question", "rank_order", "response", "eyes", "questionColor"},
                    "indicatorId = ?",
                    new String[] {"" + indicatorId},
                    null, null,
                    "apiID ASC"
            );

            while (cursor.moveToNext()) {
                Integer questionId = cursor.getInt(cursor.getColumnIndexOrThrow("apiID"));
                Integer indicatorID = cursor.getInt(cursor.getColumnIndexOrThrow("indicatorId"));
                Integer rankOrder = cursor.getInt(cursor.getColumnIndexOrThrow("rank_order"));
                String question = cursor.getString(cursor.getColumnIndexOrThrow("question"));
                String response = cursor.getString(cursor.getColumnIndexOrThrow("response"));
                Integer eyes = cursor.getInt(cursor.getColumnIndexOrThrow("eyes"));
                // A stored eyes value of 1 means the question carries the eye flag. Any other
                // value means it doesn't.
                Boolean hasEyes = (eyes == 1) ? true: false;
                String color = cursor.getString(cursor.getColumnIndexOrThrow("questionColor"));
                HashMap<String, String> responses = mDbHelper.getQuestionResponses(questionId);
                HashMap<Integer, String> choices = mDbHelper.getQuestionChoices(questionId);
                // numerator starts out as the response type text and denominator as empty. Only
                // division questions replace them, with the helper's pair (index 0 numerator,
                // index 1 denominator).
                String numerator = "" + response;
                String denominator = "";
                String answer = "";
                String jsonAnswer = "";
                Boolean sent = false;

                // Only division questions have numerator and denominator labels to look up.
                if (response.equals("division")) {
                    ArrayList<String> division = mDbHelper.getNumeratorDenominator("" + questionId);
                    numerator = division.get(0);
                    denominator = division.get(1);
                }

                // An empty list means the question has no saved answer. Otherwise index 0 is the
                // answer, index 1 the sent flag and index 2 the JSON payload.
                ArrayList<?> theAnswer = mDbHelper.getQuestionAnswer("" + questionId, simsId);
                if (theAnswer.size() > 0) {
                    answer = theAnswer.get(0).toString();
                    // Only the text "1", in any case, marks the answer as already uploaded.
                    sent = theAnswer.get(1).toString().equalsIgnoreCase("1") ? true: false ;
                    jsonAnswer = theAnswer.get(2).toString().length() > 0 ? theAnswer.get(2).toString(): "";
                }

                SIMSQuestion simsQuestion1 = new SIMSQuestion(questionId, rankOrder, indicatorID,
                        question, response, responses, choices, numerator, denominator, hasEyes, color,
                        answer, jsonAnswer, sent);
                simsQuestionList.add(simsQuestion1);

                countQuestions++;
            }
            cursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread once loading has finished, so the list and countQuestions
            // are complete before the first question is shown.
            setQuestion(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes the database helper once a running question load is done with it.
        mDbHelper.closeAfterLoads();
        super.onDestroy();
    }
}
