/*
 * Maps DocumentEntity objects to rows of the DOCUMENT_ENTITY table. Properties fixes each field's
 * ordinal and column name. createTable and dropTable issue the DDL. The two bind methods write an
 * entity into a statement at indexes 1 to 6, and the read methods pull the same six columns from a
 * cursor starting at a caller-given offset. The id column is an autoincrement key: t0 copies a row
 * id onto the entity, and E reports whether the entity already carries an id.
 */
package com.rennovex.quickshare.phone.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import unnamed.DaoSession;
import unnamed.DocumentEntity;
import unnamed.l92;
import unnamed.q92;
import unnamed.s29;
import unnamed.t0;
import unnamed.u72;

public class DocumentEntityDao extends t0<DocumentEntity, Long> {
    public static final String TABLENAME = "DOCUMENT_ENTITY";

    public static class Properties {
        /**
         * Ordinals 0 to 5 line up with cursor columns offset+0 to offset+5 and with bind indexes 1
         * to 6. Id is the only entry with true as the fourth argument and the only one mapped to
         * _id.
         */
        public static final s29 Id = new s29(0, Long.class, "id", true, "_id");
        public static final s29 HashCode = new s29(1, int.class, "hashCode", false, "HASH_CODE");
        public static final s29 Title = new s29(2, String.class, "title", false, "TITLE");
        public static final s29 FilePath = new s29(3, String.class, "filePath", false, "FILE_PATH");
        public static final s29 Size = new s29(4, long.class, "size", false, "SIZE");
        public static final s29 MimeType = new s29(5, String.class, "mimeType", false, "MIME_TYPE");
    }

    public DocumentEntityDao(u72 config) {
        super(config);
    }
    
    public DocumentEntityDao(u72 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(l92 db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "DOCUMENT_ENTITY"
        // (...), so calling it again on an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // HASH_CODE and SIZE are NOT NULL and back primitive int and long fields. The TEXT columns
        // accept NULL, which matches the null checks in the bind and read methods.
        db.N("CREATE TABLE " + constraint + "\"DOCUMENT_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"HASH_CODE\" INTEGER NOT NULL ," + // 1: hashCode
                "\"TITLE\" TEXT," + // 2: title
                "\"FILE_PATH\" TEXT," + // 3: filePath
                "\"SIZE\" INTEGER NOT NULL ," + // 4: size
                "\"MIME_TYPE\" TEXT);"); // 5: mimeType
    }

    /** Drops the underlying database table. */
    public static void dropTable(l92 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOCUMENT_ENTITY\"";
        db.N(sql);
    }

    @Override
    public final void d(q92 stmt, DocumentEntity entity) {
        stmt.c0();
 
        // Binding order and indexes match e below, but go through the q92 statement; each column's
        // ordinal n binds at index n+1.
        Long id = entity.getId();
        if (id != null) {
            stmt.Y(1, id);
        }
        // hashCode and size are primitives, so they are always bound, which keeps their NOT NULL
        // columns filled.
        stmt.Y(2, entity.getHashCode());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.V(3, title);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.V(4, filePath);
        }
        stmt.Y(5, entity.getSize());
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.V(6, mimeType);
        }
    }

    @Override
    public final void e(SQLiteStatement stmt, DocumentEntity entity) {
        // Clears values left over from the previous entity. Without this, a null title would keep
        // the earlier entity's title instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns a fresh row id to the INTEGER PRIMARY KEY
        // AUTOINCREMENT column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getHashCode());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(4, filePath);
        }
        stmt.bindLong(5, entity.getSize());
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(6, mimeType);
        }
    }

    @Override
    public Long h0(Cursor cursor, int offset) {
        // Reads only the key, which is the first of this entity's six columns; offset lets those
        // columns start anywhere in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DocumentEntity f0(Cursor cursor, int offset) {
        // Reads follow the Properties ordinals. For example, with offset 3 the title comes from
        // cursor column 5 and the mimeType from column 8.
        DocumentEntity entity = new DocumentEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // hashCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // filePath
            cursor.getLong(offset + 4), // size
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // mimeType
        );
        return entity;
    }
     
    @Override
    public void g0(Cursor cursor, DocumentEntity entity, int offset) {
        // Overwrites every field of an existing instance in place, id included, using the same
        // column layout as f0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHashCode(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSize(cursor.getLong(offset + 4));
        entity.setMimeType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    public final Long t0(DocumentEntity entity, long rowId) {
        // Writes rowId onto the entity and returns it boxed. For example, rowId 42 leaves getId()
        // equal to 42, so E then returns true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long v(DocumentEntity entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean E(DocumentEntity entity) {
        // Unlike v, this dereferences entity, so a null argument throws a NullPointerException.
        return entity.getId() != null;
    }

    @Override
    public final boolean P() {
        return true;
    }
    
}
