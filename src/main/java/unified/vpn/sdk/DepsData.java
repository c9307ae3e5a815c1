package unified.vpn.sdk;

import androidx.annotation.Nullable;

import com.anchorfree.toolkit.clz.ClassSpec;
import com.google.gson.annotations.SerializedName;

/**
 * Configuration class for external dependencies used in the VPN SDK.
 * <p>
 * This class defines the specifications for various external dependencies that can be
 * configured for the SDK. These include URL rotation, key-value storage, HTTP client
 * configuration, logging, and notification delegation.
 * </p>
 * <p>
 * Each field is represented as a {@link ClassSpec} whose generic type corresponds to a specific
 * interface that the SDK requires.
 * </p>
 */
class DepsData {

    /**
     * Specification for the URL rotator factory.
     * <p>
     * The {@link UrlRotatorFactory} is used to create instances of {@link UrlRotator}.
     * </p>
     */
    @SerializedName("urlRotator")
    @Nullable
    ClassSpec<UrlRotatorFactory> rotatorFactoryClassSpec;

    /**
     * Specification for the key-value storage.
     * <p>
     * The {@link KeyValueStorage} is used for persistent storage of key-value pairs.
     * </p>
     */
    @SerializedName("keyValueStorage")
    @Nullable
    ClassSpec<KeyValueStorage> keyValueStorageClassSpec;

    /**
     * Specification for the OkHttp client configurer.
     * <p>
     * The {@link HttpClientConfigurer} allows customization of the OkHttp client used for networking.
     * </p>
     */
    @SerializedName("okHttpConfigurer")
    @Nullable
    ClassSpec<HttpClientConfigurer> okHttpConfigurer;

    /**
     * Specification for the logger.
     * <p>
     * The {@link UnifiedLogDelegate} is used for logging within the SDK.
     * </p>
     */
    @SerializedName("logger")
    @Nullable
    ClassSpec<UnifiedLogDelegate> loggerClassSpec;

    /**
     * Specification for the notification delegate.
     * <p>
     * The {@link NotificationDelegate} is responsible for handling notifications within the SDK.
     * </p>
     */
    @SerializedName("notificationDelegate")
    @Nullable
    ClassSpec<NotificationDelegate> notificationDelegate;

    /**
     * Every getter may return null when the metadata JSON omits that key or could not be read.
     */
    @Nullable
    public ClassSpec<UrlRotatorFactory> getRotatorFactoryClassSpec() {
        // A null spec means the SDK should use its own default for that dependency.
        return rotatorFactoryClassSpec;
    }

    @Nullable
    public ClassSpec<KeyValueStorage> getKeyValueStorageClassSpec() {
        return keyValueStorageClassSpec;
    }

    @Nullable
    public ClassSpec<HttpClientConfigurer> getOkHttpConfigurer() {
        return okHttpConfigurer;
    }

    @Nullable
    public ClassSpec<UnifiedLogDelegate> getLoggerClassSpec() {
        return loggerClassSpec;
    }

    @Nullable
    public ClassSpec<NotificationDelegate> getNotificationDelegate() {
        return notificationDelegate;
    }

}
