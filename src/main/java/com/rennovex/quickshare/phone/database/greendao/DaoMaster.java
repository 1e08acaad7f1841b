/*
 * Sets up the DOCUMENT_ENTITY schema at version 1 on top of greenDAO. The static helpers forward
 * create and drop requests to DocumentEntityDao. OpenHelper creates the table when the database is
 * first made, and DevOpenHelper rebuilds the schema on upgrade. The constructor registers
 * DocumentEntityDao with the superclass, and c and d hand out DaoSession objects built from the
 * inherited fields a and c. newDevSession chains these steps: it opens a writable database through
 * DevOpenHelper, wraps it in a DaoMaster, then returns the default session.
 */
package com.rennovex.quickshare.phone.database.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.DatabaseOpenHelper;

import unnamed.DaoSession;
import unnamed.d4b;
import unnamed.dz4;
import unnamed.l92;
import unnamed.u0;

public class DaoMaster extends u0 {
    /**
     * Passed to both helper constructors and to the superclass. Raising it makes an existing
     * database go through onUpgrade, which in DevOpenHelper discards every stored row.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(l92 db, boolean ifNotExists) {
        DocumentEntityDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(l92 db, boolean ifExists) {
        DocumentEntityDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(l92 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false emits CREATE TABLE without IF NOT EXISTS, which is enough because onCreate
            // runs only for a database that has just been created.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(l92 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so the drop does not fail when the table is absent; onCreate then
            // recreates it empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        l92 db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.c();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new d4b(db));
    }

    public DaoMaster(l92 db) {
        super(db, SCHEMA_VERSION);
        // Registers DocumentEntityDao, the only DAO in this schema, with the superclass before any
        // session is built from it.
        e(DocumentEntityDao.class);
    }

    @Override
    public DaoSession c() {
        // Uses dz4.Session as the session type, while d below lets the caller choose it; both pass
        // the same inherited a and c.
        return new DaoSession(a, dz4.Session, c);
    }

    @Override
    public DaoSession d(dz4 type) {
        return new DaoSession(a, type, c);
    }

}
