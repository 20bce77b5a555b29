/*
 * Keeps the tracker app's local SQLite store: waypoint and motion JSON per device and day,
 * notification messages, chats, known users and package (phone charge) messages. One shared
 * instance is built through initializeInstance and fetched through getInstance; its constructor
 * opens the database through the inner SQLiteOpenHelper, which creates the tables and migrates the
 * chat table. Writes go through replaceExecSQL, deleteExecSQL and updateExecSQL, which open and
 * close the database around one statement. Reads go through queryExecSQL or rawQueryExecSQL, which
 * leave the database open, so the caller must close the cursor and then call closeDatabase. Rows
 * are found by text primary keys of comma-joined fields, matched exactly or by a LIKE prefix
 * pattern.
 */
package com.tornenex.tracker.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.model.Chat;
import com.tornenex.tracker.model.NotificationMessage;
import com.tornenex.tracker.model.PackageMessage;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseManager
{
	private static final String DATABASE_NAME = "TrackerTencentDataBase.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. onUpgrade
	 * switches on the new version only, so each new value needs its own case there, or no
	 * migration runs.
	 */
	private static final int DATABASE_VERSION = 5;
	
	private static final String TABLE_WAYPOINTS = "TableWaypoints";
	private static final String TABLE_MOTIONS = "TableMotions";
	private static final String TABLE_NOTIFICATION_MESSAGES = "TableNotificationMessages";
	private static final String TABLE_CHATS = "TableChats";
	private static final String TABLE_USERS = "TableUsers";
	private static final String TABLE_PHONE_CHARGE = "TablePhoneCharge";
	private static final String TABLE_DISCOVERS = "TableDiscovers";
	
	/**
	 * Column type words spliced into the CREATE TABLE strings. A type containing "doub" gets REAL
	 * affinity in SQLite, which is why the timestamp columns declared with it are read back with
	 * getDouble and cast to long.
	 */
	private static final String PARAMETER_TYPE_DOUBLE = "double";
	private static final String PARAMETER_TYPE_INTEGER = "INTEGER";
	private static final String PARAMETER_TYPE_PRIMARY_KEY = "PRIMARY KEY";
	private static final String PARAMETER_TYPE_TEXT = "TEXT";
	
	/**
	 * Waypoint and motion rows are keyed "imei,date", with the date taken from the JSON key after
	 * its prefix, so a LIKE "imei%" pattern selects every day of one device.
	 */
	private static final String PARAMETER_WAYPOINTS_PRIMARY_KEY = "ParameterWaypointsPrimaryKey";
	private static final String PARAMETER_WAYPOINTS_CONTENT_JSON = "ParameterWaypointsContentJSON";							//轨迹JSON
	private static final String PARAMETER_MOTIONS_PRIMARY_KEY = "ParameterMotionsPrimaryKey";
	private static final String PARAMETER_MOTIONS_CONTENT_JSON = "ParameterMotionsContentJSON";									//运动JSON
	
	/**
	 * Built as userID,imei,typeIndex,date time, e.g. "u1,IM1,2,D T"; because userID leads, a LIKE
	 * "u1%" pattern selects all of one user's messages and "u1,IM1%" those of one device.
	 */
	private static final String PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY = "ParameterNotificationMessagePrimaryKey";	//消息主键(userID + imei + messageType + 时间)
	private static final String PARAMETER_NOTIFICATION_MESSAGES_TYPE = "ParameterNotificationMessageType";		//消息类型
	private static final String PARAMETER_NOTIFICATION_MESSAGES_HASREAD = "ParameterNotificationMessageHasRead";		//消息是否已读
	private static final String PARAMETER_NOTIFICATION_MESSAGES_CONTENT = "ParameterNotificationMessageContent";		//消息内容的JSON
	
	/**
	 * The user table key is the user id itself, so each id has at most one row.
	 */
	private static final String PARAMETER_USER_PRIMARY_KEY = "UserPrimaryKey";
	private static final String PARAMETER_USERID = "UserID";
	private static final String PARAMETER_IMEI = "IMEI";
	private static final String PARAMETER_DATE = "Date";
	private static final String PARAMETER_TIME = "Time";
	
	/**
	 * The chat key is userId,imei,direction,roleIndex,dateInterval, built the same way in AddChat,
	 * GetChat, DeleteChat and SetChatUnreadState; a change to its layout has to be made in all
	 * four or lookups stop matching.
	 */
	private static final String PARAMETER_CHAT_PRIMARY_KEY = "ChatPrimaryKey";
	private static final String PARAMETER_CHAT_TYPE = "ChatType";						//文字：1；语音：2；图片：3
	private static final String PARAMETER_CHAT_DATE_INTERVAL = "ChatDateInterval";		//时间戳，参与主键组成
	private static final String PARAMETER_CHAT_LOCAL_DATE_INTERVAL = "ChatLocalDateInterval";	//本地时间戳
	private static final String PARAMETER_CHAT_HASREAD = "ChatHasRead";					//0表示未读、1表示已读
	private static final String PARAMETER_CHAT_DIRECTION = "ChatDirection";				//区分Chat的方向
	private static final String PARAMETER_CHAT_RECEIVED_ROLE_INDEX = "ChatRoleIndex";	//区别不同角色发送来的Chat
	private static final String PARAMETER_CHAT_STATE = "ChatState";
	private static final String PARAMETER_CHAT_IS_GROUP = "ChatIsGroup";
	private static final String PARAMETER_CHAT_SERVICE_PATH = "ChatServicePath";
	private static final String PARAMETER_CHAT_CONTENT = "ChatContent";					//文字为文本、语音为文件名、图片为图片名

	/**
	 * The phone charge key is userId,imei,dateTime, so a prefix of userId,imei selects one
	 * device's package messages.
	 */
	private static final String PARAMETER_PHONECHARGE_PRIMARY_KEY = "PhoneChargePrimaryKey";
	private static final String PARAMETER_PHONECHARGE_CONTENT = "PhoneChargeContent";

	private static final String PARAMETER_DISCOVER_PRIMARY_KEY = "DiscoverPrimaryKey";
	private static final String PARAMETER_DISCOVER_TYPE = "DiscoverType";
	private static final String PARAMETER_DISCOVER_DATE = "DiscoverDate";
	private static final String PARAMETER_DISCOVER_HASDOWNLOAD = "DiscoverHasDownload";
	private static final String PARAMETER_DISCOVER_TITLE = "DiscoverTitle";
	private static final String PARAMETER_DISCOVER_DESCRIPTION = "DiscoverDescription";
	private static final String PARAMETER_DISCOVER_IMAGE_URL = "DiscoverImageUrl";
	private static final String PARAMETER_DISCOVER_VOICE_URL = "DiscoverVoiceUrl";

	/**
	 * Passed to the open helper and to every Chat built by CreateChat.
	 */
	private Context DBContext;
	private static DataBaseManager sInstance = null;
	/**
	 * Static handle shared by all methods; first set in CreateTrackerDataBase and reassigned by
	 * openDatabase each time the open count rises from 0 to 1.
	 */
	private static SQLiteDatabase SQLiteDatabase = null;
	private static DataBaseHelper DBHelper = null;
	/**
	 * Counts holders between openDatabase and closeDatabase; the handle is closed only when this
	 * returns to 0, so every open must be matched by exactly one close.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	
	/**
	 * Must run before getInstance. Only the first call builds the instance; later calls keep it
	 * and ignore their context.
	 */
	public static synchronized void initializeInstance(Context context) 
	{
		// The check runs under the class lock, so two threads calling at once still build only one
		// instance.
		if (sInstance == null)
		{
			sInstance = new DataBaseManager(context);
		}
	}

	/**
	 * Throws IllegalStateException until initializeInstance has run, and again after
	 * CloseTrackerDataBase has cleared the instance.
	 */
	public static synchronized DataBaseManager getInstance() 
	{
		if (sInstance == null) 
		{
			throw new IllegalStateException(DataBaseManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
		}

		return sInstance;
	}
	
	/**
	 * Private so instances come only from initializeInstance; it opens the database at once, so
	 * the first initialization does the disk work of creating or upgrading the file.
	 */
	private DataBaseManager(Context context)
	{
		super();
		TrackerLog.println(TrackerLog.getFileLineMethod(), "DataBaseManager init...");
		DBContext = context;
		CreateTrackerDataBase();
	}
	
	/**
	 * Names the database file and version. SQLiteOpenHelper calls onCreate when the file is new
	 * and onUpgrade when the stored version is lower than DATABASE_VERSION.
	 */
	private class DataBaseHelper extends SQLiteOpenHelper
	{
        /**
         * 构造函数
         * @param context 环境
         */
        public DataBaseHelper(Context context)
        {
        	super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db)
        {
			// Every statement uses IF NOT EXISTS, so onCreate can run on an existing database and
			// only creates tables that are absent; the chat migration in onUpgrade relies on this.
			String TableWaypointsSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_WAYPOINTS + " " + 
										"(" + 
							            PARAMETER_WAYPOINTS_PRIMARY_KEY + " " + PARAMETER_TYPE_TEXT + " " + PARAMETER_TYPE_PRIMARY_KEY + ", " + 
										PARAMETER_IMEI + " " + PARAMETER_TYPE_TEXT + ", " + 
										PARAMETER_DATE + " " + PARAMETER_TYPE_TEXT + ", " +
										PARAMETER_WAYPOINTS_CONTENT_JSON + " " + PARAMETER_TYPE_TEXT +
										")";
			
			String TableMotionsSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_MOTIONS + " " + 
										"(" + 
							            PARAMETER_MOTIONS_PRIMARY_KEY + " " + PARAMETER_TYPE_TEXT + " " + PARAMETER_TYPE_PRIMARY_KEY + ", " + 
										PARAMETER_IMEI + " " + PARAMETER_TYPE_TEXT + ", " + 
										PARAMETER_DATE + " " + PARAMETER_TYPE_TEXT + ", " +
										PARAMETER_MOTIONS_CONTENT_JSON + " " + PARAMETER_TYPE_TEXT +
										")";

			// Type holds the enum index and the read flag holds 0 for unread and 1 for read,
			// matching the count queries that filter on 0 and the updates that write 1.
			String TableNotificationMessagesSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION_MESSAGES + " " + 
												"(" + 
									            PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY + " " + PARAMETER_TYPE_TEXT + " " + PARAMETER_TYPE_PRIMARY_KEY + ", " + 
												PARAMETER_USERID + " " + PARAMETER_TYPE_TEXT + ", " +
												PARAMETER_IMEI + " " + PARAMETER_TYPE_TEXT + ", " + 
												PARAMETER_NOTIFICATION_MESSAGES_TYPE + " " + PARAMETER_TYPE_INTEGER + ", " +
												PARAMETER_DATE + " " + PARAMETER_TYPE_TEXT + ", " +
												PARAMETER_TIME + " " + PARAMETER_TYPE_TEXT + ", " +
												PARAMETER_NOTIFICATION_MESSAGES_HASREAD + " " + PARAMETER_TYPE_INTEGER + ", " +
												PARAMETER_NOTIFICATION_MESSAGES_CONTENT + " " + PARAMETER_TYPE_TEXT +
												")";
			
			// Keep this column list in step with the columnName list in onUpgrade, which copies
			// every column except the local timestamp by name.
			String TableChatSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_CHATS + " " +
									"(" +
									PARAMETER_CHAT_PRIMARY_KEY + " " + PARAMETER_TYPE_TEXT + " " + PARAMETER_TYPE_PRIMARY_KEY + ", " +
									PARAMETER_USERID + " " + PARAMETER_TYPE_TEXT + ", " +
									PARAMETER_IMEI + " " + PARAMETER_TYPE_TEXT + ", " +
									PARAMETER_CHAT_TYPE + " " + PARAMETER_TYPE_INTEGER + ", " +
									PARAMETER_CHAT_RECEIVED_ROLE_INDEX + " " + PARAMETER_TYPE_INTEGER + ", " +
									PARAMETER_CHAT_DATE_INTERVAL + " " + PARAMETER_TYPE_DOUBLE + ", " +
									PARAMETER_CHAT_DIRECTION + " " + PARAMETER_TYPE_INTEGER + ", " +
									PARAMETER_CHAT_HASREAD + " " + PARAMETER_TYPE_INTEGER + ", " +
									PARAMETER_CHAT_STATE + " " + PARAMETER_TYPE_INTEGER + ", " +
									PARAMETER_CHAT_IS_GROUP + " " + PARAMETER_TYPE_INTEGER + ", " +
									PARAMETER_CHAT_SERVICE_PATH + " " + PARAMETER_TYPE_TEXT + ", " +
									PARAMETER_CHAT_CONTENT + " " + PARAMETER_TYPE_TEXT + ", " +
									PARAMETER_CHAT_LOCAL_DATE_INTERVAL + " " + PARAMETER_TYPE_DOUBLE +
									")";


			String TableUserSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_USERS + "(" + PARAMETER_USER_PRIMARY_KEY + " " + PARAMETER_TYPE_TEXT + " " + PARAMETER_TYPE_PRIMARY_KEY + ", " + PARAMETER_USERID + " " + PARAMETER_TYPE_TEXT + ")";

			// Here Date is declared double, unlike the TEXT Date of the waypoint and motion
			// tables, because the readers fetch it with getDouble and cast it to long
			// milliseconds.
			String TablePhoneChargeSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_PHONE_CHARGE + "(" + PARAMETER_PHONECHARGE_PRIMARY_KEY + " " + PARAMETER_TYPE_TEXT + " " + PARAMETER_TYPE_PRIMARY_KEY + ", " + PARAMETER_USERID + " " + PARAMETER_TYPE_TEXT + ", " + PARAMETER_IMEI + " " + PARAMETER_TYPE_TEXT + ", " + PARAMETER_DATE + " " + PARAMETER_TYPE_DOUBLE + ", " + PARAMETER_PHONECHARGE_CONTENT + " " + PARAMETER_TYPE_TEXT + ")";
			// The tables have no references to each other, so the order of these statements has no
			// effect.
			db.execSQL(TableWaypointsSQL);
			db.execSQL(TableMotionsSQL);
			db.execSQL(TableNotificationMessagesSQL);
			db.execSQL(TableChatSQL);
			db.execSQL(TableUserSQL);
			db.execSQL(TablePhoneChargeSQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  
        {  
			// Switches on the target version and ignores oldVersion, so the case 5 rebuild runs
			// for an upgrade from any earlier version; a version with no case falls to default and
			// changes nothing.
			switch (newVersion)
            {
			case 5:
					// Rebuild the chat table with the new local date column, existing rows get 0
					try {
						// The rename, recreate, copy and drop run in one transaction so the chat
						// data never ends up split between two tables.
						db.beginTransaction();
						// Renaming first frees the table name, so the onCreate call below creates
						// a fresh chat table with the new column, while every other table, already
						// present, is left untouched.
						String sql = "ALTER TABLE " + TABLE_CHATS + " RENAME TO " + TABLE_CHATS + "_temp";
						db.execSQL(sql);
						onCreate(db);
						String columnName = PARAMETER_CHAT_PRIMARY_KEY + "," + PARAMETER_USERID + "," + PARAMETER_IMEI + ","
								+ PARAMETER_CHAT_TYPE + "," + PARAMETER_CHAT_RECEIVED_ROLE_INDEX + ","
								+ PARAMETER_CHAT_DATE_INTERVAL + "," + PARAMETER_CHAT_DIRECTION + ","
								+ PARAMETER_CHAT_HASREAD + "," + PARAMETER_CHAT_STATE + ","
								+ PARAMETER_CHAT_IS_GROUP + "," + PARAMETER_CHAT_SERVICE_PATH + ","
								+ PARAMETER_CHAT_CONTENT;
						// Selects the twelve old columns followed by a literal 0, matching the
						// target list that gets the local timestamp column appended; each copied
						// row therefore has ChatLocalDateInterval 0, which CreateChat turns into a
						// null local date.
						String dataName = columnName + ", 0";
						columnName += "," + PARAMETER_CHAT_LOCAL_DATE_INTERVAL;
						sql = "INSERT INTO " + TABLE_CHATS + " (" + columnName + ") "
								+ " SELECT " + dataName
								+ " FROM " + TABLE_CHATS + "_temp";
						db.execSQL(sql);
						sql = "DROP TABLE IF EXISTS " + TABLE_CHATS + "_temp";
						db.execSQL(sql);
						// Reached only when every statement succeeded; if one throws, the
						// exception is logged and endTransaction in finally rolls back all steps,
						// including the rename.
						db.setTransactionSuccessful();
					} catch (SQLException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
            	break;
            default:
                break;
            }   
          
        }    
	};
	
	
	/**
	 * Creates the helper and opens the database, which runs onCreate or onUpgrade as needed before
	 * any other method uses the handle.
	 */
	private void CreateTrackerDataBase() throws SQLException
	{
		TrackerLog.println(TrackerLog.getFileLineMethod(), "createTrackerDataBase");
		
		DBHelper = new DataBaseHelper(DBContext);
		
		try 
		{
			SQLiteDatabase = DBHelper.getWritableDatabase();
		}
		catch (SQLException sqle) 
		{
			// When a writable handle cannot be opened, a readable one is kept so reads can still
			// go on.
			SQLiteDatabase = DBHelper.getReadableDatabase();
		}
	}
	
    /**
     * Closes the helper and the shared handle and clears the singleton, so getInstance throws
     * until initializeInstance runs again.
     */
    public void CloseTrackerDataBase() 
    {
    	DBHelper.close();
    	SQLiteDatabase.close();
		sInstance = null;
    }
    
    /**
     * Increments the counter and opens a writable handle only on the 0 to 1 step; further opens
     * reuse the handle already held. With the callers synchronized on this instance the count is
     * normally 1 while a call is in progress.
     */
    private synchronized SQLiteDatabase openDatabase() 
    {
        if (mOpenCounter.incrementAndGet() == 1) 
        {
            SQLiteDatabase = DBHelper.getWritableDatabase();
        }
        return SQLiteDatabase;
    }

    /**
     * Closes the shared handle only when the last holder releases it, so an outer caller's handle
     * stays usable if an inner helper closes first.
     */
    private synchronized void closeDatabase() 
    {
        if (mOpenCounter.decrementAndGet() == 0) 
        {
            SQLiteDatabase.close();
        }
    }
    
    /**
     * Uses SQLite REPLACE: a row with the same primary key is removed and the new one inserted.
     * Every Add method relies on this to overwrite an earlier record with the same key instead of
     * failing.
     */
    private synchronized void replaceExecSQL(String tableName, ContentValues values) 
    {
    	SQLiteDatabase sqLiteDatabase = openDatabase();
    	if (sqLiteDatabase != null) {
			sqLiteDatabase.replace(tableName, null, values);
		}
        closeDatabase();
	}
    
    /**
     * Opens, deletes matching rows and closes again; no rows matching is not an error.
     */
    private synchronized void deleteExecSQL(String tableName, String whereClause, String[] whereArgs) 
    {
    	SQLiteDatabase sqLiteDatabase = openDatabase();
		if (sqLiteDatabase != null) {
			sqLiteDatabase.delete(tableName, whereClause, whereArgs);
		}
        closeDatabase();
    }
    
    /**
     * Opens, updates matching rows and closes again; no row is inserted when nothing matches.
     */
    private synchronized void updateExecSQL(String table, ContentValues values,String whereClause, String[] whereArgs) 
    {
    	SQLiteDatabase sqLiteDatabase = openDatabase();
        if (sqLiteDatabase != null) {
			sqLiteDatabase.update(table, values, whereClause, whereArgs);
		}
        closeDatabase();
    }
    
    /**
     * Unlike the write helpers this leaves the database open, because the returned cursor still
     * reads from it; the caller must close the cursor and then call closeDatabase, in that order.
     */
    private synchronized Cursor rawQueryExecSQL(String sql, String[] selectionArgs) 
    {
    	Cursor cursor = null;
    	SQLiteDatabase sqLiteDatabase = openDatabase();
        if (sqLiteDatabase != null) {
			cursor = sqLiteDatabase.rawQuery(sql, selectionArgs);
		}
        return cursor;
    }
    
    /**
     * Same contract as rawQueryExecSQL; runs a plain select with no grouping or ordering.
     */
    private synchronized Cursor queryExecSQL(String tableName, String[] columns, String selection, String[] selectionArgs) 
    {
    	Cursor cursor = null;
    	SQLiteDatabase sqLiteDatabase = openDatabase();
        if (sqLiteDatabase != null) {
			cursor = sqLiteDatabase.query(tableName, columns, selection, selectionArgs, null, null, null);
		}
        return cursor;
    }
    
    /**
     * Stores a waypoint JSON whose first key is "wp" followed by a date and whose value holds the
     * device serial under "SN". Only the first key returned by keys() is checked; a null or empty
     * object, or a first key without the prefix, is ignored. The whole outer object is stored, not
     * only the inner one.
     */
    public synchronized void AddWaypoints(JSONObject usersJson)
    {
    	if ((usersJson == null) || (usersJson.length() <= 0))
    	{
    		return;
    	}
    	
    	Iterator<String> userIDIter = usersJson.keys();
    	String key = null;
    	if ((userIDIter != null) && userIDIter.hasNext())
    	{
    		key = userIDIter.next();
    		// The key must be longer than the two-character prefix so the date part is not empty.
    		if ((key != null) && (key.length()) > 2 && (key.startsWith("wp")))
    		{
    			
    		}
    		else
    		{
    			return;
    		}
    	}
    	else
    	{
    		return;
    	}
    	
		try {
    		JSONObject userJSON = usersJson.getJSONObject(key);
    		if (userJSON != null)
    		{
				// For key "wpD1" with "SN" equal to "IM1", the date is "D1" and the stored primary
				// key is "IM1,D1".
				String date = key.substring(2);
    			// getString throws JSONException when "SN" is missing; it is caught below and
    			// nothing is stored.
    			String imei = userJSON.getString("SN");
    			String primaryKey = imei + "," + date;
    			String contentString = usersJson.toString();
    			
    			TrackerLog.println(TrackerLog.getFileLineMethod(), PARAMETER_WAYPOINTS_PRIMARY_KEY + ":" + primaryKey + ", " + PARAMETER_IMEI + ":" + imei + ", " + PARAMETER_DATE + ":" + date + PARAMETER_WAYPOINTS_CONTENT_JSON + ":" + contentString);
    			
    			ContentValues values = new ContentValues();
				values.put(PARAMETER_WAYPOINTS_PRIMARY_KEY, primaryKey);
				values.put(PARAMETER_IMEI, imei);
				values.put(PARAMETER_DATE, date);
				values.put(PARAMETER_WAYPOINTS_CONTENT_JSON, contentString);
				replaceExecSQL(TABLE_WAYPOINTS, values);
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Reads the row with the exact key imei,date and parses the stored text back into a
     * JSONObject. Returns null when there is no row, the text is empty, or parsing fails.
     */
    public synchronized JSONObject GetWaypointsJSON(String imei, String date)
    {
    	JSONObject usersJson = null;
    	String primaryKey = imei + "," + date;
    	
    	String contentString = null;
    	Cursor cursor = queryExecSQL(TABLE_WAYPOINTS, new String[]{PARAMETER_WAYPOINTS_CONTENT_JSON}, PARAMETER_WAYPOINTS_PRIMARY_KEY + "=?",  new String[]{primaryKey});
		if ((cursor != null) && cursor.moveToNext())
		{
			contentString = cursor.getString(0);
			TrackerLog.println(TrackerLog.getFileLineMethod(), "jsonString = " + contentString);
			if ((contentString != null) && (contentString.length() > 0))
			{
				try {
		    		usersJson = new JSONObject(contentString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The cursor is closed before closeDatabase so the handle is never closed under an open
		// cursor; this pair balances the open made by queryExecSQL.
		cursor.close();
		closeDatabase();
    	
    	return usersJson;
    }
    
    public synchronized void DeleteWaypoints(String imei, String date)
    {
    	String primaryKey = imei + "," + date;
    	// Matches LIKE "imei,date%", so besides the exact key it also removes keys that continue
    	// that date string, e.g. "IM1,D1" also matches "IM1,D10".
    	deleteExecSQL(TABLE_WAYPOINTS, PARAMETER_WAYPOINTS_PRIMARY_KEY + " like ?", new String[]{primaryKey + "%"});
    }
    
    /**
     * Removes every waypoint row whose key starts with the given imei, i.e. all days of that
     * device.
     */
    public void DeleteWaypoints(String imei)
    {
    	String primaryKey = imei;
    	deleteExecSQL(TABLE_WAYPOINTS, PARAMETER_WAYPOINTS_PRIMARY_KEY + " like ?", new String[]{primaryKey + "%"});
    }
    
    /**
     * Same flow as AddWaypoints but for first keys beginning "mwp"; the date is the key after its
     * three prefix characters.
     */
    public synchronized void AddMotions(JSONObject usersJson)
    {
    	if ((usersJson == null) || (usersJson.length() <= 0))
    	{
    		return;
    	}
    	
    	Iterator<String> userIDIter = usersJson.keys();
    	String key = null;
    	if ((userIDIter != null) && userIDIter.hasNext())
    	{
    		key = userIDIter.next();
    		if ((key != null) && (key.length()) > 2 && (key.startsWith("mwp")))
    		{
    			
    		}
    		else
    		{
    			return;
    		}
    	}
    	else
    	{
    		return;
    	}
    	
		try {
    		JSONObject userJSON = usersJson.getJSONObject(key);
    		if (userJSON != null)
    		{
				// For key "mwpD1" with "SN" equal to "IM1", the row key is "IM1,D1".
				String date = key.substring(3);
    			String imei = userJSON.getString("SN");
    			String primaryKey = imei + "," + date;
    			String contentString = usersJson.toString();
    			
    			TrackerLog.println(TrackerLog.getFileLineMethod(), PARAMETER_MOTIONS_PRIMARY_KEY + ":" + primaryKey + ", " + PARAMETER_IMEI + ":" + imei + ", " + PARAMETER_DATE + ":" + date + ", " + PARAMETER_MOTIONS_CONTENT_JSON + ":" + contentString);
    			
    			ContentValues values = new ContentValues();
    			values.put(PARAMETER_MOTIONS_PRIMARY_KEY, primaryKey);
				values.put(PARAMETER_IMEI, imei);
				values.put(PARAMETER_DATE, date);
				values.put(PARAMETER_MOTIONS_CONTENT_JSON, contentString);
				replaceExecSQL(TABLE_MOTIONS, values);
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * For callers that already know the device and day: no key check, the JSON is stored as given
     * under imei,date, replacing any earlier row; a null or empty object is ignored.
     */
    public synchronized void AddMotions(JSONObject motionsJson, String imei, String date)
    {
    	if ((motionsJson == null) || (motionsJson.length() <= 0))
    	{
    		return;
    	}
    	
    	String primaryKey = imei + "," + date;
    	String contentString = motionsJson.toString();
    	
    	TrackerLog.println(TrackerLog.getFileLineMethod(), PARAMETER_MOTIONS_PRIMARY_KEY + ":" + primaryKey + ", " + PARAMETER_IMEI + ":" + imei + ", " + PARAMETER_DATE + ":" + date + ", " + PARAMETER_MOTIONS_CONTENT_JSON + ":" + contentString);
    	
    	ContentValues values = new ContentValues();
    	values.put(PARAMETER_MOTIONS_PRIMARY_KEY, primaryKey);
    	values.put(PARAMETER_IMEI, imei);
    	values.put(PARAMETER_DATE, date);
    	values.put(PARAMETER_MOTIONS_CONTENT_JSON, contentString);
    	replaceExecSQL(TABLE_MOTIONS, values);
    }
    
    /**
     * Returns the Date column of every motion row whose key starts with imei, in the order SQLite
     * returns them since there is no ORDER BY; an empty list when none match.
     */
    public synchronized ArrayList<String> GetMotionTimeList(String imei)
    {
    	ArrayList<String> timeList = new ArrayList<String>();
    	Cursor cursor = null;
    	
    	String primaryKey = imei;
    	String sqlString = "select * from " + TABLE_MOTIONS + " where " + PARAMETER_MOTIONS_PRIMARY_KEY + " like ? ";
    	cursor = rawQueryExecSQL(sqlString, new String[]{primaryKey + "%"});
    	
    	while ((cursor != null) && cursor.moveToNext())
    	{
    		String date = cursor.getString(cursor.getColumnIndex(PARAMETER_DATE));
    		timeList.add(date);
    	}
    	cursor.close();
    	closeDatabase();
    	return timeList;
    }
    
    /**
     * Reads the motion row with the exact key imei,date; returns null when there is no row, the
     * text is empty or it fails to parse.
     */
    public synchronized JSONObject GetMotionsJSON(String imei, String date)
    {
    	JSONObject usersJson = null;
    	String primaryKey = imei + "," + date;
    	
    	String contentString = null;
    	Cursor cursor = queryExecSQL(TABLE_MOTIONS, new String[]{PARAMETER_MOTIONS_CONTENT_JSON}, PARAMETER_MOTIONS_PRIMARY_KEY + "=?", new String[]{primaryKey});
		if ((cursor != null) && cursor.moveToNext())
		{
			contentString = cursor.getString(0);
			if ((contentString != null) && (contentString.length() > 0))
			{
				try {
		    		usersJson = new JSONObject(contentString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		cursor.close();
		closeDatabase();
    	
    	return usersJson;
    }
    
    /**
     * Exact key match, so only that one day of the device is removed.
     */
    public synchronized void DeleteMotions(String imei, String date)
    {
    	String primaryKey = imei + "," + date;
    	deleteExecSQL(TABLE_MOTIONS, PARAMETER_MOTIONS_PRIMARY_KEY + "=?", new String[]{primaryKey});
    }
    
    /**
     * Prefix match, so every motion day of the device is removed.
     */
    public synchronized void DeleteMotions(String imei)
    {
    	String primaryKey = imei;
    	deleteExecSQL(TABLE_MOTIONS, PARAMETER_MOTIONS_PRIMARY_KEY + " like ?", new String[]{primaryKey + "%"});
    }
    
    /**
     * Stores each element of the "all" array of a server reply as one notification message.
     * Nothing happens when userID fails Util.isValidUserID or the array is missing or empty.
     */
    public void AddAllNotificationMessages(String userID, JSONObject json)
    {
    	if (!Util.isValidUserID(userID)) 
    	{
    		TrackerLog.e(TrackerLog.getFileLineMethod(), "userID is unvalid!");
    		return;
    	}
    	
    	JSONArray messagesArray = Util.getJSONArrayFromJson(json, "all");
    	if ((messagesArray != null) && (messagesArray.length() > 0)) 
    	{
			int length = messagesArray.length();
			for (int i = 0; i < length; i++) 
			{
				JSONObject elementJSONObject;
				try {
					elementJSONObject = messagesArray.getJSONObject(i);
					NotificationMessage notificationMessage = new NotificationMessage(elementJSONObject);
					// Elements whose type is NONE are skipped; a JSONException on one element is
					// logged and the loop moves on to the next.
					if (notificationMessage.getMessageType() != NotificationMessage.NotificationMessageType.NONE)
					{
						AddNotificationMessage(userID, notificationMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    /**
     * Packs the per-type detail fields into the JSON text kept in the content column; the fields
     * with their own columns (imei, type, date, time, read flag) are not included. Returns an
     * empty string for a null message.
     */
    private synchronized String ComposeNotificationMessageContentString(NotificationMessage notificationMessage)
    {
    	String contentDictionaryString = "";
    	if (notificationMessage == null)
    	{
    		return contentDictionaryString;
    	}
    	
    	JSONObject contentJSON = new JSONObject();
    	try 
    	{
    		contentJSON.put("Latitude", notificationMessage.getLatitude());
    		contentJSON.put("Longitude", notificationMessage.getLongitude());
    		contentJSON.put("FenceIndex", notificationMessage.getFenceIndex());
    		TrackerLog.println(TrackerLog.getFileLineMethod(), "FenceIndex= "+notificationMessage.getFenceIndex());
    		contentJSON.put("FenceBeyondType", notificationMessage.getFenceBeyondType());
    		contentJSON.put("FenceName", notificationMessage.getFenceName());
    		contentJSON.put("RecordLocalPath", notificationMessage.getRecordLocalPath());
    		contentJSON.put("RecordServicePath", notificationMessage.getRecordServicePath());
    		contentJSON.put("Voltage", notificationMessage.getVoltage());
    		contentJSON.put("PointAddress", notificationMessage.getLocalAddress());
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	contentDictionaryString = contentJSON.toString();
    	return contentDictionaryString;
    }

	/**
	 * Builds a fresh message and fills only the detail fields from the content JSON; the caller
	 * sets imei, type, date, time and read flag from their own columns. On text that does not
	 * parse the message keeps its defaults and is still returned.
	 */
	private synchronized NotificationMessage DecomposeNotificationMessageContentString(String contentString)
    {
    	NotificationMessage notificationMessage = new NotificationMessage();
    	
    	JSONObject contentJSON;
		try
		{
			contentJSON = new JSONObject(contentString);
			notificationMessage.setLatitude(Util.getDoubleFromJson(contentJSON, "Latitude"));
			notificationMessage.setLongitude(Util.getDoubleFromJson(contentJSON, "Longitude"));
			notificationMessage.setFenceIndex(Util.getIntegerFromJson(contentJSON, "FenceIndex"));
			notificationMessage.setFenceName(Util.getStringFromJson(contentJSON, "FenceName"));
			notificationMessage.setFenceBeyondType(Util.getIntegerFromJson(contentJSON, "FenceBeyondType"));
			notificationMessage.setRecordLocalPath(Util.getStringFromJson(contentJSON, "RecordLocalPath"));
			notificationMessage.setRecordServicePath(Util.getStringFromJson(contentJSON, "RecordLocalPath"));
			notificationMessage.setVoltage(Util.getIntegerFromJson(contentJSON, "Voltage"));
			notificationMessage.setLocalAddress(Util.getStringFromJson(contentJSON, "PointAddress"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return notificationMessage;
    }
    
    /**
     * Reads "RecordServicePath" from the content JSON, returning an empty string when the text
     * does not parse or lacks the key. The readers call this after
     * DecomposeNotificationMessageContentString, so its value is the one that ends up on the
     * message.
     */
    private synchronized String getRecordServicePath(String contentString)
    {
    	String recordServicePath = "";
    	try {
        	JSONObject contentJSON = new JSONObject(contentString);
			recordServicePath = contentJSON.getString("RecordServicePath");
		} catch (JSONException e) {
		}
		return recordServicePath;
    }
    
    /**
     * Writes one message under a key built from userID, imei, type index, date and time, replacing
     * any row with that key, so receiving the same message again keeps a single row whose read
     * flag comes from the new message.
     */
    public synchronized void AddNotificationMessage(String userID, NotificationMessage notificationMessage)
    {
    	if (notificationMessage != null)
    	{
    		// E.g. user "u1", imei "IM1", type index 2, date "D" and time "T" give the key
    		// "u1,IM1,2,D T".
    		String primaryKey = userID + "," + notificationMessage.getImei() + "," + notificationMessage.getMessageType().getIndex() + "," + notificationMessage.getDate() + " " + notificationMessage.getTime();
    		String contentString = ComposeNotificationMessageContentString(notificationMessage);
			TrackerLog.println(TrackerLog.getFileLineMethod(), PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY + ":" + primaryKey + ", " + PARAMETER_USERID + ":" + userID +PARAMETER_IMEI + ":" + notificationMessage.getImei() + ", " + PARAMETER_DATE + ":" + notificationMessage.getDate()  + PARAMETER_TIME + ":" + notificationMessage.getTime()  +PARAMETER_NOTIFICATION_MESSAGES_CONTENT + ":" + contentString);
    		ContentValues values = new ContentValues();
    		values.put(PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY, primaryKey);
			values.put(PARAMETER_USERID, userID);
			values.put(PARAMETER_IMEI, notificationMessage.getImei());
			values.put(PARAMETER_NOTIFICATION_MESSAGES_TYPE, notificationMessage.getMessageType().getIndex());
			values.put(PARAMETER_DATE, notificationMessage.getDate());
			values.put(PARAMETER_TIME, notificationMessage.getTime());
			values.put(PARAMETER_NOTIFICATION_MESSAGES_HASREAD, notificationMessage.getHasRead());
			values.put(PARAMETER_NOTIFICATION_MESSAGES_CONTENT, contentString);
			replaceExecSQL(TABLE_NOTIFICATION_MESSAGES, values);
			TrackerLog.println(TrackerLog.getFileLineMethod(), "Message保存成功");
    	}
    }
    
    /**
     * Selects rows by exact match on the UserID column rather than by key prefix, and sorts them
     * into five lists keyed by the type index as a string. All five keys are present even when
     * their lists are empty.
     */
    public synchronized Map<String,ArrayList<NotificationMessage>> GetAllNotificationMessages2(String userID)
    {
    	Map<String,ArrayList<NotificationMessage>> allMessagesMap = new HashMap<String, ArrayList<NotificationMessage>>();
    	ArrayList<NotificationMessage> beyondFenceMessagesArray = new ArrayList<NotificationMessage>();
    	ArrayList<NotificationMessage> recordMessagesArray = new ArrayList<NotificationMessage>();
    	ArrayList<NotificationMessage> bleDisconnectMessagesArray = new ArrayList<NotificationMessage>();
    	ArrayList<NotificationMessage> lowBatteryMessagesArray = new ArrayList<NotificationMessage>();
    	ArrayList<NotificationMessage> sosMessagesArray = new ArrayList<NotificationMessage>();
    	allMessagesMap.put(String.valueOf(NotificationMessage.NotificationMessageType.BEYOND_FENCE.getIndex()), beyondFenceMessagesArray);
    	allMessagesMap.put(String.valueOf(NotificationMessage.NotificationMessageType.RECORD.getIndex()), recordMessagesArray);
    	allMessagesMap.put(String.valueOf(NotificationMessage.NotificationMessageType.BLEDISCONNECT.getIndex()), bleDisconnectMessagesArray);
    	allMessagesMap.put(String.valueOf(NotificationMessage.NotificationMessageType.LOWBATTERY.getIndex()), lowBatteryMessagesArray);
    	allMessagesMap.put(String.valueOf(NotificationMessage.NotificationMessageType.SOS.getIndex()), sosMessagesArray);
    	
    	Cursor cursor = null;
    	String sql = "select * from " + TABLE_NOTIFICATION_MESSAGES + " where " + PARAMETER_USERID + "=?";
    	cursor = rawQueryExecSQL(sql, new String[]{userID});
    	
    	while ((cursor != null) && cursor.moveToNext())
    	{
    		String imei = cursor.getString(cursor.getColumnIndex(PARAMETER_IMEI));
    		// The stored index is turned back into the enum below, both for the message and for
    		// choosing its list.
    		int messageType = cursor.getInt(cursor.getColumnIndex(PARAMETER_NOTIFICATION_MESSAGES_TYPE));
    		String date = cursor.getString(cursor.getColumnIndex(PARAMETER_DATE));
    		String time = cursor.getString(cursor.getColumnIndex(PARAMETER_TIME));
    		int hasRead = cursor.getInt(cursor.getColumnIndex(PARAMETER_NOTIFICATION_MESSAGES_HASREAD));
    		String contentString = cursor.getString(cursor.getColumnIndex(PARAMETER_NOTIFICATION_MESSAGES_CONTENT));
    		NotificationMessage notificationMessage = DecomposeNotificationMessageContentString(contentString);
    		if (notificationMessage != null)
    		{
    			notificationMessage.setImei(imei);
    			notificationMessage.setMessageType(NotificationMessage.NotificationMessageType.getNotificationMessageType(messageType));
    			notificationMessage.setDate(date);
    			notificationMessage.setTime(time);
    			notificationMessage.setHasRead(hasRead);
    			notificationMessage.setRecordServicePath(getRecordServicePath(contentString));
    			TrackerLog.println(TrackerLog.getFileLineMethod(), "userID=" + userID + ", imei=" + imei + ", messageType=" + messageType + ", date=" + date + ", time=" + time + ", hasRead=" + hasRead + ", contentString=" + contentString);
    			// Rows whose type is none of the five are read but left out of the result.
    			switch (NotificationMessage.NotificationMessageType.getNotificationMessageType(messageType))
        		{
        		case BEYOND_FENCE:
        			beyondFenceMessagesArray.add(notificationMessage);
        			break;
        		case RECORD:
        			recordMessagesArray.add(notificationMessage);
        			break;
        		case BLEDISCONNECT:
        			bleDisconnectMessagesArray.add(notificationMessage);
        			break;
        		case LOWBATTERY:
        			lowBatteryMessagesArray.add(notificationMessage);
        			break;
        		case SOS:
        			sosMessagesArray.add(notificationMessage);
        			break;
        		default:
        			break;
        		}
			}
    	}
    	cursor.close();
    	closeDatabase();
    	
		return allMessagesMap;
    }

	/**
	 * Returns one user's messages as a flat list, matched by key prefix. Rows whose imei is not
	 * bound to the active user are left out and deleted after the scan. Returns null when a row is
	 * reached while no user is active; with no matching rows it returns an empty list whether or
	 * not a user is active.
	 */
	public synchronized List<NotificationMessage> GetAllNotificationMessages(String userID)
	{
		List<NotificationMessage> notificationMessages = new ArrayList<NotificationMessage>();
		ArrayList<String> list = new ArrayList<>();

		Cursor cursor = null;
		String primaryKey = userID;
		String sql = "select * from " + TABLE_NOTIFICATION_MESSAGES + " where " + PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY + " like ?";
		cursor = rawQueryExecSQL(sql, new String[]{primaryKey + "%"});

		while ((cursor != null) && cursor.moveToNext())
		{
			String imei = cursor.getString(cursor.getColumnIndex(PARAMETER_IMEI));
			int messageType = cursor.getInt(cursor.getColumnIndex(PARAMETER_NOTIFICATION_MESSAGES_TYPE));
			String date = cursor.getString(cursor.getColumnIndex(PARAMETER_DATE));
			String time = cursor.getString(cursor.getColumnIndex(PARAMETER_TIME));
			int hasRead = cursor.getInt(cursor.getColumnIndex(PARAMETER_NOTIFICATION_MESSAGES_HASREAD));
			String contentString = cursor.getString(cursor.getColumnIndex(PARAMETER_NOTIFICATION_MESSAGES_CONTENT));

			// Looked up for each row; the first row seen with no active user ends the method with
			// null.
			UserConnect user = UserConnectList.getInstance().activedUser;
			if (user == null) {
				return null;
			}

			// Messages of devices no longer bound to the user are collected for deletion
			if (!user.ifImeiExist(imei)) {
				// Only the key is kept here; the rows are removed after the cursor is closed.
				list.add(cursor.getString(cursor.getColumnIndex(PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY)));
				continue;
			}
			NotificationMessage notificationMessage = DecomposeNotificationMessageContentString(contentString);
			if (notificationMessage != null) {
				notificationMessage.setImei(imei);
				notificationMessage.setMessageType(NotificationMessage.NotificationMessageType.getNotificationMessageType(messageType));
				notificationMessage.setDate(date);
				notificationMessage.setTime(time);
				notificationMessage.setHasRead(hasRead);
				notificationMessage.setRecordServicePath(getRecordServicePath(contentString));
				TrackerLog.println(TrackerLog.getFileLineMethod(), "userID=" + userID+ ", imei=" + imei+ ", messageType=" + messageType + ", date=" + date + ", time=" + time + ", hasRead=" + hasRead + ", contentString=" +contentString);
				notificationMessages.add(notificationMessage);
			}
		}
		cursor.close();
		closeDatabase();

		// Deletes run after the cursor is closed and the open count released; each one opens and
		// closes the database itself through deleteExecSQL.
		for (int i = 0; i < list.size(); i++) {
			String temp = list.get(i);
			deleteExecSQL(TABLE_NOTIFICATION_MESSAGES, PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY + " = ?", new String[]{temp});
		}
		return notificationMessages;
	}

    /**
     * The key is rebuilt from the message's imei, type, date and time, so these must equal the
     * stored row's; only the read flag and the content JSON are rewritten, and nothing is added
     * when no row matches.
     */
    public synchronized void UpdateNotificationMessage(String userID, NotificationMessage notificationMessage)
    {
    	if (notificationMessage != null)
    	{
    		String primaryKey = userID + "," + notificationMessage.getImei() + "," + notificationMessage.getMessageType().getIndex() + "," + notificationMessage.getDate() + " " + notificationMessage.getTime();
    		String contentDictionaryString = ComposeNotificationMessageContentString(notificationMessage);
    		
    		ContentValues values = new ContentValues();
			values.put(PARAMETER_NOTIFICATION_MESSAGES_HASREAD, notificationMessage.getHasRead());
			values.put(PARAMETER_NOTIFICATION_MESSAGES_CONTENT, contentDictionaryString);
			updateExecSQL(TABLE_NOTIFICATION_MESSAGES, values, PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY + "=?", new String[]{primaryKey});
			TrackerLog.println(TrackerLog.getFileLineMethod(), "更新完成");
    	}
    }
    
    /**
     * Removes every message whose key starts with userID.
     */
    public synchronized void DeleteNotificationMessage(String userID)
    {
    	String primaryKey = userID;
    	deleteExecSQL(TABLE_NOTIFICATION_MESSAGES, PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY + " like ?", new String[]{primaryKey + "%"});
    }
    
    /**
     * Removes all messages of one device and type by the prefix userID,imei,typeIndex.
     */
    public synchronized void DeleteNotificationMessage(String userID, String imei, NotificationMessage.NotificationMessageType messageType)
    {
    	String primaryKey = userID + "," + imei + "," + messageType.getIndex();
    	deleteExecSQL(TABLE_NOTIFICATION_MESSAGES, PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY + " like ?", new String[]{primaryKey + "%"});
    }
    
    /**
     * Removes exactly one message; the key is built the same way as in AddNotificationMessage.
     */
    public synchronized void DeleteNotificationMessage(String userID, NotificationMessage notificationMessage)
    {
    	if (notificationMessage != null)
    	{
    		String primaryKey = userID + "," + notificationMessage.getImei() + "," + notificationMessage.getMessageType().getIndex() + "," + notificationMessage.getDate() + " " + notificationMessage.getTime();
        	deleteExecSQL(TABLE_NOTIFICATION_MESSAGES, PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY + "=?", new String[]{primaryKey});
			TrackerLog.println(TrackerLog.getFileLineMethod(), "删除成功="+primaryKey);
    	}
    }
    
    /**
     * Counts rows whose key starts with userID and whose read flag is 0; returns 0 when the query
     * yields no row.
     */
    public synchronized int GetNotificationMessagesUnreadCount(String userID)
    {
    	int unreadCount = 0;
    	Cursor cursor = null;
    	String primaryKey = userID;
    	String sql = "SELECT COUNT(*) FROM " + TABLE_NOTIFICATION_MESSAGES + " where " + PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY + " like ? and " + PARAMETER_NOTIFICATION_MESSAGES_HASREAD + "=?";
    	cursor = rawQueryExecSQL(sql, new String[]{primaryKey + "%", String.valueOf(0)});
    	
    	if ((cursor != null) && cursor.moveToFirst())
    	{
    		unreadCount = cursor.getInt(0);
    	}
    	cursor.close();
    	closeDatabase();
    	
    	return unreadCount;
    }
    
    /**
     * Same unread count, narrowed to one device by the prefix userID,imei.
     */
    public synchronized int GetNotificationMessagesUnreadCount(String userID, String imei)
    {
    	int unreadCount = 0;
    	int emergence_unread_cnt = 0;
    	Cursor cursor = null;
    	String primaryKey = userID + "," + imei;
    	String sql = "SELECT COUNT(*) FROM " + TABLE_NOTIFICATION_MESSAGES + " where " + PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY + " like ? and " + PARAMETER_NOTIFICATION_MESSAGES_HASREAD + "=?";
    	cursor = rawQueryExecSQL(sql, new String[]{primaryKey + "%", String.valueOf(0)});
    	
    	if ((cursor != null) && cursor.moveToFirst())
    	{
    		unreadCount = cursor.getInt(0);
    	}
    	cursor.close();
    	closeDatabase();
    	return unreadCount - emergence_unread_cnt;
    }
    
    /**
     * Marks every message of one device and type as read with a single update over the prefix
     * userID,imei,typeIndex.
     */
    public synchronized void SetNotificationMessagesFromUnreadToRead(String userID, String imei, NotificationMessage.NotificationMessageType messageType)
    {
    	String primaryKey = userID + "," + imei + "," + messageType.getIndex();
    	ContentValues values = new ContentValues();
    	values.put(PARAMETER_NOTIFICATION_MESSAGES_HASREAD, 1);
    	updateExecSQL(TABLE_NOTIFICATION_MESSAGES, values, PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY + " like ?", new String[]{primaryKey + "%"});
    }
    
    /**
     * Marks one message as read; its key fields must match the stored row or nothing changes.
     */
    public synchronized void SetNotificationMessageFromUnreadToRead(String userID, NotificationMessage notificationMessage)
    {
    	if (notificationMessage != null)
    	{
    		String primaryKey = userID + "," + notificationMessage.getImei() + "," + notificationMessage.getMessageType().getIndex() + "," + notificationMessage.getDate() + " " + notificationMessage.getTime();
    		ContentValues values = new ContentValues();
    		values.put(PARAMETER_NOTIFICATION_MESSAGES_HASREAD, 1);
    		updateExecSQL(TABLE_NOTIFICATION_MESSAGES, values, PARAMETER_NOTIFICATION_MESSAGES_PRIMARY_KEY + "=?", new String[]{primaryKey});
    	}
    }
    
    /**
     * Stores a chat for the active user, taking the content by type: 1 is text, 3 the image name
     * and 2 the voice name. Any other type, or a null field for that type, leaves content null and
     * nothing is written. A chat with the same key replaces the earlier row.
     */
    public synchronized void AddChat(Chat chat)
    {
    	if (chat == null) 
    	{
    		TrackerLog.e(TrackerLog.getFileLineMethod(), "chat is null!!!!!!!!!!!!!!!!");
    		return;
    	}
    	
    	String userId = UserConnectList.getInstance().activeUserID;
    	
    	String content = null;
    	if (chat.type == 1) 
    	{
    		content = chat.content.text;
		} 
    	else if (chat.type == 3) 
    	{
			content = chat.content.imageName;
		} 
    	else if (chat.type == 2) 
    	{
			content = chat.content.voiceName;
		}
    	
    	if (content != null) 
    	{
    		// E.g. user "u1", imei "IM1", direction 0, role 1 and dateInterval 1000 give
    		// "u1,IM1,0,1,1000".
    		String primaryKey = userId + "," + chat.imei + "," + chat.direction + "," + chat.roleIndexReceived + "," + chat.dateInterval;
			TrackerLog.println(TrackerLog.getFileLineMethod(), PARAMETER_CHAT_PRIMARY_KEY + " : " + primaryKey);
			ContentValues values = new ContentValues();
			values.put(PARAMETER_CHAT_PRIMARY_KEY, primaryKey);
			values.put(PARAMETER_USERID, userId);
			values.put(PARAMETER_IMEI, chat.imei);
			values.put(PARAMETER_CHAT_TYPE, chat.type);
			values.put(PARAMETER_CHAT_RECEIVED_ROLE_INDEX, chat.roleIndexReceived);
			values.put(PARAMETER_CHAT_DATE_INTERVAL, chat.dateInterval);
			values.put(PARAMETER_CHAT_DIRECTION, chat.direction);
			values.put(PARAMETER_CHAT_HASREAD, chat.hasRead);
			values.put(PARAMETER_CHAT_STATE, chat.state);
			values.put(PARAMETER_CHAT_IS_GROUP, chat.isGroup);
			values.put(PARAMETER_CHAT_SERVICE_PATH, chat.servicePath);
			values.put(PARAMETER_CHAT_CONTENT, content);
			values.put(PARAMETER_CHAT_LOCAL_DATE_INTERVAL, chat.localDateInterval);
			replaceExecSQL(TABLE_CHATS, values);
		}
    	
    }
    
    /**
     * Maps the cursor's current row to a Chat by column name, so the table's column order does not
     * matter. Both timestamps are stored as REAL and cast back to long milliseconds. The userId
     * column is not read. Returns null only for a null cursor.
     */
    private synchronized Chat CreateChat(Cursor cursor)
    {
    	Chat chat = null;
    	
    	if (cursor != null) 
    	{
    		String imei = cursor.getString(cursor.getColumnIndex(PARAMETER_IMEI));
    		int type = cursor.getInt(cursor.getColumnIndex(PARAMETER_CHAT_TYPE));
    		int direction = cursor.getInt(cursor.getColumnIndex(PARAMETER_CHAT_DIRECTION));
    		int hasRead = cursor.getInt(cursor.getColumnIndex(PARAMETER_CHAT_HASREAD));
    		long dateInterval = (long)cursor.getDouble(cursor.getColumnIndex(PARAMETER_CHAT_DATE_INTERVAL));
    		int state = cursor.getInt(cursor.getColumnIndex(PARAMETER_CHAT_STATE));
    		int roleIndex = cursor.getInt(cursor.getColumnIndex(PARAMETER_CHAT_RECEIVED_ROLE_INDEX));
    		int isGroup = cursor.getInt(cursor.getColumnIndex(PARAMETER_CHAT_IS_GROUP));
    		String servicePath = cursor.getString(cursor.getColumnIndex(PARAMETER_CHAT_SERVICE_PATH));
    		String content = cursor.getString(cursor.getColumnIndex(PARAMETER_CHAT_CONTENT));
			long localDataTime = (long)cursor.getDouble(cursor.getColumnIndex(PARAMETER_CHAT_LOCAL_DATE_INTERVAL));
    		TrackerLog.println(TrackerLog.getFileLineMethod(), "imei=" + imei + ", type=" + type + ", direction=" + direction + ", hasRead=" + hasRead + ", dateInterval=" + dateInterval + ", state=" + state + ", roleIndex=" + roleIndex + ", isGroup=" + isGroup + ", servicePath=" + servicePath + ", content=" + content);
    		Date chatDate = new Date(dateInterval);
			Date localDate = null;
			// A local timestamp of 0, as given to rows copied during the version 5 upgrade,
			// becomes a null local date instead of the epoch.
			if (localDataTime > 0) {
				localDate = new Date(localDataTime);
			}
    		chat = new Chat(DBContext, imei, type, direction, chatDate, hasRead, state, servicePath, roleIndex, isGroup, content, localDate);
		}
    	
    	return chat;
    }
    
    /**
     * Pages through one device's chats newest first by dateInterval: offset rows are skipped and
     * at most number are returned, e.g. offset 20 and number 10 yield the 21st to 30th newest.
     * Rows are selected by the prefix userId,imei.
     */
    public synchronized List<Chat> GetChatsList(String userId, String imei, int offset, int number)
    {
    	List<Chat> chatsArray = new ArrayList<Chat>();
    	
    	Cursor cursor = null;
    	
    	String primaryKey = userId + "," + imei;
    	
    	String sqlString = "select * from " + TABLE_CHATS + " where " + PARAMETER_CHAT_PRIMARY_KEY + " like ? order by " + PARAMETER_CHAT_DATE_INTERVAL + " desc limit ? offset ?";
    	cursor = rawQueryExecSQL(sqlString, new String[]{primaryKey + "%", "" + number, "" + offset});
    	
    	while ((cursor != null) && cursor.moveToNext())
    	{
    		Chat chat = CreateChat(cursor);
    		chatsArray.add(chat);
    	}
    	cursor.close();
    	closeDatabase();
    	
    	return chatsArray;
    }
    
    /**
     * Rebuilds the exact chat key with date.getTime() in the dateInterval slot, so the date must
     * carry the same milliseconds AddChat stored. Returns null when no row has that key.
     */
    public synchronized Chat GetChat(String userId, String imei, Date date, int direction, int roleIndex)
    {
    	Chat chat = null;
    	
    	Cursor cursor = null;
    	
    	String primaryKey = userId + "," + imei + "," + direction + "," + roleIndex + "," + date.getTime();
    	
    	String sqlString = "select * from " + TABLE_CHATS + " where " + PARAMETER_CHAT_PRIMARY_KEY + "=?";
    	cursor = rawQueryExecSQL(sqlString, new String[]{primaryKey});
    	
    	if ((cursor != null) && cursor.moveToFirst())
    	{
    		chat = CreateChat(cursor);
    	}
    	cursor.close();
    	closeDatabase();
    	
    	return chat;
    }
    
    /**
     * Removes every chat of one device for this user by the prefix userId,imei.
     */
    public synchronized void DeleteAllChats(String userId, String imei)
    {
    	String primaryKey = userId + "," + imei;
    	deleteExecSQL(TABLE_CHATS, PARAMETER_CHAT_PRIMARY_KEY + " like ?", new String[]{primaryKey + "%"});
    }
    
    /**
     * Removes one chat; the key must be built from the same fields AddChat used.
     */
    public synchronized void DeleteChat(String userId, Chat chat)
    {
    	if (chat != null) 
    	{
    		String primaryKey = userId + "," + chat.imei + "," + chat.direction + "," + chat.roleIndexReceived + "," + chat.dateInterval;
    		deleteExecSQL(TABLE_CHATS, PARAMETER_CHAT_PRIMARY_KEY + "=?", new String[]{primaryKey});
		}
    }
    
    /**
     * Counts chats of one device whose read flag is 0; returns 0 when the query yields no row.
     */
    public synchronized long GetUnreadCountOfChats(String userId, String imei)
    {
    	long unreadCount = 0;
    	Cursor cursor = null;
    	
    	String primaryKey = userId + "," + imei;
    	String sqlString = "select count(*) from " + TABLE_CHATS + " where " + PARAMETER_CHAT_PRIMARY_KEY + " like ? and " + PARAMETER_CHAT_HASREAD + "=?";
    	cursor = rawQueryExecSQL(sqlString, new String[]{primaryKey + "%", String.valueOf(0)});
    	
    	if ((cursor != null) && cursor.moveToFirst())
    	{
    		unreadCount = cursor.getLong(0);
    	}
    	
    	cursor.close();
    	closeDatabase();
    	
    	TrackerLog.println(TrackerLog.getFileLineMethod(), "chat unread count : " + unreadCount);
    	return unreadCount;
    }
    
    /**
     * Writes chat.hasRead as it is, whether 0 or 1, to the row with this chat's key; all other
     * columns are left unchanged.
     */
    public synchronized void SetChatUnreadState(String userId, Chat chat)
    {
    	if (chat != null) 
    	{
    		String primaryKey = userId + "," + chat.imei + "," + chat.direction + "," + chat.roleIndexReceived + "," + chat.dateInterval;
    		ContentValues values = new ContentValues();
    		values.put(PARAMETER_CHAT_HASREAD, chat.hasRead);
    		updateExecSQL(TABLE_CHATS, values, PARAMETER_CHAT_PRIMARY_KEY + "=?", new String[]{primaryKey});
		}
    }
    
    /**
     * Key and value are both the user id, so adding the same id twice keeps one row.
     */
    public synchronized void AddUser(String userId)
    {
    	String primaryKey = userId;
    	String userID = userId;
    	
    	ContentValues contentValues = new ContentValues();
    	contentValues.put(PARAMETER_USER_PRIMARY_KEY, primaryKey);
    	contentValues.put(PARAMETER_USERID, userID);
    	replaceExecSQL(TABLE_USERS, contentValues);
    }
    
    /**
     * Returns every stored user id in the order SQLite returns them; an empty list when there are
     * none.
     */
    public synchronized ArrayList<String> GetAllUsers()
    {
    	ArrayList<String> usersArray = new ArrayList<String>();
    	
    	Cursor cursor = null;
    	String sqlString = "select * from " + TABLE_USERS;
    	cursor = rawQueryExecSQL(sqlString, null);
    	
    	while ((cursor != null) && cursor.moveToNext())
    	{
    		String userID = cursor.getString(cursor.getColumnIndex(PARAMETER_USERID));
		usersArray.add(userID);
    	}
    	cursor.close();
    	closeDatabase();
    	
    	return usersArray;
    }
    
    /**
     * Removes the user row only; the user's messages, chats and package messages stay.
     */
    public synchronized void DeleteUser(String userId)
    {
    	String primaryKey = userId;
    	deleteExecSQL(TABLE_USERS, PARAMETER_USER_PRIMARY_KEY + "=?", new String[]{primaryKey});
    }
    
    /**
     * Stores a package message for the active user under key userId,imei,dateTime; skips a null
     * message, no active user or a message without imei. A message with the same key replaces the
     * older row.
     */
    public synchronized void AddPhoneCharge(PackageMessage packageMessage)
    {
    	if (packageMessage == null)
    	{
    		return;
    	}
    	
    	String userId = UserConnectList.getInstance().activeUserID;
    	String imei = packageMessage.getImei();
    	
    	if (userId == null || imei == null)
    	{
    		return;
    	}
    	
    	String primaryKey = userId + "," + imei + "," + packageMessage.getDateTime();
    	
    	
    	ContentValues contentValues = new ContentValues();
    	contentValues.put(PARAMETER_PHONECHARGE_PRIMARY_KEY, primaryKey);
    	contentValues.put(PARAMETER_USERID, userId);
    	contentValues.put(PARAMETER_IMEI, imei);
    	contentValues.put(PARAMETER_DATE, packageMessage.getDateTime());
    	contentValues.put(PARAMETER_PHONECHARGE_CONTENT, packageMessage.getContent());
    	replaceExecSQL(TABLE_PHONE_CHARGE, contentValues);
    	
    }

	/**
	 * Lists all package messages of the active user and the device currently chosen through
	 * TorneNexTool, unordered. Returns null when either is missing and an empty list when there
	 * are none. Each result carries the current imei and a Date built from the stored
	 * milliseconds.
	 */
	public synchronized List<PackageMessage> getAllPackageMessages()
	{
		String userId = UserConnectList.getInstance().activeUserID;
		String imei = TorneNexTool.getCurrentImei();
		if (userId == null || imei == null)
		{
			return null;
		}

		List<PackageMessage> packageMessages = new ArrayList<>();
		String primaryKey = userId + "," +imei;

		String sqlString = "select * from " + TABLE_PHONE_CHARGE + " where " + PARAMETER_PHONECHARGE_PRIMARY_KEY + " like ?";
		Cursor cursor = rawQueryExecSQL(sqlString, new String[]{primaryKey + "%"});
		while ((cursor != null) && cursor.moveToNext())
		{
			// Stored as REAL, so it is read as a double and cast to long milliseconds before
			// building the Date.
			long date = (long)cursor.getDouble(cursor.getColumnIndex(PARAMETER_DATE));
			String content = cursor.getString(cursor.getColumnIndex(PARAMETER_PHONECHARGE_CONTENT));
			Date date2 = new Date(date);
			PackageMessage packageMessage = new PackageMessage(imei, date2, content);
			packageMessages.add(packageMessage);
		}
		cursor.close();
		closeDatabase();
		return packageMessages;
	}
    
    /**
     * Same selection as getAllPackageMessages, but newest first by date and paged: offset rows
     * skipped, at most limit returned. Returns null when no user is active or no device is chosen.
     */
    public synchronized List<PackageMessage> getPackageMessages(int offset, int limit)
    {
    	String userId = UserConnectList.getInstance().activeUserID;
    	String imei = TorneNexTool.getCurrentImei();
    	if (userId == null || imei == null)
    	{
    		return null;
    	}
    	
    	List<PackageMessage> packageMessages = new ArrayList<PackageMessage>();
    	String primaryKey = userId + "," +imei;
    	
    	String sqlString = "select * from " + TABLE_PHONE_CHARGE + " where " + PARAMETER_PHONECHARGE_PRIMARY_KEY + " like ? order by " + PARAMETER_DATE + " desc limit ? offset ?";
    	Cursor cursor = rawQueryExecSQL(sqlString, new String[]{primaryKey + "%", "" + limit, "" + offset});
    	while ((cursor != null) && cursor.moveToNext())
    	{
    		long date = (long)cursor.getDouble(cursor.getColumnIndex(PARAMETER_DATE));
    		String content = cursor.getString(cursor.getColumnIndex(PARAMETER_PHONECHARGE_CONTENT));
    		Date date2 = new Date(date);
    		PackageMessage packageMessage = new PackageMessage(imei, date2, content);
    		packageMessages.add(packageMessage);
    	}
    	cursor.close();
    	closeDatabase();
    	return packageMessages;
    }
    
    /**
     * Deletes one package message. The key uses the currently chosen device's imei rather than the
     * message's own, so it matches messages stored under the device now selected.
     */
    public synchronized void deletePackageMessage(PackageMessage packageMessage)
    {
    	String userId = UserConnectList.getInstance().activeUserID;
    	String imei = TorneNexTool.getCurrentImei();
    	if (userId == null || imei == null || packageMessage == null)
    	{
    		return;
    	}
    	
    	String primaryKey = userId + "," + imei + "," + packageMessage.getDateTime();
    	deleteExecSQL(TABLE_PHONE_CHARGE, PARAMETER_PHONECHARGE_PRIMARY_KEY + "=?", new String[]{primaryKey});
    }
    
    /**
     * Removes every package message of the active user and current device by the prefix
     * userId,imei; does nothing when either is missing.
     */
    public synchronized void deleteAllPackageMessage()
    {
    	String userId = UserConnectList.getInstance().activeUserID;
    	String imei = TorneNexTool.getCurrentImei();
    	if (userId == null || imei == null)
    	{
    		return;
    	}
    	
    	String primaryKey = userId + "," + imei;
    	deleteExecSQL(TABLE_PHONE_CHARGE, PARAMETER_PHONECHARGE_PRIMARY_KEY + " like ?", new String[]{primaryKey + "%"});
    }
}
