/*
 * Boots the app and records its first screen for a person to look at, and asserts nothing. The API
 * server starts before the activity so that startup requests find it. It stops in finally, so the
 * port is freed even when a step throws.
 */
package com.dranorex.gosafevpn

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.ApiServer
import java.io.File

/**
 * The start (`mvn -q test -Dtest=Start`): Robolectric, the app's host, creates AppGosafe and then
 * the launcher activity from its launcher intent, with the stubs/ API server listening where the
 * api_url setting points. Prints what the home screen shows and saves it as target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val api = ApiServer(Uri.parse(app.getString(R.string.api_url)).port, File("stubs/server/servers.json"))
        try {
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(intent.component!!.className) as Class<Activity>
            // setup() takes the activity through create, start and resume and lays out its window
            // at the configured size.
            val activity = Robolectric.buildActivity(launcher, intent).setup().get()
            // Runs whatever startup posted to the main thread before the screen is read.
            shadowOf(Looper.getMainLooper()).idle()
            val root = activity.window.decorView
            println("${app.javaClass.simpleName} started ${launcher.simpleName}; the screen shows:")
            printTexts(root, "  ")
            // The drawer list gets its own prefix, so its texts print even while the drawer is
            // closed.
            printTexts(activity.findViewById(R.id.serverListRv), "  drawer: ")
            // createBitmap throws on a zero width or height, so this step needs the laid-out
            // window.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/home.png")
        } finally {
            api.stop()
        }
    }

    /**
     * Walks the view tree depth first. Under the plain prefix only shown views print, and empty
     * texts never print.
     */
    private fun printTexts(view: View, prefix: String) {
        if (view is TextView && view.text.isNotEmpty() && (view.isShown || prefix != "  ")) {
            println(prefix + view.text)
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it), prefix) }
    }
}
