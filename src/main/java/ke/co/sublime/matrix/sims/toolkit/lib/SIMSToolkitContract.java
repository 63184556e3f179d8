/*
 * Defines the local SQLite schema as SQL strings, together with the table and column names they
 * are built from. Every CREATE, DROP, index and view string takes its names from the nested
 * classes, so renaming a constant changes the SQL, while a database already on the device keeps
 * the old names until its tables are dropped and created again. Child tables link to their parents
 * through the apiID column rather than _id: indicators to categories, questions to indicators, and
 * question_responses to questions. A view joins questions to their responses. Tables must be
 * created before their unique indexes, and the view should be dropped along with the tables it
 * reads.
 */
package ke.co.sublime.matrix.sims.toolkit.lib;

import android.provider.BaseColumns;

public final class SIMSToolkitContract {

    /**
     * Every table takes _id from BaseColumns as INTEGER PRIMARY KEY, which SQLite makes an alias
     * of the rowid, so an insert that leaves _id out gets the next rowid. rank_order is TEXT here
     * and in the other tables, so a rank inserted as a number is stored as text and sorts by
     * characters: 10 sorts before 2.
     */
    public static final String SQL_CREATE_CATEGORY =
            "CREATE TABLE " + CategoryEntry.TABLE_NAME + " (" +
                    CategoryEntry._ID + " INTEGER PRIMARY KEY," +
                    CategoryEntry.API_ID + " INTEGER," +
                    CategoryEntry.RANK + " TEXT," +
                    CategoryEntry.CODE + " TEXT," +
                    CategoryEntry.TITLE + " TEXT)";
    /**
     * DROP TABLE IF EXISTS does nothing when the table is absent. Dropping a table also drops its
     * indexes, so a matching DROP INDEX string is needed only to remove an index on its own.
     */
    public static final String SQL_DELETE_CATEGORY =
            "DROP TABLE IF EXISTS " + CategoryEntry.TABLE_NAME;

    /**
     * The foreign key points at categories.apiID, not _id. SQLite checks it only when foreign key
     * support is switched on for the connection, and it then needs a unique index on that parent
     * column, which SQL_CATEGORY_INDEX provides.
     */
    public static final String SQL_CREATE_INDICATOR =
            "CREATE TABLE " + IndicatorEntry.TABLE_NAME + " (" +
                    IndicatorEntry._ID + " INTEGER PRIMARY KEY," +
                    IndicatorEntry.API_ID + " INTEGER," +
                    IndicatorEntry.CATEGORY_ID + " INTEGER," +
                    IndicatorEntry.RANK + " TEXT," +
                    IndicatorEntry.CODE + " TEXT," +
                    IndicatorEntry.TITLE + " TEXT," +
                    IndicatorEntry.INSTRUCTIONS + " TEXT," +
                    IndicatorEntry.STANDARD + " TEXT," +
                    " FOREIGN KEY (" + IndicatorEntry.CATEGORY_ID + ") REFERENCES "
                    + CategoryEntry.TABLE_NAME +" (" + CategoryEntry.API_ID + ")" +
                    ")";
    public static final String SQL_DELETE_INDICATOR =
            "DROP TABLE IF EXISTS " + IndicatorEntry.TABLE_NAME;

    /**
     * Questions reference indicators.apiID, which SQL_INDICATOR_INDEX makes unique. The question
     * and response columns are also read by vw_question_responses.
     */
    public static final String SQL_CREATE_QUESTION =
            "CREATE TABLE " + QuestionEntry.TABLE_NAME + " (" +
                    QuestionEntry._ID + " INTEGER PRIMARY KEY," +
                    QuestionEntry.API_ID + " INTEGER," +
                    QuestionEntry.INDICATOR_ID + " INTEGER," +
                    QuestionEntry.RANK + " TEXT," +
                    QuestionEntry.QUESTION + " TEXT," +
                    QuestionEntry.RESPONSE + " TEXT," +
                    QuestionEntry.EYES + " INTEGER," +
                    QuestionEntry.QUESTION_COLOR + " TEXT," +
                    " FOREIGN KEY (" + QuestionEntry.INDICATOR_ID + ") REFERENCES "
                    + IndicatorEntry.TABLE_NAME +" (" + IndicatorEntry.API_ID + ")" +
                    ")";
    public static final String SQL_DELETE_QUESTIONS =
            "DROP TABLE IF EXISTS " + QuestionEntry.TABLE_NAME;

