/*
 * Wraps the private "UserPref" preferences file with typed accessors. Each reader method on the
 * outer class returns a field bound to one key and to the default used while that key is absent.
 * edit() hands out an editor whose methods return chainable editor fields for the same keys.
 * Reader and editor must use identical key strings, or a write would land under one key while
 * reads keep returning the other key's default.
 */
package com.velveto.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class UserPref_
        extends SharedPreferencesHelper {

    /**
     * The file name "UserPref" and MODE_PRIVATE fix where values live; changing either would open
     * a different, empty file, and every field would then read its default.
     */
    public UserPref_(Context context) {
        super(context.getSharedPreferences("UserPref", Context.MODE_PRIVATE));
    }

    /**
     * Each call builds a new editor over the same SharedPreferences held by this helper.
     */
    public UserPref_.UserPrefEditor_ edit() {
        return new UserPref_.UserPrefEditor_(getSharedPreferences());
    }

    public StringPrefField userName() {
        return stringField("userName", "");
    }

    /**
     * Defaults to true, so a fresh install reads true until false is written under "isFirstVisit".
     */
    public BooleanPrefField isFirstVisit() {
        return booleanField("isFirstVisit", true);
    }

    public StringPrefField token() {
        return stringField("token", "");
    }

    public StringPrefField userJson() {
        return stringField("userJson", "");
    }

    /**
     * Defaults to false, so mobile-network playback stays off unless true has been stored.
     */
    public BooleanPrefField playInMoveNet() {
        return booleanField("playInMoveNet", false);
    }

    public BooleanPrefField openPush() {
        return booleanField("openPush", true);
    }

    /**
     * The editor is its own type parameter so that a put on one field returns this editor, letting
     * writes chain, e.g. edit().token().put(t).userName().put(n).
     */
    public static final class UserPrefEditor_
            extends EditorHelper<UserPref_.UserPrefEditor_> {

        /**
         * Package-private, so outside code obtains an editor only through edit().
         */
        UserPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<UserPref_.UserPrefEditor_> userName() {
            return stringField("userName");
        }

        public BooleanPrefEditorField<UserPref_.UserPrefEditor_> isFirstVisit() {
            return booleanField("isFirstVisit");
        }

        public StringPrefEditorField<UserPref_.UserPrefEditor_> token() {
            return stringField("token");
        }

        public StringPrefEditorField<UserPref_.UserPrefEditor_> userJson() {
            return stringField("userJson");
        }

        public BooleanPrefEditorField<UserPref_.UserPrefEditor_> playInMoveNet() {
            return booleanField("playInMoveNet");
        }

        public BooleanPrefEditorField<UserPref_.UserPrefEditor_> openPush() {
            return booleanField("openPush");
        }

    }

}
