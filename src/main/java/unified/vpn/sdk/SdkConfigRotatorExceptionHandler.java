/*
 * Constructed with a maxAttempts count; declares no fields or methods.
 */
package unified.vpn.sdk;

class SdkConfigRotatorExceptionHandler {
    SdkConfigRotatorExceptionHandler(int maxAttempts) {
    }
}
