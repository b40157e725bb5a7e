package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stored event queue. An event is queued to be sent, or held as pending while the device is
 * not set up; pending events are queued once it is.
 */
public class EventRepository extends SQLiteOpenHelper
{
    private static EventRepository instance;

    public static synchronized EventRepository getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new EventRepository(context.getApplicationContext());
        }
        return instance;
    }

    private EventRepository(Context context)
    {
        super(context, "events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, pending INTEGER NOT NULL, body TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public void add(Map<String, Object> event)
    {
        insert(event, false);
    }

    public void addPending(Map<String, Object> event)
    {
        insert(event, true);
    }

    private void insert(Map<String, Object> event, boolean pending)
    {
        ContentValues values = new ContentValues();
        values.put("pending", pending ? 1 : 0);
        values.put("body", new JSONObject(event).toString());
        getWritableDatabase().insert("events", null, values);
    }

    /** Queues the pending events to be sent. */
    public void releasePending()
    {
        ContentValues values = new ContentValues();
        values.put("pending", 0);
        getWritableDatabase().update("events", values, "pending = ?", new String[] {"1"});
    }

    /** The queued events, oldest first, as {id, JSON body} pairs. */
    public List<String[]> getQueued()
    {
        List<String[]> events = new ArrayList<>();
        try(Cursor cursor = getReadableDatabase().query("events", new String[] {"id", "body"}, "pending = ?", new String[] {"0"}, null, null, "id"))
        {
            while(cursor.moveToNext())
            {
                events.add(new String[] {cursor.getString(0), cursor.getString(1)});
            }
        }
        return events;
    }

    /** Removes the queued events up to and including the given id, once they are sent. */
    public void removeSent(String lastId)
    {
        getWritableDatabase().delete("events", "pending = ? AND id <= ?", new String[] {"0", lastId});
    }
}
