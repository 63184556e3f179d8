package ke.co.sublime.matrix.sims.toolkit.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Local SQLite store for the SIMS toolkit. Reference data (categories, indicators, questions,
 * responses, facilities) is keyed by the server's apiID, and child tables point at a parent's
 * apiID rather than its local _id.
 */
public class DbHelper extends SQLiteOpenHelper {
    //if there are any database changes, we should also increment the database version
    public static final int DATABASE_VERSION = 33;
    public static final String DATABASE_NAME= "SIMSToolkitDB.db";
    public SIMSToolkitContract contract;
    public DbHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Closes the helper on the executor that runs the screens' AsyncTask loads, so that a load
     * still reading through it when its screen is destroyed finishes first.
     */
    public void closeAfterLoads() {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        //Create categories
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY,apiID INTEGER,rank_order TEXT,code TEXT,title TEXT)");
        db.execSQL("CREATE UNIQUE INDEX idx_categories_api_id ON categories (apiID)");

        //Create indicators
        db.execSQL("CREATE TABLE indicators (_id INTEGER PRIMARY KEY,apiID INTEGER,categoryId INTEGER,rank_order TEXT,code TEXT,title TEXT,instructions TEXT,standard TEXT, FOREIGN KEY (categoryId) REFERENCES categories (apiID))");
        db.execSQL("CREATE UNIQUE INDEX idx_indicators_api_id ON indicators (apiID)");

        //Create questions
        db.execSQL("CREATE TABLE questions (_id INTEGER PRIMARY KEY,apiID INTEGER,indicatorId INTEGER,rank_order TEXT,question TEXT,response TEXT,eyes INTEGER,questionColor TEXT, FOREIGN KEY (indicatorId) REFERENCES indicators (apiID))");
        db.execSQL("CREATE UNIQUE INDEX idx_questions_api_id ON questions (apiID)");

        //Create question_responses
        db.execSQL("CREATE TABLE question_responses (_id INTEGER PRIMARY KEY,apiID INTEGER,questionId INTEGER,scoring TEXT,color TEXT, FOREIGN KEY (questionId) REFERENCES questions (apiID))");
        db.execSQL("CREATE UNIQUE INDEX idx_question_responses_api_id ON question_responses (apiID)");

        //Create facilities
        db.execSQL("CREATE TABLE facilities (_id INTEGER PRIMARY KEY,apiID INTEGER,MFLCode INTEGER,facility TEXT,county TEXT,subcounty TEXT)");
        db.execSQL("CREATE UNIQUE INDEX idx_facility_api_id ON facilities (apiID)");

        //Create sims
        db.execSQL("CREATE TABLE sims (_id INTEGER PRIMARY KEY,apiID INTEGER,companyId INTEGER,facilityId INTEGER,periodId INTEGER,type INTEGER,simsDate DATE,scoreType INTEGER,target INTEGER,completed INTEGER,status INTEGER,latitude TEXT,longitude TEXT,startTime DATE,duratin INTEGER,endTime DATE)");
        db.execSQL("CREATE UNIQUE INDEX idx_sims_api_id ON sims (apiID)");

        //Sims Assessors
        db.execSQL("CREATE TABLE sims_assessors (_id INTEGER PRIMARY KEY,apiID INTEGER,simId INTEGER,name TEXT)");
        db.execSQL("CREATE UNIQUE INDEX idx_sims_assessors_api_id ON sims_assessors (apiID)");

        //Sims Categories
        db.execSQL("CREATE TABLE sims_categories (_id INTEGER PRIMARY KEY,apiID INTEGER,simId INTEGER,categoryId INTEGER,scoreG INTEGER,scoreY INTEGER,scoreR INTEGER,scoreNA INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX idx_sims_categories_api_id ON sims_categories (apiID)");

        //Sims Periods
        db.execSQL("CREATE TABLE sims_periods (_id INTEGER PRIMARY KEY,apiID INTEGER,name INTEGER,start DATE,end DATE)");
        db.execSQL("CREATE UNIQUE INDEX idx_sims_periods_api_id ON sims_periods (apiID)");

        //SIMS answers
        db.execSQL("CREATE TABLE sims_answers (_id INTEGER PRIMARY KEY,apiID INTEGER,simsId INTEGER,indicatorId INTEGER,questionId INTEGER,scoringId INTEGER,answerJson TEXT,sent INTEGER )");
        // This index covers _id, not apiID, so several answers may share an apiID.
        db.execSQL("CREATE UNIQUE INDEX idx_sims_answers_id ON sims_answers (_id)");

