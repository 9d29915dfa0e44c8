package com.gartetix.lib_base.utils.permissions

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

private val requestKey = AtomicInteger()

/**
 * Asks for [permissions] and suspends until the user has answered. Returns when all are granted
 * (at once if they already are), throws [InlineRequestPermissionException] when any is refused.
 * Call it on the main thread.
 */
@JvmName("requestPermissionsForResultOn")
suspend fun FragmentActivity.requestPermissionsForResult(vararg permissions: String) {
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) {
        return
    }
    suspendCancellableCoroutine<Unit> { continuation ->
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        // registered on the registry directly, so it may happen after onStart
        launcher = activityResultRegistry.register(
            "requestPermissionsForResult#${requestKey.getAndIncrement()}",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            val denied = missing.filter { result[it] != true }
            if (denied.isEmpty()) {
                continuation.resume(Unit)
            } else {
                continuation.resumeWithException(InlineRequestPermissionException(denied))
            }
        }
        continuation.invokeOnCancellation { launcher.unregister() }
        launcher.launch(missing.toTypedArray())
    }
}

suspend fun requestPermissionsForResult(activity: FragmentActivity, vararg permissions: String) {
    activity.requestPermissionsForResult(*permissions)
}
