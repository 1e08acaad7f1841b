/*
 * Exposes local storage through the Android documents framework, using absolute file paths as both
 * root IDs and document IDs. queryRoots publishes the primary external storage and a fixed
 * secondary card path when each is mounted; their document IDs are then passed back into
 * queryChildDocuments and queryDocument. Both build rows through addFileRow, which derives MIME
 * type and capability flags from getDocumentType and the file's writability. Every query returns
 * null when the context is missing or write-external-storage permission is not granted.
 */
package com.rennovex.quickshare.phone.controller.provider;

import androidx.annotation.Nullable;
import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.rennovex.quickshare.phone.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

public class LocalStorageProvider extends DocumentsProvider {

	/**
	 * Default column sets used when a query passes a null projection.
	 */
	public static final String[] ROOT_PROJECTION     = new String[]{Root.COLUMN_ROOT_ID, Root.COLUMN_SUMMARY, Root.COLUMN_FLAGS, Root.COLUMN_TITLE, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_ICON, Root.COLUMN_AVAILABLE_BYTES};
	public static final String[] DOCUMENT_PROJECTION = new String[]{Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_FLAGS, Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};


	/**
	 * A null context is treated the same as a denied permission.
	 */
	public static boolean lacksStoragePermission(@Nullable Context context) {
		if (context == null) {
			return true;
		}
		return ContextCompat.checkSelfPermission(context, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * RowBuilder.add by column name ignores any column not in the cursor's projection, so a
	 * narrower projection simply drops the extra values.
	 */
	public final void addFileRow(MatrixCursor cursor, File file) throws FileNotFoundException {
		MatrixCursor.RowBuilder row = cursor.newRow();
		row.add(Document.COLUMN_DOCUMENT_ID, file.getAbsolutePath());
		row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
		String mimeType = getDocumentType(file.getAbsolutePath());
		row.add(Document.COLUMN_MIME_TYPE, mimeType);
		// Write, delete and rename are granted only to writable entries; writable directories also
		// get child creation, e.g. a writable "photo.jpg" ends with write, delete, rename and
		// thumbnail.
		int flags = 0;
		if (file.canWrite()) {
			if (mimeType.equals(Document.MIME_TYPE_DIR)) {
				flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
			}
			flags |= Document.FLAG_SUPPORTS_WRITE;
			flags |= Document.FLAG_SUPPORTS_DELETE;
			flags |= Document.FLAG_SUPPORTS_RENAME;
		}
		// Thumbnail support depends only on the MIME type, so read-only images still get it.
		if (mimeType.startsWith("image/")) {
			// 支持缩略图
			flags |= Document.FLAG_SUPPORTS_THUMBNAIL;
		}
		row.add(Document.COLUMN_FLAGS, flags);
		row.add(Document.COLUMN_SIZE, file.length());
		row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Directories map to the directory MIME type; other files are looked up by the text after the
	 * last dot, e.g. "backup.tar.gz" uses "gz", and a name with no dot falls back to
	 * application/octet-stream.
	 */
	@Override
	public String getDocumentType(String documentId) throws FileNotFoundException {
		if (lacksStoragePermission(getContext())) {
			return null;
		}
		File file = new File(documentId);
		if (file.isDirectory()) {
			return Document.MIME_TYPE_DIR;
		}
		String type = null;
		int endIndex = file.getName().lastIndexOf('.');
		if (endIndex >= 0) {
			String extension = file.getName().substring(endIndex + 1);
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return (type != null) ? type : "application/octet-stream";
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before comparing, and a document
	 * equal to its parent counts as a child.
	 */
	@Override
	public boolean isChildDocument(String parentDocumentId, String documentId) {
		try {
			String parent = new File(parentDocumentId).getCanonicalPath();
			String child = new File(documentId).getCanonicalPath();
			if (child.equals(parent)) {
				return true;
			}
			// The trailing separator stops "/sdcard/Music" from matching "/sdcard/Music2/a.mp3"; a
			// parent already ending in a separator, such as "/", is used as is.
			String prefix = parent.endsWith(File.separator) ? parent : parent + File.separator;
			return child.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The mode string such as "r" or "rw" is converted to open flags by parseMode, which throws
	 * IllegalArgumentException on an unknown mode.
	 */
	@Override
	public ParcelFileDescriptor openDocument(String documentId, String mode, @Nullable CancellationSignal signal) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(documentId), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
		if (lacksStoragePermission(getContext())) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_PROJECTION);
		File file = new File(parentDocumentId);
		File[] files = file.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, which yields
		// an empty cursor rather than an error.
		if (files == null) {
			return cursor;
		}
		for (File f : files) {
			// Names starting with a dot are left out of the listing.
			if (!f.getName().startsWith(".")) {
				addFileRow(cursor, f);
			}
		}
		return cursor;
	}

	@Override
	public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
		if (lacksStoragePermission(getContext())) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_PROJECTION);
		File file = new File(documentId);
		addFileRow(cursor, file);
		return cursor;
	}

	@Override
	public Cursor queryRoots(String[] projection) throws FileNotFoundException {
		// Same check as lacksStoragePermission, written inline.
		if (getContext() == null || ContextCompat.checkSelfPermission(getContext(), permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : ROOT_PROJECTION);
		File mainRoot = Environment.getExternalStorageDirectory();
		// 监测挂载状态
		String mainState = Environment.getExternalStorageState();
		if (TextUtils.equals(mainState, Environment.MEDIA_MOUNTED)) {
			MatrixCursor.RowBuilder row = cursor.newRow();
			row.add(Root.COLUMN_ROOT_ID, mainRoot.getAbsolutePath());
			row.add(Root.COLUMN_DOCUMENT_ID, mainRoot.getAbsolutePath());
			row.add(Root.COLUMN_TITLE, "DLNA");
			// Only the primary root advertises creation and child checks, the latter answered by
			// isChildDocument.
			row.add(Root.COLUMN_FLAGS, Root.FLAG_LOCAL_ONLY | Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD);
			row.add(Root.COLUMN_ICON, R.drawable.quickshare_logo);
		}
		// The secondary root is a fixed path and is listed when mounted read-write or read-only,
		// with its path as summary and its free space from StatFs.
		File ownRoot = new File("/storage/extSdCard");
		String ownState = EnvironmentCompat.getStorageState(ownRoot);
		if (TextUtils.equals(ownState, Environment.MEDIA_MOUNTED) || TextUtils.equals(ownState, Environment.MEDIA_MOUNTED_READ_ONLY)) {
			MatrixCursor.RowBuilder row = cursor.newRow();
			row.add(Root.COLUMN_ROOT_ID, ownRoot.getAbsolutePath());
			row.add(Root.COLUMN_DOCUMENT_ID, ownRoot.getAbsolutePath());
			row.add(Root.COLUMN_TITLE, "DLNA");
			row.add(Root.COLUMN_FLAGS, Root.FLAG_LOCAL_ONLY);
			row.add(Root.COLUMN_ICON, R.drawable.quickshare_logo);
			row.add(Root.COLUMN_SUMMARY, ownRoot.getAbsolutePath());
			row.add(Root.COLUMN_AVAILABLE_BYTES, new StatFs(ownRoot.getAbsolutePath()).getAvailableBytes());
		}

		return cursor;
	}
}
