/*
 * Serializable shapes that a multisig account and its pending orders decode into from JSON.
 */
package io.garvora.models

import kotlinx.serialization.Serializable

@Serializable
data class Multisig(val address: String, val threshold: Int, val signers: List<String>)

@Serializable
data class MultisigOrder(val address: String, val orders: List<String>)
