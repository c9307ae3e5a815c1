/*
 * Every public call follows one path. params builds the device map, extras and stored token;
 * request starts send on a background task; send asks the UrlRotator for an untried URL and issues
 * the request. BoltsExtensions then turns the Task into the caller's callback on the executor.
 * login and logout also write the token and notify loginListeners, each on the executor.
 */
package unified.vpn.sdk

import android.os.Bundle
import com.anchorfree.bolts.Task
import com.anchorfree.bolts.TaskCompletionSource
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/**
 * One carrier's partner backend over HTTP. Each request carries the device info, the extras and
 * the stored access token; callbacks run on the executor.
 */
internal class CarrierBackend(
    private val clientInfo: ClientInfo,
    private val networkLayer: INetworkLayer,
    private val urlRotator: UrlRotator,
    private val tokens: AccessTokenRepository,
    private val deviceInfo: DeviceInfo,
    private val eventBus: EventBus,
    private val reporting: SdkExternalReportingContract,
    private val executor: Executor,
) {
    /**
     * Parses every JSON response body into its result class.
     */
    private val gson = SwitchableCredentialsSource.getGson()
    /**
     * CopyOnWriteArrayList lets listenIsLoggedIn and its cancellation change the list while
     * tellLoginListeners iterates, without a ConcurrentModificationException.
     */
    private val loginListeners = CopyOnWriteArrayList<Callback<Boolean>>()

    fun login(authMethod: AuthMethod, callback: Callback<User>) = login(authMethod, Bundle(), callback)

    fun login(authMethod: AuthMethod, options: Bundle, callback: Callback<User>) =
        login(authMethod, options, Bundle(), callback)

    fun login(authMethod: AuthMethod, options: Bundle, clientContextExtras: Bundle, callback: Callback<User>) {
        // Later maps win on duplicate keys, so the extras override the options, and auth_method
        // and token override both. The stored access_token rides along and is "" before the first
        // login.
        val params = params(options) + params(clientContextExtras) +
            mapOf("auth_method" to authMethod.type, "token" to authMethod.token)
        // onSuccess runs only when the request succeeded; otherwise its error skips ahead to
        // callback.failure. Anything thrown inside, such as a body without access_token, also
        // faults the task.
        request("POST", "user/login", params).onSuccess { t ->
            val body = JsonParser.parseString(t.result.body).asJsonObject
            // The token is stored before the listeners hear true, so a listener that calls
            // isLoggedIn already gets true.
            tokens.store(body["access_token"].asString)
            eventBus.post(CarrierLoginEvent(clientInfo.carrierId))
            tellLoginListeners(true)
            gson.fromJson(body, User::class.java)
        }.continueWith(BoltsExtensions.callbackContinue(callback), executor)
    }

    fun logout(callback: CompletableCallback) = logout(Bundle(), callback)

    /** The token is dropped even when the backend refuses, e.g. because it was revoked already. */
    fun logout(options: Bundle, callback: CompletableCallback) {
        // continueWith runs after success and failure alike. Rethrowing the error at the end still
        // sends a failed logout to callback.error, after the cleanup.
        request("POST", "user/logout", params(options)).continueWith { t ->
            tokens.store("")
            tellLoginListeners(false)
            if (t.isFaulted) throw t.error
        }.continueWith(BoltsExtensions.callbackContinue(callback), executor)
    }

    fun currentUser(callback: Callback<User>) = currentUser(Bundle(), callback)

    fun currentUser(bundle: Bundle, callback: Callback<User>) =
        call("GET", "user/current", params(bundle), User::class.java, callback)

    fun remainingTraffic(callback: Callback<RemainingTraffic>) = remainingTraffic(Bundle(), callback)

    fun remainingTraffic(bundle: Bundle, callback: Callback<RemainingTraffic>) =
        call("GET", "user/remainingTraffic", params(bundle), RemainingTraffic::class.java, callback)

    fun locations(type: ConnectionType, callback: Callback<AvailableLocations>) = locations(type, Bundle(), callback)

    fun locations(type: ConnectionType, clientContextExtras: Bundle, callback: Callback<AvailableLocations>) =
        call("GET", "user/countries", params(clientContextExtras) + ("type" to type.name), AvailableLocations::class.java, callback)

    fun purchase(rawPurchase: String, callback: CompletableCallback) = purchase(rawPurchase, Bundle(), callback)

    /**
     * Without an SKU, sku is sent as "".
     */
    fun purchase(rawPurchase: String, clientContextExtras: Bundle, callback: CompletableCallback) =
        purchase("", rawPurchase, clientContextExtras, callback)

    fun purchase(sku: String, rawPurchase: String, callback: CompletableCallback) =
        purchase(sku, rawPurchase, Bundle(), callback)

    fun purchase(sku: String, rawPurchase: String, clientContextExtras: Bundle, callback: CompletableCallback) {
        request("POST", "user/purchase", params(clientContextExtras) + mapOf("sku" to sku, "purchase" to rawPurchase))
            .continueWith(BoltsExtensions.callbackContinue(callback), executor)
    }

    fun deletePurchase(purchaseId: Int, callback: CompletableCallback) = deletePurchase(purchaseId, Bundle(), callback)

    fun deletePurchase(purchaseId: Int, clientContextExtras: Bundle, callback: CompletableCallback) {
        // purchase_id is sent as a decimal string, e.g. 42 becomes "42".
        request("DELETE", "user/purchase", params(clientContextExtras) + ("purchase_id" to purchaseId.toString()))
            .continueWith(BoltsExtensions.callbackContinue(callback), executor)
    }

    fun getAccessToken(callback: Callback<String>) {
        // The token is read on the calling thread; only the callback is handed to the executor.
        val token = getAccessToken()
        executor.execute { callback.success(token) }
    }

    fun getAccessToken(): String = tokens.getAccessToken()

    fun isLoggedIn(callback: Callback<Boolean>) {
        // Read at call time on the caller's thread, so a login that finishes before the callback
        // runs is not reflected.
        val loggedIn = isLoggedIn()
        executor.execute { callback.success(loggedIn) }
    }

    /**
     * Derived only from the stored token, with no backend request.
     */
    fun isLoggedIn() = getAccessToken().isNotEmpty()

    /** The callback hears true on each login and false on each logout until cancelled. */
    fun listenIsLoggedIn(callback: Callback<Boolean>): ObservableSubscription {
        loginListeners.add(callback)
        // Cancelling removes one registration of the callback; a callback added twice needs two
        // cancels.
        return ObservableSubscription { loginListeners.remove(callback) }
    }

    /** VPN credentials for the location ("" for any) and connection type. */
    fun credentials(location: String, type: ConnectionType, callback: Callback<PartnerApiCredentials>) =
        call("POST", "user/credentials", params(Bundle()) + mapOf("country" to location, "type" to type.name),
            PartnerApiCredentials::class.java, callback)

    /** The carrier's remote config; its JSON is the body. */
    fun remoteConfig(callback: Callback<CallbackData>) {
        // Uses the raw request task, so the caller gets the body unparsed, and a non-2xx answer
        // arrives as a failure.
        request("GET", "user/config", params(Bundle())).continueWith(BoltsExtensions.callbackContinue(callback), executor)
    }

    private fun tellLoginListeners(loggedIn: Boolean) =
        loginListeners.forEach { executor.execute { it.success(loggedIn) } }

    private fun params(extras: Bundle) =
        deviceInfo.asMap(extras, clientInfo.carrierId, clientInfo.isClearDeviceId) + ("access_token" to tokens.getAccessToken())

    private fun <T> call(method: String, path: String, params: Map<String, String>, type: Class<T>, callback: Callback<T>) {
        // A body that Gson can't map onto the type faults the task, which then reaches
        // callback.failure.
        request(method, path, params).onSuccess { t -> gson.fromJson(t.result.body, type) }
            .continueWith(BoltsExtensions.callbackContinue(callback), executor)
    }

    /**
     * Completes with a 2xx answer, else fails with the server's message; on an I/O failure the
     * next URL is tried until each was tried once.
     */
    private fun request(method: String, path: String, params: Map<String, String>): Task<CallbackData> {
        // The source is completed by send's network callback, not by the background task, so the
        // returned task finishes only when the network layer answers.
        val result = TaskCompletionSource<CallbackData>()
        // Each request gets a fresh tried set, so retries of one call never share state with
        // another call.
        Task.callInBackground { send(method, path, params, HashSet(), result) }
        return result.task
    }

    private fun send(method: String, path: String, params: Map<String, String>, tried: MutableSet<String>,
                     result: TaskCompletionSource<CallbackData>) {
        val url = urlRotator.provide(tried)
        // Added before sending, so that a failure can check whether the rotator has any untried
        // URL left.
        tried.add(url)
        networkLayer.request(method, url + path, params, object : Callback<CallbackData> {
            override fun success(value: CallbackData) {
                urlRotator.success(url)
                report(path, value.code)
                // Any HTTP answer, even a 500, counts as success for the URL. Integer division
                // picks the status class: 204 / 100 == 2 completes the task, while 404 / 100 == 4
                // fails it with the body as message.
                if (value.code / 100 == 2) result.setResult(value) else result.setError(VpnException(value.body))
            }

            override fun failure(e: VpnException) {
                urlRotator.failure(url)
                report(path, 0)
                // Code 0 in the report marks a request with no HTTP answer. provide returns a
                // tried URL only once every candidate is tried, which ends the retries, so with an
                // unchanged list of three URLs a call is sent at most three times.
                if (urlRotator.provide(tried) in tried) result.setError(e) else send(method, path, params, tried, result)
            }
        })
    }

    private fun report(path: String, code: Int) =
        reporting.report("backend_request", Bundle().apply { putString("path", path); putInt("code", code) })
}