    /**
     * Responses reference questions.apiID, which SQL_QUESTIONS_INDEX makes unique. A question may
     * have many response rows, and the view returns one row for each of them.
     */
    public static final String SQL_CREATE_QUESTION_RESPONSE =
            "CREATE TABLE " + QuestionResponseEntry.TABLE_NAME + " (" +
                    QuestionResponseEntry._ID + " INTEGER PRIMARY KEY," +
                    QuestionResponseEntry.API_ID + " INTEGER," +
                    QuestionResponseEntry.QUESTION_ID + " INTEGER," +
                    QuestionResponseEntry.SCORING + " TEXT," +
                    QuestionResponseEntry.COLOR + " TEXT," +
                    " FOREIGN KEY (" + QuestionResponseEntry.QUESTION_ID + ") REFERENCES "
                    + QuestionEntry.TABLE_NAME +" (" + QuestionEntry.API_ID + ")" +
                    ")";
    public static final String SQL_DELETE_QUESTION_RESPONSES =
            "DROP TABLE IF EXISTS " + QuestionResponseEntry.TABLE_NAME;

    /**
     * Holds only a row id and an apiID, with no foreign key and no index string, so apiID may
     * repeat here.
     */
    public static final String SQL_CREATE_QUESTION_REVISION =
            "CREATE TABLE " + QuestionRevisionEntry.TABLE_NAME + " (" +
                    QuestionRevisionEntry._ID + " INTEGER PRIMARY KEY," +
                    QuestionRevisionEntry.API_ID + " INTEGER )";
    public static final String SQL_DELETE_QUESTION_REVISION =
            "DROP TABLE IF EXISTS " + QuestionRevisionEntry.TABLE_NAME;

    /**
     * Division rows carry a questionId but declare no foreign key, so SQLite does not check that
     * the question exists, and rows stay in place when their question is deleted.
     */
    public static final String SQL_CREATE_QUESTION_DIVISION =
            "CREATE TABLE " + QuestionDivisionEntry.TABLE_NAME + " (" +
                    QuestionDivisionEntry._ID + " INTEGER PRIMARY KEY," +
                    QuestionDivisionEntry.API_ID + " INTEGER," +
                    QuestionDivisionEntry.QUESTION_ID + " INTEGER," +
                    QuestionDivisionEntry.NUMERATOR + " TEXT," +
                    QuestionDivisionEntry.DENOMINATOR + " TEXT )";
    public static final String SQL_DELETE_QUESTION_DIVISION =
            "DROP TABLE IF EXISTS " + QuestionDivisionEntry.TABLE_NAME;

    /**
     * Choices link to a question the same way as divisions, through an unchecked questionId. Each
     * row holds a single choice, so a question with four choices takes four rows.
     */
    public static final String SQL_CREATE_QUESTION_CHOICES =
            "CREATE TABLE " + QuestionChoicesEntry.TABLE_NAME + " (" +
                    QuestionChoicesEntry._ID + " INTEGER PRIMARY KEY," +
                    QuestionChoicesEntry.API_ID + " INTEGER," +
                    QuestionChoicesEntry.QUESTION_ID + " INTEGER," +
                    QuestionChoicesEntry.CHOICE + " TEXT )";
    public static final String SQL_DELETE_QUESTION_CHOICES =
            "DROP TABLE IF EXISTS " + QuestionChoicesEntry.TABLE_NAME;

