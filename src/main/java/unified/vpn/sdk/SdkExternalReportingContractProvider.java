/*
 * provide may return null, and SdkExternalReportingContract then skips reporting.
 */
package unified.vpn.sdk;

import androidx.annotation.Nullable;

interface SdkExternalReportingContractProvider {
    @Nullable
    ExternalReportingDelegate provide();
}
