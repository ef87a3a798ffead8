/*
 * Stand-in for Firebase Performance's OkHttp wrapper, which is published for Android only. The
 * real one times the call for Firebase; this one runs the call as it is.
 */
package com.google.firebase.perf.network

import okhttp3.Call
import okhttp3.Response

object FirebasePerfOkHttpClient {
    @JvmStatic fun execute(call: Call): Response = call.execute()
}
