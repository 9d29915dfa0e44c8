package com.mibebex.newretail

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start: `mvn -B test -Dtest=LaunchApp` (a plain test run skips it: its name matches no test pattern).
 * It starts the backend stand-in, points the app at it, starts the launcher Activity of the manifest as Android
 * does, follows each Activity it starts, then prints the screen in front with its texts and writes a PNG of it
 * to target/launch/. Screen size: -Dlaunch.qualifiers (default w360dp-h720dp), -Dlaunch.out=<folder>.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    @Test
    fun launch() {
        RuntimeEnvironment.setQualifiers(System.getProperty("launch.qualifiers")?.takeIf { it.isNotBlank() } ?: "w360dp-h720dp")
        println("== backend stand-in at ${Screens.backend.baseUrl()}")
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(main, 0).first().activityInfo.name
        println("== launcher Activity: $launcher")
        @Suppress("UNCHECKED_CAST")
        var front: Activity = Screens.open(Class.forName(launcher) as Class<Activity>)
        while (true) {
            val started = Screens.next(front) ?: break
            println("== ${front.javaClass.simpleName} started ${started.javaClass.simpleName}")
            front = started
        }
        Screens.settle(1000)
        println("== screen in front: ${front.javaClass.name}")
        Screens.texts(front).forEach { println("   $it") }

        val root = front.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File(System.getProperty("launch.out", "target/launch")).apply { mkdirs() }
        val png = File(dir, "${front.javaClass.simpleName}.png")
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${png.absolutePath}")
    }
}
