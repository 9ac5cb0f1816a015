/*
 * A read-only ContentProvider for files under the app's files directory. getUriForFile turns a
 * file path into a content URI whose path is the file's path relative to getFilesDir(). openFile
 * resolves a URI path against the same directory and opens it read-only, so both methods rely on
 * that same layout. The query, insert, update, delete and getType methods do nothing and return
 * null or 0.
 */
package com.netease.leihuo.widget.sdk.provider.view.support;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the cached widget images under getFilesDir() to the launcher, read-only.
 */
public class CCCFileProvider extends ContentProvider {

    /**
     * content://<authority>/<path under getFilesDir()>. A file outside getFilesDir() throws
     * IllegalArgumentException.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // The trailing separator stops a sibling directory that shares the prefix, such as files2,
        // from passing the startsWith test.
        String root = context.getFilesDir().getAbsolutePath() + File.separator;
        String path = file.getAbsolutePath();
        if (!path.startsWith(root)) {
            throw new IllegalArgumentException("not under files dir: " + path);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/" + Uri.encode(path.substring(root.length()), "/")).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // getPath decodes the escapes again, so the relative path from getUriForFile maps back to
        // the same file; the requested mode is ignored and the file always opens read-only.
        File file = new File(getContext().getFilesDir(), uri.getPath());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