    /**
     * Links to an indicator, a scoring row and a sims row only through plain integer columns with
     * no foreign keys, so nothing checks that those ids exist.
     */
    public static final String SQL_CREATE_INDICATOR_SCORE =
            "CREATE TABLE " + IndicatorScoreEntry.TABLE_NAME + " (" +
                    IndicatorScoreEntry._ID + " INTEGER PRIMARY KEY," +
                    IndicatorScoreEntry.API_ID + " INTEGER," +
                    IndicatorScoreEntry.INDICATOR_ID + " INTEGER," +
                    IndicatorScoreEntry.SCORING_ID + " INTEGER," +
                    IndicatorScoreEntry.ACTION + " TEXT," +
                    IndicatorScoreEntry.RESPONSIBLE_PERSON + " TEXT," +
                    IndicatorScoreEntry.SIMS_ID + " INTEGER )";
    public static final String SQL_DELETE_INDICATOR_SCORE =
            "DROP TABLE IF EXISTS " + IndicatorScoreEntry.TABLE_NAME;

    /**
     * SQLite gives DATE columns NUMERIC affinity. A date written as text that is not a plain
     * number therefore stays text, while a number is kept as a number. Integers sort before text,
     * so mixing the two kinds in one column does not order rows by time.
     */
    public static final String SQL_CREATE_SIMS =
            "CREATE TABLE " + SIMSEntry.TABLE_NAME + " (" +
                    SIMSEntry._ID + " INTEGER PRIMARY KEY," +
                    SIMSEntry.API_ID + " INTEGER," +
                    SIMSEntry.COMPANY_ID + " INTEGER," +
                    SIMSEntry.FACILITY_ID + " INTEGER," +
                    SIMSEntry.PERIOD_ID + " INTEGER," +
                    SIMSEntry.TYPE + " INTEGER," +
                    SIMSEntry.SIMS_DATE + " DATE," +
                    SIMSEntry.SCORE_TYPE + " INTEGER," +
                    SIMSEntry.TARGET + " INTEGER," +
                    SIMSEntry.COMPLETED + " INTEGER," +
                    SIMSEntry.STATUS + " INTEGER," +
                    SIMSEntry.LATITUDE + " TEXT," +
                    SIMSEntry.LONGITUDE + " TEXT," +
                    SIMSEntry.START_TIME + " DATE," +
                    SIMSEntry.DURATION + " INTEGER," +
                    SIMSEntry.END_TIME + " DATE)";
    public static final String SQL_DELETE_SIMS =
            "DROP TABLE IF EXISTS " + SIMSEntry.TABLE_NAME;

    /**
     * Each assessor row holds one name, so several assessors for one sims row need several rows.
     */
    public static final String SQL_CREATE_SIMS_ASSESSORS =
            "CREATE TABLE " + SIMSAssessorsEntry.TABLE_NAME + " (" +
                    SIMSAssessorsEntry._ID + " INTEGER PRIMARY KEY," +
                    SIMSAssessorsEntry.API_ID + " INTEGER," +
                    SIMSAssessorsEntry.SIMS_ID + " INTEGER," +
                    SIMSAssessorsEntry.NAME + " TEXT)";
    public static final String SQL_DELETE_SIMS_ASSESSORS =
            "DROP TABLE IF EXISTS " + SIMSAssessorsEntry.TABLE_NAME;

    /**
     * Holds one row per category within a sims row, with four integer score columns. It links to
     * sims through the simId spelling, the same as sims_assessors.
     */
    public static final String SQL_CREATE_SIMS_CATEGORIES =
            "CREATE TABLE " + SIMSCategoryEntry.TABLE_NAME + " (" +
                    SIMSCategoryEntry._ID + " INTEGER PRIMARY KEY," +
                    SIMSCategoryEntry.API_ID + " INTEGER," +
                    SIMSCategoryEntry.SIMS_ID + " INTEGER," +
                    SIMSCategoryEntry.CATEGORY_ID + " INTEGER," +
                    SIMSCategoryEntry.SCORE_G + " INTEGER," +
                    SIMSCategoryEntry.SCORE_Y + " INTEGER," +
                    SIMSCategoryEntry.SCORE_R + " INTEGER," +
                    SIMSCategoryEntry.SCORE_NA + " INTEGER)";
    public static final String SQL_DELETE_SIMS_CATEGORIES =
            "DROP TABLE IF EXISTS " + SIMSCategoryEntry.TABLE_NAME;

