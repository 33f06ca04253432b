/*
 * Keeps a local SQLite copy of three lookup lists: visitor types, people to meet with their
 * designation, and visit purposes. Each list is a table with an autoincrement row id plus text
 * columns. Callers clear all three tables with deleteAll, refill them row by row through the
 * insert methods, and read each back in full as a list of beans. Every reader opens the database,
 * walks the cursor from first row to last and closes the handle before returning.
 */
package com.zalneno.vms.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalneno.vms.models.PurposeBean;
import com.zalneno.vms.models.ToMeetBean;
import com.zalneno.vms.models.VisitorTypeBean;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file name and the version passed to the constructor decide when onCreate or onUpgrade
     * run. Raising the version deletes all three tables.
     */
    private static final String DATABASE_NAME = "tisbvisitor.db";
    private static final String VISITOR_TABLE_NAME = "visitortype";
    private static final String MEET_TABLE_NAME = "tomeet";
    private static final String PURPOSE_TABLE_NAME = "purpose";
    private static final String APPOINTMENT_TABLE_NAME = "appointment";


    private static final String COLUMN_VISITOR_TYPE = "visitor_type";
    private static final String COLUMN_VISITOR_ID = "visitor_id";
    private static final String COLUMN_TO_MEET_ID = "to_meet_id";
    private static final String COLUMN_TO_MEET_NAME = "to_meet_name";
    private static final String COLUMN_PURPOSE_ID = "purpose_id";
    private static final String COLUMN_PURPOSE_NAME = "purpose_name";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_PHONE = "phone";
    private static final String COLUMN_ADDRESS = "address";
    private static final String COLUMN_MEET_NAME = "meet_name";
    private static final String COLUMN_MEET_ID = "meet_id";
    private static final String COLUMN_MEET_DESIGNATION = "designation";
    private static final String COLUMN_APP_TYPE= "app_type";
    private static final String COLUMN_NO_OF_PEOPLE= "no_of_people";
    private static final String COLUMN_APP_DATE= "app_date";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" makes repeated runs harmless. The id text columns have no unique
        // constraint, so inserting the same id twice stores two rows.
        db.execSQL(
                "create table if not exists "+VISITOR_TABLE_NAME+
                        "(id integer primary key autoincrement, "+COLUMN_VISITOR_ID+" text, "+COLUMN_VISITOR_TYPE+" text)"
        );
        db.execSQL(
                "create table if not exists "+MEET_TABLE_NAME+
                        "(id integer primary key autoincrement, "+COLUMN_MEET_ID+" text, "+COLUMN_MEET_NAME+" text, "+COLUMN_MEET_DESIGNATION+" text)"
        );
        db.execSQL(
                "create table if not exists "+PURPOSE_TABLE_NAME+
                        "(id integer primary key autoincrement, "+COLUMN_PURPOSE_ID+" text, "+COLUMN_PURPOSE_NAME+" text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all cached rows and rebuilds empty tables; the lists must be filled
        // again afterwards.
        db.execSQL("DROP TABLE IF EXISTS "+VISITOR_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+MEET_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+PURPOSE_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Empties the three tables but keeps their structure. Autoincrement ids keep rising and are
     * not reset.
     */
    public void deleteAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + VISITOR_TABLE_NAME);
        db.execSQL("delete from "+MEET_TABLE_NAME);
        db.execSQL("delete from "+PURPOSE_TABLE_NAME);
        db.close();
    }

    /**
     * Adds one visitor-type row and returns true in every case, so the return value does not
     * report whether the row was written.
     */
    public boolean insertVisitorType (String visitor_id, String visitor_type)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_VISITOR_ID, visitor_id);
        contentValues.put(COLUMN_VISITOR_TYPE, visitor_type);
        db.insert(VISITOR_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Adds one person-to-meet row with its designation. It returns true in every case.
     */
    public boolean insertToMeet (String toMeetId, String toMeetName, String designation)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_MEET_ID, toMeetId);
        contentValues.put(COLUMN_MEET_NAME, toMeetName);
        contentValues.put(COLUMN_MEET_DESIGNATION, designation);
        db.insert(MEET_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Adds one purpose row. It returns true in every case.
     */
    public boolean insertPurpose (String purpose_id, String purpose_name)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_PURPOSE_ID, purpose_id);
        contentValues.put(COLUMN_PURPOSE_NAME, purpose_name);
        db.insert(PURPOSE_TABLE_NAME, null, contentValues);
        return true;
    }

    public List<VisitorTypeBean> getVisitorType()
    {
        List<VisitorTypeBean> visitorTypeLists = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res =  db.rawQuery( "select * from "+VISITOR_TABLE_NAME, null );
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        res.moveToFirst();
        while(res.isAfterLast() == false){
           VisitorTypeBean visitorTypeBean = new VisitorTypeBean();
            // Columns are looked up by name, so the result does not depend on column order; the
            // autoincrement id is not read.
            visitorTypeBean.setId(res.getString(res.getColumnIndex(COLUMN_VISITOR_ID)));
            visitorTypeBean.setName(res.getString(res.getColumnIndex(COLUMN_VISITOR_TYPE)));
            visitorTypeLists.add(visitorTypeBean);
            res.moveToNext();
        }
        // The database is closed before the cursor, after every row has been copied into beans, so
        // the returned list does not depend on either.
        db.close();
        res.close();
        return visitorTypeLists;
    }

    /**
     * Reads every person-to-meet row, in the order the query returns them, into beans carrying id,
     * name and designation.
     */
    public List<ToMeetBean> getToMeet()
    {
        List<ToMeetBean> toMeetList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res =  db.rawQuery( "select * from "+MEET_TABLE_NAME, null );
        res.moveToFirst();
        while(res.isAfterLast() == false){
            ToMeetBean toMeetBean = new ToMeetBean();
            toMeetBean.setId(res.getString(res.getColumnIndex(COLUMN_MEET_ID)));
            toMeetBean.setName(res.getString(res.getColumnIndex(COLUMN_MEET_NAME)));
            toMeetBean.setDesignation(res.getString(res.getColumnIndex(COLUMN_MEET_DESIGNATION)));
            toMeetList.add(toMeetBean);
            res.moveToNext();
        }
        db.close();
        res.close();
        return toMeetList;
    }

    /**
     * Reads every purpose row into beans. The purpose name goes into setPurpose rather than a name
     * field.
     */
    public List<PurposeBean> getPurpose()
    {
        List<PurposeBean> purposeList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res =  db.rawQuery( "select * from "+PURPOSE_TABLE_NAME, null );
        res.moveToFirst();
        while(res.isAfterLast() == false){
            PurposeBean purposeBean = new PurposeBean();
            purposeBean.setId(res.getString(res.getColumnIndex(COLUMN_PURPOSE_ID)));
            purposeBean.setPurpose(res.getString(res.getColumnIndex(COLUMN_PURPOSE_NAME)));
            purposeList.add(purposeBean);
            res.moveToNext();
        }
        db.close();
        res.close();
        return purposeList;
    }
}
