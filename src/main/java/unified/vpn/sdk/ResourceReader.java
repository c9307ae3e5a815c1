package unified.vpn.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Reads the application's manifest meta-data.
 */
public class ResourceReader {

    @NonNull
    private final Context context;

    public ResourceReader(@NonNull Context context) {
        this.context = context;
    }

    /**
     * The string value of the named meta-data entry, or null when there is none.
     */
    @Nullable
    public String readMetadataConfig(@NonNull String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // getString returns null when the entry is missing or is not a string.
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package name is looked up, so this branch is not expected to be
            // reached.
            return null;
        }
    }
}
