package com.rennovex.quickshare.phone.controller.provider;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The documents provider as the system's file picker uses it, through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageProviderTest {
    private static final String AUTHORITY = "com.rennovex.quickshare.phone.documents";

    @Test
    public void rootsChildrenAndOpeningADocument() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(LocalStorageProvider.class).create();
        ContentResolver resolver = app.getContentResolver();
        File storage = Environment.getExternalStorageDirectory();
        File folder = new File(storage, "Talks");
        folder.mkdirs();
        Files.write(new File(folder, "notes.txt").toPath(), "first slide\n".getBytes(UTF_8));
        Files.write(new File(folder, "cover.png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Files.write(new File(folder, ".hidden").toPath(), new byte[1]);

        try (Cursor roots = resolver.query(DocumentsContract.buildRootsUri(AUTHORITY), null, (Bundle) null, null)) {
            assertEquals(1, roots.getCount());
            roots.moveToFirst();
            assertEquals(storage.getAbsolutePath(), roots.getString(roots.getColumnIndexOrThrow(Root.COLUMN_DOCUMENT_ID)));
        }
        List<String> children = new ArrayList<>();
        try (Cursor cursor = resolver.query(DocumentsContract.buildChildDocumentsUri(AUTHORITY, folder.getAbsolutePath()), null, (Bundle) null, null)) {
            while (cursor.moveToNext()) {
                children.add(cursor.getString(cursor.getColumnIndexOrThrow(Document.COLUMN_DISPLAY_NAME)) + " "
                        + cursor.getString(cursor.getColumnIndexOrThrow(Document.COLUMN_MIME_TYPE)) + " "
                        + cursor.getLong(cursor.getColumnIndexOrThrow(Document.COLUMN_SIZE)));
            }
        }
        Collections.sort(children);
        assertEquals(List.of("cover.png image/png 4", "notes.txt text/plain 12"), children);
        try (InputStream in = resolver.openInputStream(DocumentsContract.buildDocumentUri(AUTHORITY, new File(folder, "notes.txt").getAbsolutePath()))) {
            assertArrayEquals("first slide\n".getBytes(UTF_8), in.readAllBytes());
        }
    }
}
