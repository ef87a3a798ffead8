/*
 * Calls the library as a caller would and prints what comes back. The base URL comes from the
 * io.garvora.baseUrl system property. Usage: Example <job> <arguments>
 *   multisig <accountId> | orders <accountId>
 *   account <walletId> | accounts <walletId> | nonce <walletId> | integrator <walletId>
 *   offramp <Mla|ApiEnvelope> <assetId> <assetType> <country>
 */
package io.garvora

import io.garvora.apis.MultisigApi
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.runBlocking
import unnamed.ApiClientHolder
import unnamed.ApiClients
import unnamed.ApiRequestContinuation
import unnamed.AssetPortalClient
import unnamed.Deps
import unnamed.DeviceConfig
import unnamed.OfframpApi
import unnamed.OfframpAssetFetcher
import unnamed.Session
import unnamed.SessionIdProvider
import unnamed.Variant

fun main(args: Array<String>) {
    val walletCases = mapOf("account" to 0, "accounts" to 1, "nonce" to 3, "integrator" to 4)
    val result = try {
        when (args[0]) {
            "multisig" -> MultisigApi().getMultisigAccount(args[1])
            "orders" -> MultisigApi().getMultisigOrder(args[1])
            in walletCases -> ApiRequestContinuation(ApiClientHolder(), args[1], null, walletCases.getValue(args[0]).toByte()).invoke(null)
            "offramp" -> {
                val country = args[4]
                val deps = Deps(
                    Session(country, ApiClients(AssetPortalClient(), OfframpApi())),
                    DeviceConfig(country, null, null, TimeZone.getDefault().id, false),
                    SessionIdProvider(),
                ) { UUID.randomUUID().toString() }
                runBlocking { OfframpAssetFetcher(Variant.valueOf(args[1]), deps, args[2], args[3]).fetch() }
            }
            else -> "unknown job: ${args[0]}"
        }
    } catch (e: Exception) {
        "${e.javaClass.name}: ${e.message}"
    }
    println(result)
}
