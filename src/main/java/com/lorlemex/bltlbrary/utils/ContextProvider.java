/*
 * Gives library code the Application without a Context being passed in. Android creates the
 * provider and calls onCreate, which stores the instance in a static field; get() and
 * getApplication() read the context back through that field. The data methods serve nothing and
 * return null or 0.
 */
package com.lorlemex.bltlbrary.utils;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Declared in the manifest so that it is created with the application, before any of the
 * library's classes load; it keeps the application context for them.
 */
public class ContextProvider extends ContentProvider {

    /**
     * Null until onCreate runs, then set once for the process; nothing clears it.
     */
    private static ContextProvider instance;

    /**
     * Returns null if called before the provider has been created, and getApplication() on null
     * would then throw.
     */
    public static ContextProvider get() {
        return instance;
    }

    /**
     * Goes through getApplicationContext(), so the result is the process-wide Application rather
     * than whatever Context the provider was attached with.
     */
    public Application getApplication() {
        return (Application) getContext().getApplicationContext();
    }

    @Override
    public boolean onCreate() {
        instance = this;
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
