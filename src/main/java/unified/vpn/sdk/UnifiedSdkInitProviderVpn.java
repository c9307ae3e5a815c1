/*
 * Subclasses SdkInitProvider without adding any members or behavior.
 */
package unified.vpn.sdk;

public class UnifiedSdkInitProviderVpn extends SdkInitProvider {
}