        //Question choices
        db.execSQL("CREATE TABLE question_choices (_id INTEGER PRIMARY KEY,apiID INTEGER,questionId INTEGER,choice TEXT )");
        db.execSQL("CREATE UNIQUE INDEX idx_question_choices_api_id ON question_choices (_id)");

        //Indicator Corrective Action and Responsible Person
        db.execSQL("CREATE TABLE indicator_score (_id INTEGER PRIMARY KEY,apiID INTEGER,indicatorId INTEGER,scoringId INTEGER,action TEXT,responsiblePerson TEXT,simsId INTEGER )");
        db.execSQL("CREATE UNIQUE INDEX idx_indicator_scores_api_id ON indicator_score (_id)");
        //Question Divisions i.e. Numerator & Denominator
        db.execSQL("CREATE TABLE question_divisions (_id INTEGER PRIMARY KEY,apiID INTEGER,questionId INTEGER,numerator TEXT,denominator TEXT )");
        db.execSQL("CREATE UNIQUE INDEX idx_question_divisions_api_id ON question_divisions (_id)");
        //Question responses view
        db.execSQL("CREATE VIEW IF NOT EXISTS vw_question_responses AS SELECT r.apiID, q.question, q.response, r.questionId, r.scoring, r.color  FROM questions AS q JOIN question_responses AS r ON q.apiID = questionId ORDER BY q.apiID");
        //Question revisions table
        db.execSQL("CREATE TABLE question_revisions (_id INTEGER PRIMARY KEY,apiID INTEGER )");
        // start_at and end_at hold epoch milliseconds, and sent is 0 until the tracker is pushed
        // to the server.
        db.execSQL("CREATE TABLE sims_time_tracker (_id INTEGER PRIMARY KEY,apiID INTEGER,simsId INTEGER,start_at INTEGER,end_at INTEGER,sent INTEGER )");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //drop categories
        db.execSQL("DROP INDEX IF EXISTS idx_categories_api_id");
        db.execSQL("DROP TABLE IF EXISTS categories");

        //Drop indicators
        db.execSQL("DROP INDEX IF EXISTS idx_indicators_api_id");
        db.execSQL("DROP TABLE IF EXISTS indicators");

        //Drop questions
        db.execSQL("DROP INDEX IF EXISTS idx_questions_api_id");
        db.execSQL("DROP TABLE IF EXISTS questions");

        //drop question_responses
        db.execSQL("DROP INDEX IF EXISTS idx_question_responses_api_id");
        db.execSQL("DROP TABLE IF EXISTS question_responses");

        //drop facilities
        db.execSQL("DROP INDEX IF EXISTS idx_facility_api_id");
        db.execSQL("DROP TABLE IF EXISTS facilities");

        //drop sims
        db.execSQL("DROP INDEX IF EXISTS idx_sims_api_id");
        db.execSQL("DROP TABLE IF EXISTS sims");

        //drop sims_assessors
        db.execSQL("DROP INDEX IF EXISTS idx_sims_assessors_api_id");
        db.execSQL("DROP TABLE IF EXISTS sims_assessors");

        //drop sims_categories
        db.execSQL("DROP INDEX IF EXISTS idx_sims_categories_api_id");
        db.execSQL("DROP TABLE IF EXISTS sims_categories");

        //drop sims_period
        db.execSQL("DROP INDEX IF EXISTS idx_sims_periods_api_id");
        db.execSQL("DROP TABLE IF EXISTS sims_periods");

        //drop sims_answers
        db.execSQL("DROP INDEX IF EXISTS idx_sims_answers_id");
        db.execSQL("DROP TABLE IF EXISTS sims_answers");

        //drop question_choices
        db.execSQL("DROP INDEX IF EXISTS idx_question_choices_api_id");
        db.execSQL("DROP TABLE IF EXISTS question_choices");

        //drop indicator_score
        db.execSQL("DROP INDEX IF EXISTS idx_indicator_scores_api_id");
        db.execSQL("DROP TABLE IF EXISTS indicator_score");

        //drop question divisions
        db.execSQL("DROP INDEX IF EXISTS idx_question_divisions_api_id");
        db.execSQL("DROP TABLE IF EXISTS question_divisions");

        //drop Question Responses view
        db.execSQL("DROP VIEW IF EXISTS vw_question_responses");
        //Question revisions table
        db.execSQL("DROP TABLE IF EXISTS question_revisions");
        db.execSQL("DROP TABLE IF EXISTS sims_time_tracker");

