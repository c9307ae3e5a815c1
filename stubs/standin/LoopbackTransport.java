/*
 * Stand-in for the VPN tunnel (a device, not rebuilt): it checks the issued username and password
 * at the stand-in server's connect endpoint and reports what it sent and received.
 */
package standin;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unified.vpn.sdk.Callback;
import unified.vpn.sdk.ConnectionStatus;
import unified.vpn.sdk.CredentialsServer;
import unified.vpn.sdk.PartnerApiCredentials;
import unified.vpn.sdk.SwitchableCredentialsSource;
import unified.vpn.sdk.SwitcherParametersReader;
import unified.vpn.sdk.TrafficListener;
import unified.vpn.sdk.VpnCallback;
import unified.vpn.sdk.VpnException;
import unified.vpn.sdk.VpnServiceCredentials;
import unified.vpn.sdk.VpnTransport;

/**
 * Unlike a real VPN transport, this opens no tunnel. start posts the issued username and password
 * to credentials.config and reports the form and reply sizes as traffic, and stop does nothing.
 */
public class LoopbackTransport extends VpnTransport {

    @Override
    public void start(@NonNull VpnServiceCredentials credentials,
                      @NonNull TrafficListener traffic,
                      @NonNull VpnCallback calls,
                      @NonNull Callback<ConnectionStatus> callback) {
        PartnerApiCredentials issued = new SwitcherParametersReader(SwitchableCredentialsSource.getGson())
                .credentialsFromResponse(credentials.customParams);
        FormBody body = new FormBody.Builder()
                .add("username", issued.getUsername())
                .add("password", issued.getPassword())
                .build();
        Request request = new Request.Builder().url(credentials.config).post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (response.code() != 200) {
                callback.failure(new VpnException("Connect refused: " + response.code()));
                return;
            }
            CredentialsServer server = issued.getServers().get(0);
            traffic.onTrafficUpdate(body.contentLength(), response.body().bytes().length);
            Bundle event = new Bundle();
            event.putString("server", server.getIp());
            calls.vpnCall(event);
            callback.success(new ConnectionStatus(server));
        } catch (IOException e) {
            callback.failure(new VpnException(e));
        }
    }

    @Override
    public void stop() {
    }
}
