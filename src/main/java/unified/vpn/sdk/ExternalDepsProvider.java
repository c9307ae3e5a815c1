/*
 * Reads the JSON stored under the deps metadata key and turns it into DepsData. Any failure gives
 * an empty DepsData whose specs are all null.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

class ExternalDepsProvider {

    @NonNull
    private static final String META_DATA = "unified.vpn.sdk.deps";

    @NonNull
    private final ResourceReader resourceReader;
    @NonNull
    private final Gson gson;


    public ExternalDepsProvider(@NonNull ResourceReader resourceReader, @NonNull Gson gson) {
        this.resourceReader = resourceReader;
        this.gson = gson;
    }

    @NonNull
    public DepsData read() {
        try {
            String jsonConfig = resourceReader.readMetadataConfig(META_DATA);
            DepsData data = gson.fromJson(jsonConfig, DepsData.class);
            // Gson returns null for null or empty input, for example when the metadata is absent.
            if (data == null) {
                return new DepsData();
            }
            return data;
        } catch (Throwable t) {
            return new DepsData();
        }
    }

}