        // Any version change drops every table, index and view and rebuilds an empty schema. All
        // local rows are lost, including answers and time tracker entries whose sent flag is still
        // 0.
        onCreate(db);

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade takes the same drop-and-recreate path, so moving to a lower DATABASE_VERSION
        // also wipes all data.
        onUpgrade(db, oldVersion, newVersion);
    }

    public int getNoOfFacilitySIMs(Integer facilityId){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                "sims",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                "facilityId = ?",              // The columns for the WHERE clause
                new String[] {""+facilityId},          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );

        // Counts the SIMS rows for the facility. Every column is fetched, but only the row count
        // is used.
        int simsNo = cursor.getCount();
        cursor.close();

        return simsNo;

    }

    public String getSIMSPeriod(Integer periodId){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                "sims_periods",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                "apiID = ?",              // The columns for the WHERE clause
                new String[] {""+periodId},          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );
        // Returns "" unless exactly one period has this apiID.
        String period = "";
        int rowsNo = cursor.getCount();
        if(rowsNo == 1){
            cursor.moveToFirst();
            int name = cursor.getColumnIndexOrThrow("name");
            period = cursor.getString(name);

        }

        cursor.close();


        return period;
    }

    public List getSIMSAssessors(Integer id){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                "sims_assessors",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                "simId = ?",              // The columns for the WHERE clause
                new String[] {""+id},          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );

        List<String> assessors = new ArrayList<>();
        while(cursor.moveToNext()){
            int assessor = cursor.getColumnIndexOrThrow("name");
            String assessorStr = cursor.getString(assessor);
            assessors.add(assessorStr);
        }

        cursor.close();

        return assessors;
    }

    public List getSIMSCategories(Integer id){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                "sims_categories",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                "simId = ?",              // The columns for the WHERE clause
                new String[] {""+id},          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );

        List<String> categories = new ArrayList<>();
        while(cursor.moveToNext()){
            int category = cursor.getColumnIndexOrThrow("categoryId");
            String categoryIdStr = cursor.getString(category);
            // Each categoryId is replaced by its "code - title" text, which may be "" when the
            // category is not stored.
            categoryIdStr = getCategory(categoryIdStr);
            categories.add(categoryIdStr);
        }

        cursor.close();
        return categories;
    }

    public  String getCategory(String id){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                "categories",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                "apiID = ?",              // The columns for the WHERE clause
                new String[] {id},          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );



        String category = "";
        int rowsNo = cursor.getCount();
        // Returns "" unless exactly one category matches. Otherwise the result is formatted as
        // "code - title".
        if(rowsNo == 1){
            cursor.moveToFirst();
            int code = cursor.getColumnIndexOrThrow("code");
            int title = cursor.getColumnIndexOrThrow("title");
            category = cursor.getString(code)+" - "+cursor.getString(title);

        }

        cursor.close();

        return category;
    }

    /**
     * Filters on apiID, which has a unique index, so the list holds at most one map.
     */
    public List getCategoryDetails(Integer id){
        SQLiteDatabase db = this.getReadableDatabase();

        // Filter results by category api id
        String selection = "apiID = ?";
        String[] selectionArgs = { ""+id };

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                "rank_order ASC";

        Cursor cursor = db.query(
                "categories",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                sortOrder                // The sort order
        );

        List<HashMap<String, String>> categoriesList = new ArrayList<>();
        while(cursor.moveToNext()){
            HashMap<String, String> categories = new HashMap<>();
            int cat = cursor.getColumnIndexOrThrow("code");
            String code = cursor.getString(cat);

            int tit = cursor.getColumnIndexOrThrow("title");
            String title = cursor.getString(tit);

            categories.put("code",code);
            categories.put("title",title);


            categoriesList.add(categories);

        }

        cursor.close();

        return categoriesList;

    }


    /**
     * Each map has the keys indicatorId, code and title, ordered by rank_order. rank_order is
     * TEXT, so the ordering is by string.
     */
    public ArrayList<HashMap<String, String>> getIndicatorsPerCategory(Integer id){
        SQLiteDatabase db = this.getReadableDatabase();

        // Filter results by category id
        String selection = "categoryId = ?";
        String[] selectionArgs = { ""+id };

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
               "rank_order ASC";

        Cursor cursor = db.query(
                "indicators",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                sortOrder                // The sort order
        );

        ArrayList<HashMap<String, String>> indicatorsList = new ArrayList<>();
        while(cursor.moveToNext()){
            HashMap<String, String> indicators = new HashMap<>();
            int ind_id = cursor.getColumnIndexOrThrow("apiID");
            String indicator_id = cursor.getString(ind_id);
            int cat = cursor.getColumnIndexOrThrow("code");
            String code = cursor.getString(cat);

            int tit = cursor.getColumnIndexOrThrow("title");
            String title = cursor.getString(tit);

            indicators.put("indicatorId",indicator_id);
            indicators.put("code",code);
            indicators.put("title",title);
            indicatorsList.add(indicators);

        }

        cursor.close();

        return indicatorsList;

    }


    public Integer getNoOfQuestionsPerIndicator(Integer indicatorId){
        SQLiteDatabase db = this.getReadableDatabase();

        // Filter results by indicator id
        String selection = "indicatorId = ?";
        String[] selectionArgs = { ""+indicatorId };

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                "apiID ASC";

        Cursor cursor = db.query(
                "questions",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                sortOrder                // The sort order
        );

        // Counts the questions that point at this indicator's apiID.
        int no_of_questions =  cursor.getCount();

        cursor.close();

        return no_of_questions;
    }

    public HashMap<String,String> getQuestionResponses(Integer questionId){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "questionId = ?";
        String[] selectionArgs = { ""+questionId };
        String sortOrder =
                "apiID ASC ";

        Cursor cursor = db.query(
                "question_responses",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                sortOrder                // The sort order
        );
        HashMap<String, String> responseApiId = new HashMap<>();
        while(cursor.moveToNext()){
            int scoring = cursor.getColumnIndexOrThrow("scoring");
            String score = cursor.getString(scoring);

            int col = cursor.getColumnIndexOrThrow("color");
            String color = cursor.getString(col);

            // The map is keyed by scoring. If two responses share a scoring value, the later one
            // in apiID order overwrites the earlier color.
            responseApiId.put(score,color);
        }

        cursor.close();
        return responseApiId;
    }

    public HashMap<Integer,String> getQuestionChoices(Integer questionId){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "questionId = ?";
        String[] selectionArgs = { ""+questionId };

        Cursor cursor = db.query(
                "question_choices",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );
        HashMap<Integer, String> choicesMap = new HashMap<>();
        while(cursor.moveToNext()){
            int apiId = cursor.getColumnIndexOrThrow("apiID");
            int api_id = cursor.getInt(apiId);
            int choice = cursor.getColumnIndexOrThrow("choice");
            String choiceStr = cursor.getString(choice);
            // The map is keyed by choice apiID, so duplicate apiIDs keep only the last choice
            // read.
            choicesMap.put(api_id,choiceStr);
        }

        cursor.close();
        return choicesMap;
    }

    public ArrayList getIndicatorScoreCorrectiveAction(String indicatorId, String  simsId){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "indicatorId = ? AND simsId = ? ";
        String[] selectionArgs = { indicatorId, simsId };

        Cursor cursor = db.query(
                "indicator_score",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );

        String corrective_action = "";
        String responsible_person = "";

        ArrayList data = new ArrayList();
        // With several rows the last one wins. Null or empty values are returned as "", and the
        // list always holds exactly one map.
        while(cursor.moveToNext()){
            int cAction = cursor.getColumnIndexOrThrow("action");
            corrective_action = cursor.getString(cAction);

            int rPerson = cursor.getColumnIndexOrThrow("responsiblePerson");
            responsible_person = cursor.getString(rPerson);

        }

        HashMap<String, String> dataMap = new HashMap<>();
        if(TextUtils.isEmpty(corrective_action)){
            dataMap.put("correctiveAction", "");
        }else {
            dataMap.put("correctiveAction", corrective_action);
        }

        if(TextUtils.isEmpty(responsible_person)){
            dataMap.put("responsiblePerson", "");
        }else {
            dataMap.put("responsiblePerson", responsible_person);
        }

        data.add(dataMap);
        cursor.close();
        return data ;
    }

    public ArrayList getNumeratorDenominator(String questionId){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList numDenMap = new ArrayList();
        String selection = "questionId = ?";
        String[] selectionArgs = {""+questionId};
        Log.i("QuestionID", questionId);

        Cursor cursor = db.query(
                "question_divisions",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );

        while(cursor.moveToNext()){
            int num = cursor.getColumnIndexOrThrow("numerator");
            String numerator = cursor.getString(num);

            int den = cursor.getColumnIndexOrThrow("denominator");
            String denominator = cursor.getString(den);

            // add(0) and add(1) insert at the front on every row. With two matching rows the list
            // becomes [n2, d2, n1, d1], so indices 0 and 1 always hold the last row read. The list
            // is empty when there is no division row.
            numDenMap.add(0,numerator);
            numDenMap.add(1,denominator);

        }

        cursor.close();
        return numDenMap;

    }



    public Integer updateAnswer(String responseApiId, String qId, String sId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // New value for one column
        ContentValues values = new ContentValues();
        values.put("apiID", responseApiId);
        // Stores the server's apiID and sets sent = 1, so these answers drop out of getUniqueSIMS.
        // Every answer row for the question and SIMS pair is updated.
        values.put("sent", 1);



        // Which row to update
        String selection = "questionId = ? AND simsId = ? ";
        String[] selectionArgs = { String.valueOf(qId), String.valueOf(sId)};

        // Returns the number of rows updated, which is 0 when no answer exists for the pair.
        Integer count = db.update(
                "sims_answers",
                values,
                selection,
                selectionArgs);

        db.close();

        return count;

    }

    public int updateSIMSLocation(String simsID, double latitude, double longitude) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // The doubles go into TEXT columns, so they are read back as strings.
        values.put("latitude", latitude);
        values.put("longitude", longitude);

