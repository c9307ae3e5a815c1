/*
 * Declares no members; DefaultRemoteFileHandlerFactory takes an instance in its constructor.
 */
package unified.vpn.sdk;

class FileDownloader {
}
