package com.pelvivel.xtlibrary.twproject.bt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvivel.xtlibrary.twproject.bt.bean.TWContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact database of the Bluetooth devices: one SQLite table per device MAC address, each
 * contact a row keyed by its number. getInstance switches to the given device's table and makes
 * it when missing; the other methods work on that table. With no device (a null MAC) there is no
 * table: nothing is saved and nothing is loaded.
 */
public class ContactDBManager {
    private static final String DB_NAME = "bt_contact.db";
    private static final int DB_VERSION = 1;

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_NUMBER = "number";
    private static final String COLUMN_PINYIN = "pinyin";
    private static final String COLUMN_FAVORITE = "favorite";

    /**
     * One manager for the process. A getInstance call with another MAC switches the table for
     * every holder of it.
     */
    private static ContactDBManager contactDBManager;

    private final SQLiteOpenHelper mHelper;
    private String mTable;

    private ContactDBManager(Context context) {
        // One database file holds the tables of all devices.
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made per device in getInstance.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Returns the shared manager, switched to the table of the given device.
     */
    public static synchronized ContactDBManager getInstance(Context context, String mac) {
        if (contactDBManager == null) {
            // Only the first caller's context is used; later contexts are ignored.
            contactDBManager = new ContactDBManager(context);
        }
        contactDBManager.useTable(mac);
        return contactDBManager;
    }

    private synchronized void useTable(String mac) {
        // A null MAC sets mTable to null, and the methods that work on mTable then do nothing
        // until a device is chosen.
        mTable = tableName(mac);
        if (mTable != null) {
            // IF NOT EXISTS leaves an existing table and its rows as they are.
            createTable(mHelper.getWritableDatabase(), mTable);
        }
    }

    private static void createTable(SQLiteDatabase db, String table) {
        // A table name cannot be bound as a ? argument, so it is concatenated from tableName's
        // letters, digits and '_'.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_NUMBER + " TEXT, "
                + COLUMN_PINYIN + " TEXT, "
                + COLUMN_FAVORITE + " INTEGER)");
    }

    /**
     * The table of a device: "contact_" and the MAC with every character other than a letter or a
     * digit made '_', e.g. contact_00_1A_7D_DA_71_13. A MAC is never bound as a value here, so it
     * is made a valid identifier instead.
     */
    private static String tableName(String mac) {
        if (mac == null) {
            return null;
        }
        // MACs that differ only in separators share a table: "00:1A" and "00-1A" both give
        // contact_00_1A.
        return "contact_" + mac.replaceAll("[^0-9A-Za-z]", "_");
    }

    /**
     * Replaces the contacts of the current device with the given list, favourite flags included.
     */
    public synchronized void saveAllContact(List<TWContact> contactList) {
        if (mTable == null) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The delete and the inserts commit together. If anything throws, endTransaction rolls
        // back and the old rows stay.
        db.beginTransaction();
        try {
            db.delete(mTable, null, null);
            // A null list throws inside the transaction, so the old rows are kept.
            for (TWContact contact : contactList) {
                // insert returns -1 instead of throwing on failure; such a row is left out and the
                // rest still commits.
                db.insert(mTable, null, toValues(contact));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All contacts of the current device, in the order they were saved.
     */
    public synchronized ArrayList<TWContact> loadContactByAll() {
        return load(null, null);
    }

    /**
     * The favourite contacts of the current device.
     */
    public synchronized ArrayList<TWContact> loadContactByFavorite() {
        // toValues stores the favourite flag as 1 or 0.
        return load(COLUMN_FAVORITE + " = ?", new String[]{"1"});
    }

    /**
     * Writes the name, pinyin and favourite flag of each contact to the row with its number.
     */
    public synchronized void update(TWContact... contacts) {
        if (mTable == null) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        for (TWContact contact : contacts) {
            // A number with no row changes nothing, because no row is added. Every row with that
            // number gets these values. Each update is written on its own, outside any
            // transaction.
            db.update(mTable, toValues(contact), COLUMN_NUMBER + " = ?",
                    new String[]{contact.getContactNumber()});
        }
    }

    /**
     * Drops the table of the given device.
     */
    public synchronized void deleteTable(String mac) {
        String table = tableName(mac);
        if (table != null) {
            mHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + table);
        }
    }

    /**
     * Removes every contact of the given device and keeps its table.
     */
    public synchronized void clearTable(String mac) {
        String table = tableName(mac);
        if (table != null) {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            // Makes the table first, so clearing a device that was never opened does not fail on a
            // missing table.
            createTable(db, table);
            db.delete(table, null, null);
        }
    }

    /**
     * Called only from synchronized methods, so mTable cannot switch during a query.
     */
    private ArrayList<TWContact> load(String selection, String[] selectionArgs) {
        ArrayList<TWContact> contactList = new ArrayList<>();
        if (mTable == null) {
            // No device gives an empty list, never null.
            return contactList;
        }
        Cursor cursor = mHelper.getReadableDatabase().query(mTable, null, selection, selectionArgs,
                null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                TWContact contact = new TWContact(
                        cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_NUMBER)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_PINYIN)));
                contact.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
                // Only 1 counts as favourite; any other stored value reads as false.
                contact.setFavorite(cursor.getInt(cursor.getColumnIndex(COLUMN_FAVORITE)) == 1);
                contactList.add(contact);
            }
        } finally {
            // Closed in finally, so a failing column read does not leak the cursor.
            cursor.close();
        }
        return contactList;
    }

    private static ContentValues toValues(TWContact contact) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, contact.getContactName());
        values.put(COLUMN_NUMBER, contact.getContactNumber());
        values.put(COLUMN_PINYIN, contact.getContactPin());
        values.put(COLUMN_FAVORITE, contact.isFavorite() ? 1 : 0);
        return values;
    }
}
