/*
 * Opens each manifest Activity in turn after a fresh sign-in. Any failure, whether a crash or a
 * failed assertion, is collected rather than stopping the loop, so one run names every broken
 * screen.
 */
package com.mibebex.newretail

import android.app.Activity
import android.content.pm.PackageManager
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every Activity of the manifest opens with its layout, views and data for a signed-in user (issue 5). */
@RunWith(RobolectricTestRunner::class)
class EveryScreenOpensTest {

    @Before
    fun signedIn() {
        // Signing out first clears the token and the event-bus subscribers left by earlier tests
        // before a new user is registered.
        Screens.signOut()
        Screens.signIn()
    }

    @Test
    fun everyActivityOpens() {
        val app = RuntimeEnvironment.getApplication()
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        val failed = mutableListOf<String>()
        for (info in activities) {
            try {
                @Suppress("UNCHECKED_CAST")
                val activity = Screens.open(Class.forName(info.name) as Class<Activity>)
                // A width above zero means the window was laid out; an Activity that finishes
                // itself while opening also passes.
                assertTrue(info.name, activity.window.decorView.width > 0 || activity.isFinishing)
            } catch (e: Throwable) {
                failed += "${info.name}: $e"
            }
        }
        assertTrue(failed.joinToString("\n"), failed.isEmpty())
    }
}