    /**
     * The name column is declared INTEGER. Under SQLite's integer affinity, a text name that is
     * not a number is still stored as text, so this type does not reject it.
     */
    public static final String SQL_CREATE_SIMS_PERIODS =
            "CREATE TABLE " + SIMSPeriodEntry.TABLE_NAME + " (" +
                    SIMSPeriodEntry._ID + " INTEGER PRIMARY KEY," +
                    SIMSPeriodEntry.API_ID + " INTEGER," +
                    SIMSPeriodEntry.NAME + " INTEGER," +
                    SIMSPeriodEntry.START_DATE + " DATE," +
                    SIMSPeriodEntry.END_DATE + " DATE)";
    public static final String SQL_DELETE_SIMS_PERIODS =
            "DROP TABLE IF EXISTS " + SIMSPeriodEntry.TABLE_NAME;

    /**
     * An answer's content is stored as one JSON string in answerJson. The id columns are plain
     * integers with no foreign keys, and the unique index is on _id, so two rows may share an
     * apiID.
     */
    public static final String SQL_CREATE_SIMS_ANSWERS =
            "CREATE TABLE " + SIMSAnswerEntry.TABLE_NAME + " (" +
                    SIMSAnswerEntry._ID + " INTEGER PRIMARY KEY," +
                    SIMSAnswerEntry.API_ID + " INTEGER," +
                    SIMSAnswerEntry.SIMS_ID + " INTEGER," +
                    SIMSAnswerEntry.INDICATOR_ID + " INTEGER," +
                    SIMSAnswerEntry.QUESTION_ID + " INTEGER," +
                    SIMSAnswerEntry.SCORING_ID + " INTEGER," +
                    SIMSAnswerEntry.ANSWER_JSON + " TEXT," +
                    SIMSAnswerEntry.SENT + " INTEGER )";
    public static final String SQL_DELETE_SIMS_ANSWERS =
            "DROP TABLE IF EXISTS " + SIMSAnswerEntry.TABLE_NAME;

    /**
     * start_at and end_at are declared INTEGER here, while sims declares startTime and endTime as
     * DATE. The two tables keep times under different declared types. There is no index string for
     * this table, so repeated inserts simply add rows.
     */
    public static final String SQL_CREATE_SIMS_TIME_TRACKER =
            "CREATE TABLE " + SIMSTimeTracker.TABLE_NAME + " (" +
                    SIMSTimeTracker._ID + " INTEGER PRIMARY KEY," +
                    SIMSTimeTracker.API_ID + " INTEGER," +
                    SIMSTimeTracker.SIMS_ID + " INTEGER," +
                    SIMSTimeTracker.START_AT + " INTEGER," +
                    SIMSTimeTracker.END_AT + " INTEGER," +
                    SIMSTimeTracker.SENT + " INTEGER )";
    public static final String SQL_DELETE_SIMS_TIME_TRACKER =
            "DROP TABLE IF EXISTS " + SIMSTimeTracker.TABLE_NAME;


    /**
     * The unique index on apiID makes a second insert with the same apiID fail, or replace the row
     * when a conflict clause asks for that, instead of duplicating the facility.
     */
    public static final String SQL_CREATE_FACILITY =
            "CREATE TABLE " + FacilityEntry.TABLE_NAME + " (" +
                    FacilityEntry._ID + " INTEGER PRIMARY KEY," +
                    FacilityEntry.API_ID + " INTEGER," +
                    FacilityEntry.MFL_CODE + " INTEGER," +
                    FacilityEntry.FACILITY + " TEXT," +
                    FacilityEntry.COUNTY + " TEXT," +
                    FacilityEntry.SUB_COUNTY + " TEXT)";
    public static final String SQL_DELETE_FACILITIES =
            "DROP TABLE IF EXISTS " + FacilityEntry.TABLE_NAME;

