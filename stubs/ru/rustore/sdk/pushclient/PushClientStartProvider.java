/*
 * Stand-in for the RuStore SDK (no registry serves it): only the members this app calls.
 * Declared in the app's manifest, it hands the push client the application context at start-up.
 */
package ru.rustore.sdk.pushclient;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class PushClientStartProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        RuStorePushClient.INSTANCE.attach(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String where, String[] arguments, String order) {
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
    public int delete(Uri uri, String where, String[] arguments) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] arguments) {
        return 0;
    }
}
