/*
 * Builds a SessionInfo snapshot by querying a remote VPN service whose calls return bolts Tasks,
 * turning each Task into a suspending call and the finished snapshot back into a Task. getStatus
 * launches one coroutine in the injected scope that runs the build steps in order, and each step
 * awaits its remote calls before writing fields onto one shared builder. Each status request makes
 * the last-credentials and connection-status calls twice, once in each step that needs them.
 * Server, client and credential details come from parsing the credentials' custom params with the
 * switcher reader.
 */
package unified.vpn.sdk

import android.os.Bundle
import com.anchorfree.bolts.Task
import com.anchorfree.bolts.TaskCompletionSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SessionInfoUseCase(
    private val remoteVpn: RemoteVpnBolts,
    private val switcherParametersReader: SwitcherParametersReader,
    private val scope: CoroutineScope
) {

    /**
     * Builds a new [SessionInfo] from the current VPN state.
     *
     * Launch coroutine bound to [scope] passed from outside
     * to allow cancel all coroutines by call [scope.cancel()]
     */
    fun getStatus(): Task<SessionInfo> {
        return scope.suspendToTask {
            val builder = SessionInfo.Builder()

            // Each step suspends until its remote Task completes, so the steps run strictly in
            // this order. If any step throws, the later steps are skipped and the returned Task is
            // faulted through suspendToTask.
            buildStateTask(builder)
            buildCredsStatus(builder)
            buildTransportConfig(builder)
            buildConnectionInfo(builder)
            buildConnectedServerStatus(builder)

            builder.build()
        }
    }

    private fun <T> CoroutineScope.suspendToTask(action: suspend () -> T): Task<T> {
        val task = TaskCompletionSource<T>()
        // Only Exception is caught, so an Error thrown by the action leaves the task never
        // completed; a scope cancelled before the body runs sets the cancellation as the error.
        launch {
            try {
                task.setResult(action())
            } catch (e: Exception) {
                task.setError(e)
            }
        }.invokeOnCompletion { if (it is CancellationException) task.trySetError(it) }
        return task.task
    }

    /**
     * Suspends until the receiver Task completes, then resumes with its error if it faulted and
     * otherwise with its result, which can be null. Cancelling the coroutine does not cancel the
     * Task itself. A later resume on the cancelled continuation is ignored.
     */
    suspend fun <T> Task<T>.taskToSuspend(): T {
        return suspendCancellableCoroutine { cont ->
            continueWith { t ->
                if (t.isFaulted) {
                    cont.resumeWithException(t.error)
                } else {
                    cont.resume(t.result)
                }
            }
        }
    }

    private suspend fun buildConnectedServerStatus(builder: SessionInfo.Builder) {
        val serverCredentials: VpnServiceCredentials? = remoteVpn.getLastCredentials().taskToSuspend()
        val connectionStatus: ConnectionStatus? = remoteVpn.getConnectionStatus().taskToSuspend()
        // An empty ip and country are set first, so server info is still present when credentials
        // or status are null or when either lookup below returns early.
        builder.withConnectedServerInfo(ConnectedServerInfo("", ""))
        if (serverCredentials != null && connectionStatus != null) {
            val credentials: PartnerApiCredentials = serverCredentials.customParams
                .run(switcherParametersReader::credentialsFromResponse)
            // A status with no successful ip/name, or an ip/domain pair with no matching server in
            // the credentials, returns here and keeps the empty default.
            val serverIpAndName = connectionStatus.successIpName ?: return
            val server = credentials
                .findServerForIpName(serverIpAndName.ip, serverIpAndName.domain) ?: return
            // A matched server without a country still reports its ip, paired with an empty
            // country string.
            val country = server.country ?: ""
            builder.withConnectedServerInfo(ConnectedServerInfo(serverIpAndName.ip, country))
        }
    }

    private suspend fun buildCredsStatus(builder: SessionInfo.Builder) {
        val serverCredentials: VpnServiceCredentials? = remoteVpn.getLastCredentials().taskToSuspend()

        // The same custom params are parsed three ways: start config, partner credentials and
        // client info. The transport is taken from the parsed session config rather than read
        // separately.
        if (serverCredentials != null) {
            val customParams = serverCredentials.customParams
            val config: SwitcherStartConfig = customParams
                .run(switcherParametersReader::startConfigFromResponse)
            val credentials: PartnerApiCredentials = customParams
                .run(switcherParametersReader::credentialsFromResponse)

            val clientInfo: ClientInfo = customParams
                .run(switcherParametersReader::clientInfo)

            builder
                .withSessionConfig(config.sessionConfig)
                .withConfig(serverCredentials.config)
                .withClientInfo(clientInfo)
                .withCarrier(clientInfo.carrierId)
                .withTransport(config.sessionConfig.transport)
                .withCredentials(credentials)
        } else {
            // With no stored credentials, empty placeholders are set and the credentials are null.
            // Client info and carrier are not set on this path.
            builder
                .withSessionConfig(SessionConfig.empty())
                .withConfig("")
                .withTransport("")
                .withCredentials(null)
        }
    }

    private suspend fun buildConnectionInfo(builder: SessionInfo.Builder) {
        val status: ConnectionStatus? = remoteVpn.getConnectionStatus().taskToSuspend()
        // A null status leaves the builder's status field unchanged.
        if (status != null) {
            builder.withStatus(status)
        }
    }

    private suspend fun buildTransportConfig(builder: SessionInfo.Builder) {
        // Operation 1 returns the last transport config in the result bundle
        val ret: Bundle? = remoteVpn.transportBundleOperation(
            1,
            Bundle.EMPTY
        ).taskToSuspend()
        // A null result bundle or a missing key both give null, and then the transport config is
        // left unset.
        val config: String? = ret?.getString("extra:last:config")
        if (config != null) {
            builder.withTransportConfig(config)
        }
    }

    private suspend fun buildStateTask(builder: SessionInfo.Builder) {
        val state: VpnState? = remoteVpn.getState().taskToSuspend()
        // A null state leaves the builder's state unchanged.
        if (state != null) {
            builder.withState(state)
        }
    }
}