    /**
     * CREATE UNIQUE INDEX has no IF NOT EXISTS, so running it twice fails. It also fails if the
     * table already holds two rows with the same apiID. SQLite treats NULLs as distinct in a
     * unique index, so any number of rows with a null apiID are allowed.
     */
    public static final String SQL_CATEGORY_INDEX =
            "CREATE UNIQUE INDEX " +
                    "idx_categories_api_id" +
                    " ON " + CategoryEntry.TABLE_NAME + " (" +
                    CategoryEntry.API_ID +
                    ")";
    public static final String SQL_DROP_INDEX_CATEGORY =
            "DROP INDEX IF EXISTS " +
                    "idx_categories_api_id";

    /**
     * Backs the foreign key from questions, and keeps one indicator per apiID.
     */
    public static final String SQL_INDICATOR_INDEX =
            "CREATE UNIQUE INDEX " +
                    "idx_indicators_api_id" +
                    " ON " + IndicatorEntry.TABLE_NAME + " (" +
                    IndicatorEntry.API_ID +
                    ")";
    public static final String SQL_DROP_INDEX_INDICATOR =
            "DROP INDEX IF EXISTS " +
                    "idx_indicators_api_id";

    /**
     * Backs the foreign key from question_responses, and keeps one question per apiID.
     */
    public static final String SQL_QUESTIONS_INDEX =
            "CREATE UNIQUE INDEX " +
                    "idx_questions_api_id" +
                    " ON " + QuestionEntry.TABLE_NAME + " (" +
                    QuestionEntry.API_ID +
                    ")";
    public static final String SQL_DROP_INDEX_QUESTIONS =
            "DROP INDEX IF EXISTS " +
                    "idx_questions_api_id";

    /**
     * Keyed on _id, the rowid alias, which is already unique, so question_divisions rows may still
     * share an apiID.
     */
    public static final String SQL_QUESTION_DIVISION_INDEX =
            "CREATE UNIQUE INDEX " +
                    "idx_question_divisions_api_id" +
                    " ON " + QuestionDivisionEntry.TABLE_NAME + " (" +
                    QuestionDivisionEntry._ID +
                    ")";
    public static final String SQL_DROP_INDEX_QUESTION_DIVISION =
            "DROP INDEX IF EXISTS " +
                    "idx_question_divisions_api_id";

    /**
     * Keyed on _id like the divisions index, so two choices may share an apiID.
     */
    public static final String SQL_QUESTION_CHOICES_INDEX =
            "CREATE UNIQUE INDEX " +
                    "idx_question_choices_api_id" +
                    " ON " + QuestionChoicesEntry.TABLE_NAME + " (" +
                    QuestionChoicesEntry._ID +
                    ")";
    public static final String SQL_DROP_INDEX_QUESTION_CHOICES=
            "DROP INDEX IF EXISTS " +
                    "idx_question_choices_api_id";

    /**
     * Unlike divisions and choices, responses are unique by apiID, so storing the same response
     * twice fails unless a conflict clause replaces it.
     */
    public static final String SQL_QUESTION_RESPONSES_INDEX =
            "CREATE UNIQUE INDEX " +
                    "idx_question_responses_api_id" +
                    " ON " + QuestionResponseEntry.TABLE_NAME + " (" +
                    QuestionResponseEntry.API_ID +
                    ")";
    public static final String SQL_DROP_INDEX_QUESTION_RESPONSES=
            "DROP INDEX IF EXISTS " +
                    "idx_question_responses_api_id";

    /**
     * Keyed on _id, so indicator_score rows with the same apiID are not rejected.
     */
    public static final String SQL_INDICATOR_SCORE_INDEX =
            "CREATE UNIQUE INDEX " +
                    "idx_indicator_scores_api_id" +
                    " ON " + IndicatorScoreEntry.TABLE_NAME + " (" +
                    IndicatorScoreEntry._ID +
                    ")";
    public static final String SQL_DROP_INDEX_INDICATOR_SCORE =
            "DROP INDEX IF EXISTS " +
                    "idx_indicator_scores_api_id";

