/*
 * Stores chat messages in a single SQLite table, shared through one helper per application
 * context. The autoincrement id records insertion order. insertChat adds one row per call, and
 * getAllChats reads a page newest-first by id, then reverses it so the page is oldest-first for
 * display.
 */
package com.hx.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hx.app.models.Chats.ChatMessage;

import java.util.ArrayList;

/**
 * Local store of the chat messages sent and received (MyXMPP writes, ChatLayout reads in pages).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "chats.db";
    /**
     * Raising this makes onUpgrade drop the table, deleting every stored message.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CHATS = "chats";
    private static DatabaseHelper instance;

    public static synchronized DatabaseHelper getInstance(Context context) {
        // One store per application (a test host makes a new application for each test).
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is the only ordering key, since timestamp holds just HH:mm text and cannot order
        // messages across days.
        db.execSQL("CREATE TABLE " + TABLE_CHATS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, sender TEXT, receiver TEXT, body TEXT, msgid TEXT, timestamp TEXT, isMine INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS);
        onCreate(db);
    }

    /**
     * Nothing checks msgid, so inserting the same message twice stores two rows.
     */
    public void insertChat(ChatMessage chatMessage) {
        ContentValues values = new ContentValues();
        values.put("sender", chatMessage.sender);
        values.put("receiver", chatMessage.receiver);
        values.put("body", chatMessage.body);
        values.put("msgid", chatMessage.msgid);
        values.put("timestamp", chatMessage.timestamp);
        values.put("isMine", chatMessage.isMine ? 1 : 0);
        getWritableDatabase().insert(TABLE_CHATS, null, values);
    }

    /**
     * The page of limit messages that starts offset messages back from the newest, oldest first.
     */
    public ArrayList<ChatMessage> getAllChats(int offset, int limit) {
        ArrayList<ChatMessage> chats = new ArrayList<>();
        // Example: with ids 1 to 25, offset 20 and limit 10 select ids 5, 4, 3, 2, 1, which the
        // loop turns into 1 to 5.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT sender, receiver, body, msgid, timestamp, isMine FROM " + TABLE_CHATS + " ORDER BY id DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(limit), String.valueOf(offset)});
        while (cursor.moveToNext()) {
            ChatMessage chatMessage = new ChatMessage(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(5) == 1);
            // The constructor stamps the current time, so the stored time must be restored
            // afterwards.
            chatMessage.timestamp = cursor.getString(4);
            // Inserting at the front reverses the descending cursor into oldest-first order.
            chats.add(0, chatMessage);
        }
        cursor.close();
        return chats;
    }
}
