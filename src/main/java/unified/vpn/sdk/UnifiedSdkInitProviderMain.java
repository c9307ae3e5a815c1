/*
 * Builds the content URI for the main-process init provider, whose authority is the app's package
 * name followed by a fixed suffix.
 */
package unified.vpn.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

public class UnifiedSdkInitProviderMain extends SdkInitProvider {

    @NonNull
    static String authority(@NonNull Context context) {
        // For package "com.example.app" this gives "com.example.app.anchorfree.sdk.init.provider",
        // which yields a content URI with no path.
        return context.getPackageName() + ".anchorfree.sdk.init.provider";
    }

    @NonNull
    public static Uri getContentProviderUri(@NonNull Context context) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority(context))
                .build();
    }
}