    /**
     * Keeps one sims row per apiID, while rows with a null apiID do not clash with one another.
     */
    public static final String SQL_SIMS_INDEX =
            "CREATE UNIQUE INDEX " +
                    "idx_sims_api_id" +
                    " ON " + SIMSEntry.TABLE_NAME + " (" +
                    SIMSEntry.API_ID +
                    ")";
    public static final String SQL_DROP_INDEX_SIMS =
            "DROP INDEX IF EXISTS " +
                    "idx_sims_api_id";

    /**
     * Keeps one assessor per apiID.
     */
    public static final String SQL_SIMS_ASSESSORS_INDEX =
            "CREATE UNIQUE INDEX " +
                    "idx_sims_assessors_api_id" +
                    " ON " + SIMSAssessorsEntry.TABLE_NAME + " (" +
                    SIMSAssessorsEntry.API_ID +
                    ")";
    public static final String SQL_DROP_INDEX_SIMS_ASSESSORS =
            "DROP INDEX IF EXISTS " +
                    "idx_sims_assessors_api_id";

    /**
     * Keeps one sims category row per apiID.
     */
    public static final String SQL_SIMS_CATEGORIES_INDEX =
            "CREATE UNIQUE INDEX " +
                    "idx_sims_categories_api_id" +
                    " ON " + SIMSCategoryEntry.TABLE_NAME + " (" +
                    SIMSCategoryEntry.API_ID +
                    ")";
    public static final String SQL_DROP_INDEX_SIMS_CATEGORIES =
            "DROP INDEX IF EXISTS " +
                    "idx_sims_categories_api_id";

    /**
     * Keeps one period per apiID.
     */
    public static final String SQL_SIMS_PERIODS_INDEX =
            "CREATE UNIQUE INDEX " +
                    "idx_sims_periods_api_id" +
                    " ON " + SIMSPeriodEntry.TABLE_NAME + " (" +
                    SIMSPeriodEntry.API_ID +
                    ")";
    public static final String SQL_DROP_INDEX_SIMS_PERIODS =
            "DROP INDEX IF EXISTS " +
                    "idx_sims_periods_api_id";

    /**
     * Keyed on _id rather than apiID, so sims_answers rows may share an apiID.
     */
    public static final String SQL_SIMS_ANSWERS_INDEX =
            "CREATE UNIQUE INDEX " +
                    "idx_sims_answers_id" +
                    " ON " + SIMSAnswerEntry.TABLE_NAME + " (" +
                    SIMSAnswerEntry._ID +
                    ")";
    public static final String SQL_DROP_INDEX_SIMS_ANSWERS =
            "DROP INDEX IF EXISTS " +
                    "idx_sims_answers_id";

    /**
     * Keeps one facility per apiID.
     */
    public static final String SQL_FACILITY_INDEX =
            "CREATE UNIQUE INDEX " +
                    "idx_facility_api_id" +
                    " ON " + FacilityEntry.TABLE_NAME + " (" +
                    FacilityEntry.API_ID +
                    ")";
    public static final String SQL_DROP_INDEX_FACILITY =
            "DROP INDEX IF EXISTS " +
                    "idx_facility_api_id";

    /**
     * The join's questionId is left unqualified. Only question_responses has that column, so it
     * resolves to r.questionId. This is an inner join: a question with no responses appears in no
     * row, and a question with three responses appears in three. IF NOT EXISTS leaves an older
     * view in place, so a changed definition takes effect only after the drop string has run
     * first.
     */
    public static final String SQL_CREATE_VIEW_QUESTION_RESPONSES =
            "CREATE VIEW IF NOT EXISTS " + QuestionResponsesView.VIEW_NAME +
                    " AS SELECT r." + QuestionResponsesView.API_ID +
                    ", q." + QuestionResponsesView.QUESTION +
                    ", q." + QuestionResponsesView.RESPONSE +
                    ", r." + QuestionResponsesView.QUESTION_ID +
                    ", r." + QuestionResponsesView.SCORING +
                    ", r." + QuestionResponsesView.COLOR +
                    "  FROM " + QuestionEntry.TABLE_NAME + " AS q JOIN " +
                    QuestionResponseEntry.TABLE_NAME + " AS r ON q." +
                    QuestionEntry.API_ID + " = " + QuestionResponsesView.QUESTION_ID +
                    " ORDER BY q." + QuestionEntry.API_ID;
    /**
     * A view is not removed when the tables it reads are dropped. SQLite keeps it and reports an
     * error when it is next queried, so this should run alongside the drops of questions and
     * question_responses.
     */
    public static final String SQL_DROP_VIEW_QUESTION_RESPONSES =
            "DROP VIEW IF EXISTS " + QuestionResponsesView.VIEW_NAME;

