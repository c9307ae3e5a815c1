/*
 * Built over an IpInfoFetcher; declares no other members.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class ProbeResultsUploader {
    ProbeResultsUploader(@NonNull IpInfoFetcher ipInfoFetcher) {
    }
}