// Which row to update
        String selection = "apiID = ?";
        String[] selectionArgs = {simsID};

        // Returns the number of sims rows updated, which is 0 for an unknown simsID.
        int count = db.update(
                "sims",
                values,
                selection,
                selectionArgs);

        return count;
    }

    public ArrayList checkIfSIMSLocationIsSet(String id){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList sToAnswer = new ArrayList();


        // This compares against the text "null", not SQL NULL. A NULL column also fails the !=
        // test, so rows with either coordinate missing or stored as "null" are excluded.
        String selection = "apiID = ? AND latitude  != \"null\" AND  longitude  != \"null\" ";
        String[] selectionArgs = {""+id};

        String sortOrder =
                "apiID ASC";

        Cursor cursor = db.query(
                "sims",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                sortOrder                // The sort order
        );


        while (cursor.moveToNext()){
            int lat = cursor.getColumnIndexOrThrow("latitude");
            String latitude = cursor.getString(lat);

            int lon = cursor.getColumnIndexOrThrow("longitude");
            String longitude = cursor.getString(lon);

            // Same front-insert pattern: indices 0 and 1 hold the last matching row's latitude and
            // longitude, and an empty list means no match.
            sToAnswer.add(0,latitude);
            sToAnswer.add(1,longitude);
        }

        cursor.close();
        return sToAnswer;
    }

    public ArrayList getUniqueSIMS(){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList sToAnswer = new ArrayList();

        String[] projection = {
                "_id",
                "apiID",
                "simsId",
                "sent"
        };

        String selection = "sent = ?" ;
        String[] selectionArgs = {"0"};

        String sortOrder =
                "_id ASC";

        Cursor cursor = db.query(
                "sims_answers",            // The table to query
                projection,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                sortOrder                // The sort order
        );

        int count_results  = 0;
        while (cursor.moveToNext()){
            int sId = cursor.getColumnIndexOrThrow("simsId");
            String simsId = cursor.getString(sId);

            // Rows come in _id order, and only the first occurrence of each simsId is kept. The
            // result lists each SIMS that still has unsent answers once, in the order it first
            // appears.
            if(! sToAnswer.contains(simsId)){
                sToAnswer.add(count_results, simsId);
                ++count_results;
            }
        }

        cursor.close();
        return sToAnswer;
    }

    public Integer checkIfIndicatorHasScore(String indicatorId, String simsID){
        SQLiteDatabase db = this.getReadableDatabase();

        String selection = "indicatorId = ? AND simsId = ?  ";
        String[] selectionArgs = {indicatorId, simsID};

        String sortOrder =
                "apiID ASC";

        Cursor cursor = db.query(
                "indicator_score",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                sortOrder                // The sort order
        );

        // -1 means no indicator_score row exists for this indicator and SIMS. When several rows
        // exist, the last one read decides the result.
        Integer indicator_score = -1;

        while (cursor.moveToNext()){
            int score = cursor.getColumnIndexOrThrow("scoringId");
            indicator_score = cursor.getInt(score);
        }


        cursor.close();


        return indicator_score;
    }

    public String getQuestionResponse(String questionId, String scoring, Integer questionType){
        SQLiteDatabase db = this.getReadableDatabase();
        Log.i("SELECTION", "Q Type:" + questionType + " QUESTION ID: " + questionId + " SCORING: " + scoring);

        // Stays "" when no response row matches the question and scoring.
        String responseColor = "";

        String selection = "";


        switch (questionType) {
            case 0:
                selection = "questionId = ? AND scoring = ?  ";
                break;
            case 1:
                selection = "questionId = ? AND scoring = ?  ";
                break;
            case 2:
                selection = "questionId = ? AND scoring = ?  ";
                break;
            case 3:
                selection = "questionId = ? AND  ?  <=  scoring";
                break;
            case 4:
                // For types 4 and 5 the number is taken from the text after the first ':' in
                // scoring. For example, "10:20" gives 20, and a row matches when the supplied
                // value is at most 20. With no ':', INSTR returns 0 and the whole scoring string
                // is cast.
                selection = "questionId = ?  AND  ? <= CAST( SUBSTR(scoring,INSTR(scoring,':') + 1) AS INTEGER) ";
                break;
            case 5:
                selection = "questionId = ?  AND ? <= CAST( SUBSTR(scoring,INSTR(scoring,':') + 1) AS INTEGER) ";
                break;
            default:
                selection = "questionId = ? AND scoring = ?  ";
                break;
        }
        Log.i("SELECTION:", selection);
        String[] selectionArgs = {questionId,scoring};


        String sortOrder =
                "apiID ASC LIMIT 1";

        Cursor cursor = db.query(
                "question_responses",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                sortOrder                // The sort order
        );


        while (cursor.moveToNext()){
            int color = cursor.getColumnIndexOrThrow("color");
            responseColor = cursor.getString(color);
        }


        cursor.close();

        Log.i("SELECTION: RESPONSE ", responseColor);
        return responseColor;
    }


    public HashMap getCategoryScore(String categoryId, String simsId){

        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, Integer> categoryScores = new HashMap<>();
        String selection = "categoryId = ? ";
        String[] selectionArgs = {""+categoryId};

        String sortOrder =
                "apiID ASC";

        Cursor cursor = db.query(
                "indicators",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                sortOrder                // The sort order
        );

        while (cursor.moveToNext()) {

            int indicatorColumn = cursor.getColumnIndexOrThrow("apiID");
            Integer  indicatorScore = checkIfIndicatorHasScore(cursor.getString(indicatorColumn), simsId);


            // Each letter is set to 1, so the map records presence, not a count. Codes 0 and 3
            // both map to "G". The value -1 (unscored) and any other value add nothing, and a
            // category with no scored indicators gives an empty map.
            switch (indicatorScore){
                case 0:
                    categoryScores.put("G",1);
                    break;

                case 1:
                    categoryScores.put("R",1);
                    break;
                case 2:
                    categoryScores.put("Y",1);
                    break;
                case 3:
                    categoryScores.put("G",1);
                    break;
            }

        }

        cursor.close();

        return categoryScores;
    }

    /**
     * True when the single stored revision apiID equals the given one.
     */
    public Boolean checkRevision(Integer apiId){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "apiID = ?";
        String[] selectionArg = {""+apiId};
        String sortOrder =
                "apiID ASC";

        Cursor cursor = db.query(
                "question_revisions",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArg,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                sortOrder                // The sort order
        );

        Boolean questionFlag = false;

        int questionsRow = cursor.getCount();
        cursor.close();

        if(questionsRow > 0){
            questionFlag = true;
        }
        return questionFlag;
    }

    public long questionRevisionUpdate(Integer apiId) {

        SQLiteDatabase db = this.getWritableDatabase();
        // All rows are deleted before the insert, so question_revisions holds at most one apiID at
        // a time.
        db.delete("question_revisions", null, null);
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("apiID", apiId);



// Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert("question_revisions", null, values);
        return newRowId;
    }

    /**
     * Positions 0 to 3 hold the row counts of categories, indicators, questions and
     * question_responses, in that order.
     */
    public ArrayList getExistingSyncDetails(){
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList initialDataNo = new ArrayList();
        Integer categoriesNo = 0;
        Integer indicatorsNo = 0;
        Integer questionsNo = 0;
        Integer responsesNo = 0;

// Define 'where' part of query.
        String selection = null;
        String[] selectionArgs = null;

        //categoryEntry
        String categoryTable = "categories";
        String[] catProjection = {
                "_id",
                "apiID"
        };

        Cursor cursor = db.query(
                categoryTable,            // The table to query
                catProjection,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );



        //categories
        initialDataNo.add(0,cursor.getCount());
        cursor.close();

        String indicatorsTable = "indicators";
        String[] indicatorProjection = {
                "_id",
                "apiID"
        };

        cursor = db.query(
                indicatorsTable,            // The table to query
                indicatorProjection,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );


        //indicators
        initialDataNo.add(1,cursor.getCount());
        cursor.close();

        String questionsTable = "questions";
        String[] qProjection = {
                "_id",
                "apiID"
        };


        cursor = db.query(
                questionsTable,            // The table to query
                qProjection,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );

        //Questions
        initialDataNo.add(2,cursor.getCount());
        cursor.close();

        String responsesTable = "question_responses";
        String[] rProjection = {
                "_id",
                "apiID"
        };


        cursor = db.query(
                responsesTable,            // The table to query
                rProjection,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );

        //Responses
        initialDataNo.add(3,cursor.getCount());
        cursor.close();


        return initialDataNo;

    }

    public Boolean saveAnswersFromServer(String answerApiId, String simsId, String questionId, String scoringId, String answerJson){

         // Looks up the question's indicator apiID, which is 0 when the question is not stored
         // locally.
         Integer answerIndicatorID = getIndicatorId(""+questionId);
        SQLiteDatabase db = this.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("apiID", answerApiId);
        values.put("indicatorId", answerIndicatorID);
        values.put("questionId", questionId);
        values.put("simsId", simsId);
        values.put("scoringId", scoringId);
        values.put("answerJson", answerJson);
        values.put("sent", 1);


        // sims_answers has no unique key but _id, so replace alone would add a second row: the row
        // that an earlier sync or upload stored for this server answer goes first.
        db.delete("sims_answers", "apiID = ?", new String[]{answerApiId});
// Insert a row, replacing row if it exists
        long newRowId = db.replace("sims_answers", null, values);

        // replace returns -1 on failure, so any positive row id counts as success.
        if(newRowId > 0) {
            return true;
        }else {
            return false;
        }

    }

    private Integer getIndicatorId(String question_api_id){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "apiID = ? ";
        String[] selectionArgs = {question_api_id};

        Cursor cursor = db.query(
                "questions",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );

        // Stays 0 when no question has this apiID. With several matches, the last one read wins.
        Integer indicator_api_id = 0;
        while(cursor.moveToNext()){
            int id =  cursor.getColumnIndexOrThrow("indicatorId");
            indicator_api_id = cursor.getInt(id);

        }

        cursor.close();
        return indicator_api_id;
    }

    public ArrayList getQuestionAnswer(String questionId, String simsId){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList answerItems = new ArrayList();
        String selection =  "questionId = ? AND simsId = ?";
        String[] selectionArgs = {questionId, simsId};
        Log.i("QuestionID & SIMS ID: ", questionId+" - "+simsId);

        Cursor cursor = db.query(
                "sims_answers",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );


        while(cursor.moveToNext()){
            int scoring = cursor.getColumnIndexOrThrow("scoringId");
            String score = cursor.getString(scoring);

            int sent = cursor.getColumnIndexOrThrow("sent");
            String sentStr = cursor.getString(sent);

            int answer = cursor.getColumnIndexOrThrow("answerJson");
            String answerStr = cursor.getString(answer);

            // Indices 0 to 2 hold scoringId, sent and answerJson of the last matching answer row.
            // The list is empty when the question has no answer for this SIMS.
            answerItems.add(0,score);
            answerItems.add(1, sentStr);
            answerItems.add(2, answerStr);

        }

        cursor.close();

        return answerItems;

    }

    public long simsTimeTracker(String trackerId, Integer simsId, Boolean start){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        long returnedId;
        // Start inserts a new row with sent = 0 and returns its row id. Otherwise the method sets
        // end_at on the row whose _id equals trackerId and returns the number of rows updated.
        // trackerId is ignored on start, and simsId is ignored on stop.
        if(start) {
            values.put("simsId", simsId);
            // Both start_at and end_at are stored in epoch milliseconds.
            values.put("start_at", System.currentTimeMillis());
            values.put("sent", 0);

            returnedId = db.insert("sims_time_tracker", null, values);
        }else {
            values.put("end_at", System.currentTimeMillis());

            String where = "_id = ?";
            String[] selectionArgs = {trackerId};

            returnedId = db.update("sims_time_tracker", values, where, selectionArgs);

        }

        return returnedId;
    }

    /**
     * The newest tracker for the SIMS is chosen by highest _id, limited to one row through the
     * ORDER BY argument.
     */
    public ArrayList getLatestTimeTracker(String simsId){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList timeData = new ArrayList();
        String selection = "simsId = ?";
        String[] selectionArg = {simsId};
        String sortOrder =
                "_id DESC LIMIT 1";

        Cursor cursor = db.query(
                "sims_time_tracker",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArg,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                sortOrder                // The sort order
        );

        while(cursor.moveToNext()){
            int id = cursor.getColumnIndexOrThrow("_id");
            String time_tracker_id = cursor.getString(id);

            int start_at = cursor.getColumnIndexOrThrow("start_at");
            String startAt = cursor.getString(start_at);

            int end_at = cursor.getColumnIndexOrThrow("end_at");
            String endAt = cursor.getString(end_at);
            // An end_at that has not been set yet comes back as "0", meaning the tracker is still
            // running.
            if(TextUtils.isEmpty(endAt)) {
                endAt = "0";
            }

            // Indices 0 to 2 hold the tracker _id, start_at and end_at. The list is empty when the
            // SIMS has no tracker.
            timeData.add(0,time_tracker_id);
            timeData.add(1, startAt);
            timeData.add(2, endAt);

        }

        cursor.close();
        return timeData;

    }

    public Integer updateSIMSTimeTracker(String responseApiId, String qId, String sId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // New value for one column
        ContentValues values = new ContentValues();
        // Stores the server's apiID and marks the tracker as sent, which removes it from
        // checkIfSIMSTimeTracker results.
        values.put("apiID", responseApiId);
        values.put("sent", 1);



        // Which row to update
        String selection = "_id = ? AND simsId = ? ";
        String[] selectionArgs = { String.valueOf(qId), String.valueOf(sId)};

        Integer count = db.update(
                "sims_time_tracker",
                values,
                selection,
                selectionArgs);

        db.close();

        return count;

    }

    public ArrayList checkIfSIMSTimeTracker(){
        SQLiteDatabase db = this.getReadableDatabase();

        String selection = "sent = ? ";
        String[] selectionArgs = {"0"};


        String sortOrder =
                "_id ASC";

        Cursor cursor = db.query(
                "sims_time_tracker",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                sortOrder                // The sort order
        );

        ArrayList trackerDataResults  = new ArrayList();

        while (cursor.moveToNext()){
            HashMap trackerData = new HashMap();

            int trackerIdIndex = cursor.getColumnIndexOrThrow("_id");
            String trackerId = cursor.getString(trackerIdIndex);

            int simsTableIndex = cursor.getColumnIndexOrThrow("simsId");
            String  sId = cursor.getString(simsTableIndex);

            int startIndex = cursor.getColumnIndexOrThrow("start_at");
            String  startAt = cursor.getString(startIndex);

            int endIndex = cursor.getColumnIndexOrThrow("end_at");
            String  endAt = cursor.getString(endIndex);

            // Each map has the keys _ID, simsID, startAt and endAt. Only trackers with sent = 0
            // are returned.
            trackerData.put("_ID", trackerId);
            trackerData.put("simsID", sId);
            trackerData.put("startAt", startAt);

            // An unset end_at is reported as "0", as in getLatestTimeTracker.
            if(TextUtils.isEmpty(endAt)){
                trackerData.put("endAt", "0");
            }else {
                trackerData.put("endAt", endAt);
            }

            trackerDataResults.add(trackerData);

        }


        cursor.close();

        return trackerDataResults;
    }

    public Integer getAnsweredIndicatorsPerCategory(Integer categoryId, String simsId){
        SQLiteDatabase db = this.getReadableDatabase();

        // Filter results by category id
        String selection = "categoryId = ?";
        String[] selectionArgs = { ""+categoryId };

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                "rank_order ASC";

        Cursor cursor = db.query(
                "indicators",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                sortOrder                // The sort order
        );

        Integer answered = 0;

        while(cursor.moveToNext()){
            int ind_id = cursor.getColumnIndexOrThrow("apiID");
            String indicator_id = cursor.getString(ind_id);

            Integer userAnswered = checkIfIndicatorHasScore(indicator_id, simsId);

            // Any stored score row counts as answered, because checkIfIndicatorHasScore returns -1
            // only when no row exists.
            if(userAnswered >= 0){
                ++answered;
            }

        }

        cursor.close();

        return answered;


    }


    public Integer updateSIMSCompleted(String simsApiId){

        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "apiID = ?";
        String[] selectionArgs = {""+simsApiId};

        Cursor simsCursor = db.query(
                "sims",            // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );



        Integer count = 0;
        Integer completed;
        while(simsCursor.moveToNext()){
            int cId = simsCursor.getColumnIndexOrThrow("completed");
            completed = simsCursor.getInt(cId);
        }
        simsCursor.close();

            Integer simsComplete = 1;

            ContentValues values = new ContentValues();
            // The value written is always 1.
            values.put("completed", simsComplete);

            String sWhere = "apiID = ?  ";
            String[] selectionArgs2 = {String.valueOf(simsApiId)};

            count = db.update(
                    "sims",
                    values,
                    sWhere,
                    selectionArgs2);

            db.close();


        // Returns the number of sims rows updated, which is 0 when no row has this apiID.
        return count;
    }
}