    /**
     * Private because the class holds only constants and name classes, so it is never
     * instantiated.
     */
    private SIMSToolkitContract() {
    }

    /**
     * Each name class implements BaseColumns to inherit _ID, the _id column that every CREATE
     * string uses as its primary key.
     */
    public static class CategoryEntry implements BaseColumns {
        public static final String TABLE_NAME = "categories";
        /**
         * Every table names this column apiID, so a join that selects it must qualify it with a
         * table alias, as the view does with r.apiID.
         */
        public static final String API_ID = "apiID";
        public static final String RANK = "rank_order";
        public static final String CODE = "code";
        public static final String TITLE = "title";
    }

    /**
     * categoryId holds a categories.apiID, not a categories._id.
     */
    public static class IndicatorEntry implements BaseColumns {
        public static final String TABLE_NAME = "indicators";
        public static final String API_ID = "apiID";
        public static final String CATEGORY_ID = "categoryId";
        public static final String TITLE = "title";
        public static final String RANK = "rank_order";
        public static final String CODE = "code";
        public static final String INSTRUCTIONS = "instructions";
        public static final String STANDARD = "standard";
    }

    /**
     * indicatorId holds an indicators.apiID. The question and response names are repeated as text
     * in QuestionResponsesView, so renaming either one here means changing the view constants and
     * recreating the view.
     */
    public static class QuestionEntry implements BaseColumns {
        public static final String TABLE_NAME = "questions";
        public static final String API_ID = "apiID";
        public static final String INDICATOR_ID = "indicatorId";
        public static final String RANK = "rank_order";
        public static final String QUESTION = "question";
        public static final String RESPONSE = "response";
        public static final String EYES = "eyes";
        public static final String QUESTION_COLOR = "questionColor";
    }

    /**
     * questionId holds a questions.apiID and is the key the view joins on.
     */
    public static class QuestionResponseEntry implements BaseColumns {
        public static final String TABLE_NAME = "question_responses";
        public static final String API_ID = "apiID";
        public static final String QUESTION_ID = "questionId";
        public static final String SCORING = "scoring";
        public static final String COLOR = "color";
    }

    public static class QuestionRevisionEntry implements BaseColumns {
        public static final String TABLE_NAME = "question_revisions";
        public static final String API_ID = "apiID";
        public static final String CREATED_AT = "created_at";
    }

    public static class QuestionDivisionEntry implements BaseColumns {
        public static final String TABLE_NAME = "question_divisions";
        public static final String API_ID = "apiID";
        public static final String QUESTION_ID = "questionId";
        public static final String NUMERATOR = "numerator";
        public static final String DENOMINATOR = "denominator";
    }

    public static class QuestionChoicesEntry implements BaseColumns {
        public static final String TABLE_NAME = "question_choices";
        public static final String API_ID = "apiID";
        public static final String QUESTION_ID = "questionId";
        public static final String CHOICE = "choice";
    }

    public static class IndicatorScoreEntry implements BaseColumns {
        public static final String TABLE_NAME = "indicator_score";
        public static final String API_ID = "apiID";
        public static final String INDICATOR_ID = "indicatorId";
        public static final String SCORING_ID = "scoringId";
        public static final String ACTION = "action";
        public static final String RESPONSIBLE_PERSON = "responsiblePerson";
        public static final String SIMS_ID = "simsId";
    }

