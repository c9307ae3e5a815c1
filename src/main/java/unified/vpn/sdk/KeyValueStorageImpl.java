/*
 * Reads go straight to the SharedPreferences file "unified_vpn_sdk". edit() wraps a fresh
 * SharedPreferences.Editor in PrefsEditor, which forwards each put or remove and returns itself
 * for chaining. Nothing changes until apply(), which updates the in-memory values at once and
 * writes to disk asynchronously, so a read right after apply in the same process sees the new
 * value.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * KeyValueStorage over one private SharedPreferences file.
 */
public class KeyValueStorageImpl implements KeyValueStorage {

    @NonNull
    private final SharedPreferences prefs;

    public KeyValueStorageImpl(@NonNull Context context) {
        // MODE_PRIVATE limits the file to this app's uid; every instance in the app, whatever
        // Context it was built from, shares the same file.
        prefs = context.getSharedPreferences("unified_vpn_sdk", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public Editor edit() {
        // Each call makes a new editor; changes on two editors stay separate until each is
        // applied, and for a shared key the later apply wins.
        return new PrefsEditor(prefs.edit());
    }

    @Override
    public String getString(@NonNull String key, String def) {
        // Returns def for a missing key; reading a key that was stored with a different type
        // throws ClassCastException.
        return prefs.getString(key, def);
    }

    @Override
    public long getLong(@NonNull String key, long def) {
        return prefs.getLong(key, def);
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private static class PrefsEditor implements Editor {
        @NonNull
        private final SharedPreferences.Editor editor;

        PrefsEditor(@NonNull SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @NonNull
        @Override
        public Editor putString(@NonNull String key, @Nullable String value) {
            editor.putString(key, value);
            return this;
        }

        @NonNull
        @Override
        public Editor putLong(@NonNull String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        @NonNull
        @Override
        public Editor putBoolean(@NonNull String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        @NonNull
        @Override
        public Editor remove(@NonNull String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public void apply() {
            // The disk write happens in the background, so a process killed right after apply can
            // lose the change.
            editor.apply();
        }
    }
}
