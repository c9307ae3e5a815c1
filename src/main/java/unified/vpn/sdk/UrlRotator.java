package unified.vpn.sdk;

import androidx.annotation.NonNull;

public interface UrlRotator {
    @NonNull
    String provide();

    void success(@NonNull String url);

    void failure(@NonNull String url);
}