    public static class FacilityEntry implements BaseColumns {
        public static final String TABLE_NAME = "facilities";
        public static final String API_ID = "apiID";
        public static final String MFL_CODE = "MFLCode";
        public static final String FACILITY = "facility";
        public static final String COUNTY = "county";
        public static final String SUB_COUNTY = "subcounty";
    }

    /**
     * The constants here map one to one onto the columns in SQL_CREATE_SIMS. Adding a constant
     * alone adds no column: the create string must change and the table must be rebuilt.
     */
    public static class SIMSEntry implements BaseColumns {
        public static final String TABLE_NAME = "sims";
        public static final String API_ID = "apiID";
        public static final String COMPANY_ID = "companyId";
        public static final String FACILITY_ID = "facilityId";
        public static final String PERIOD_ID = "periodId";
        public static final String TYPE = "type";
        public static final String SIMS_DATE = "simsDate";
        public static final String SCORE_TYPE = "scoreType";
        public static final String TARGET = "target";
        public static final String COMPLETED = "completed";
        public static final String STATUS = "status";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String START_TIME = "startTime";
        public static final String DURATION = "duratin";
        public static final String END_TIME = "endTime";
    }

    public static class SIMSAssessorsEntry implements BaseColumns {
        public static final String TABLE_NAME = "sims_assessors";
        public static final String API_ID = "apiID";
        /**
         * The column text is simId, unlike simsId in sims_answers, indicator_score and
         * sims_time_tracker, so queries should take the name from this constant.
         */
        public static final String SIMS_ID = "simId";
        public static final String NAME = "name";
    }

    public static class SIMSCategoryEntry implements BaseColumns {
        public static final String TABLE_NAME = "sims_categories";
        public static final String API_ID = "apiID";
        public static final String SIMS_ID = "simId";
        public static final String CATEGORY_ID = "categoryId";
        public static final String SCORE_G = "scoreG";
        public static final String SCORE_Y = "scoreY";
        public static final String SCORE_R = "scoreR";
        public static final String SCORE_NA = "scoreNA";
    }

    public static class SIMSPeriodEntry implements BaseColumns {
        public static final String TABLE_NAME = "sims_periods";
        public static final String API_ID = "apiID";
        public static final String NAME = "name";
        public static final String START_DATE = "start";
        public static final String END_DATE = "end";
    }

    public static class SIMSAnswerEntry implements BaseColumns {
        public static final String TABLE_NAME = "sims_answers";
        public static final String API_ID = "apiID";
        public static final String SIMS_ID = "simsId";
        public static final String INDICATOR_ID = "indicatorId";
        public static final String QUESTION_ID = "questionId";
        public static final String SCORING_ID = "scoringId";
        public static final String ANSWER_JSON = "answerJson";
        public static final String SENT = "sent";
    }

    /**
     * A view's column names come from its SELECT, so each constant here must keep the same text as
     * the table column it reads: API_ID, QUESTION_ID, SCORING and COLOR from question_responses,
     * and QUESTION and RESPONSE from questions. The view selects no _id, so _ID inherited from
     * BaseColumns cannot be queried on it.
     */
    public static class QuestionResponsesView implements BaseColumns {
        public static final String VIEW_NAME = "vw_question_responses";
        public static final String API_ID = "apiID";
        public static final String QUESTION = "question";
        public static final String QUESTION_ID = "questionId";
        public static final String SCORING = "scoring";
        public static final String COLOR = "color";
        public static final String RESPONSE = "response";
    }

    /**
     * Times are kept as integers, and this table has no unique index, so the same simsId may
     * appear in many rows.
     */
    public static class SIMSTimeTracker implements BaseColumns {
        public static final String TABLE_NAME = "sims_time_tracker";
        public static final String API_ID = "apiID";
        public static final String SIMS_ID = "simsId";
        public static final String START_AT = "start_at";
        public static final String END_AT = "end_at";
        public static final String SENT = "sent";
    }
}
