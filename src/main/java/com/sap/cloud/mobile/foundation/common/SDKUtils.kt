/*
 * Gathers stateless helpers that share one Json instance and build changed copies of OkHttp
 * clients. The interceptor helpers always work on newBuilder copies, so the client passed in is
 * left unchanged and the result must be used instead. Uniqueness is judged by exact class in
 * addUnique and removeDuplicateInterceptors, while removeInterceptorByType also matches
 * subclasses.
 */
package com.sap.cloud.mobile.foundation.common

import com.sap.cloud.mobile.foundation.authentication.OAuth2Interceptor
import com.sap.cloud.mobile.foundation.authentication.SamlInterceptor
import com.sap.cloud.mobile.foundation.networking.SilenceableInterceptor
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import kotlin.reflect.KClass

/**
 * Helpers shared by the SDK: the Json instance and the OkHttp client manipulations.
 */
object SDKUtils {

    /**
     * The SDK-wide Json: unknown keys are skipped, default values are not written.
     */
    @JvmField
    val json: Json = Json { ignoreUnknownKeys = true }

    @JvmStatic
    fun getJson(): Json = json

    /**
     * The error text of a failed response: its body when there is one, else the HTTP message.
     */
    @JvmStatic
    fun errorMessage(response: Response): String {
        val body = try {
            // Reading consumes the body, so it can be read only once; a failure while reading
            // counts as no body.
            response.body?.string()
        } catch (e: Exception) {
            null
        }
        // For example, a 401 with an empty body and an empty message, as HTTP/2 responses have,
        // gives "HTTP 401".
        return if (!body.isNullOrBlank()) body else response.message.ifEmpty { "HTTP ${response.code}" }
    }

    /**
     * A call for [request] tagged with [SilentCallTag], on a copy of [client] whose interceptors are
     * replaced by their silent clones.
     */
    @JvmStatic
    fun newSilentCall(client: OkHttpClient, request: Request): Call {
        val builder = client.newBuilder()
        // Interceptors of the three known kinds are swapped for their silent clones and all others
        // are kept, in the same order.
        builder.interceptors().replaceAll { silentOf(it) }
        builder.networkInterceptors().replaceAll { silentOf(it) }
        // The tag is keyed by SilentCallTag's class, so the interceptors can look it up by that
        // class.
        return builder.build().newCall(request.newBuilder().tag(SilentCallTag::class.java, SilentCallTag()).build())
    }

    private fun silentOf(interceptor: Interceptor): Interceptor = when (interceptor) {
        is SilenceableInterceptor -> interceptor.cloneSilent()
        is OAuth2Interceptor -> interceptor.cloneSilent()
        is SamlInterceptor -> interceptor.cloneSilent()
        else -> interceptor
    }

    /**
     * Adds [interceptor] unless one of its class is already there; with [replace] the existing one
     * of that class is taken out and [interceptor] added instead.
     */
    @JvmStatic
    fun addUniqueInterceptor(client: OkHttpClient, interceptor: Interceptor, replace: Boolean): OkHttpClient =
        addUnique(client, interceptor, replace, false)

    /**
     * As [addUniqueInterceptor], for the network interceptors.
     */
    @JvmStatic
    fun addUniqueNetworkInterceptor(client: OkHttpClient, interceptor: Interceptor, replace: Boolean): OkHttpClient =
        addUnique(client, interceptor, replace, true)

    private fun addUnique(client: OkHttpClient, interceptor: Interceptor, replace: Boolean, network: Boolean): OkHttpClient {
        // Only the exact class counts, so a subclass of an interceptor that is already present is
        // treated as a different one.
        val present = (if (network) client.networkInterceptors else client.interceptors)
            .any { it.javaClass == interceptor.javaClass }
        // The very same client instance comes back when nothing changes.
        if (present && !replace) return client
        val builder = client.newBuilder()
        val list = if (network) builder.networkInterceptors() else builder.interceptors()
        // With replace, every interceptor of the class is removed and the new one goes to the end,
        // so its position in the chain can change.
        list.removeAll { it.javaClass == interceptor.javaClass }
        list.add(interceptor)
        return builder.build()
    }

    /**
     * Keeps one interceptor of each class, in the interceptors and in the network interceptors;
     * [keepLast] keeps the one added last, else the first.
     */
    @JvmStatic
    fun removeDuplicateInterceptors(client: OkHttpClient, keepLast: Boolean): OkHttpClient {
        val builder = client.newBuilder()
        for (list in listOf(builder.interceptors(), builder.networkInterceptors())) {
            // distinctBy keeps the first of each class, so for keepLast the list is reversed first
            // and then again: [A1, B, A2] becomes [B, A2], while without keepLast it becomes [A1,
            // B].
            val kept = (if (keepLast) list.asReversed() else list).distinctBy { it.javaClass }
            val result = if (keepLast) kept.asReversed() else kept
            // The builder's lists are live, so clearing and refilling them is what changes the new
            // client.
            list.clear()
            list.addAll(result)
        }
        return builder.build()
    }

    /**
     * Removes the interceptors of [type] from the interceptors, or from the network interceptors
     * when [network] is true.
     */
    @JvmStatic
    fun removeInterceptorByType(client: OkHttpClient, type: KClass<out Interceptor>, network: Boolean): OkHttpClient {
        // isInstance also removes subclasses of type, unlike the exact class match of addUnique.
        val builder = client.newBuilder()
        (if (network) builder.networkInterceptors() else builder.interceptors()).removeAll { type.isInstance(it) }
        return builder.build()
    }
}
