/*
 * Holds the helpers the screen tests share, plus a runnable example. openChats calls the React
 * Native module as JavaScript would, takes the activity intent the module starts, builds that
 * activity and waits for its first load; waitFor, rows and text then read the result. The example
 * prints the toolbar title and each row, then saves a screenshot of the window.
 */
package com.synevik.library

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.mirivo.ReactNativeSyneVik.RNSyneVikModule
import com.mirivo.ReactNativeSyneVik.RNSyneVikPackage
import com.synevik.stubs.ChatServerStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Paths

/** Plays React Native's part: opens the chats list on the stand-in server's data, and shows it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OpenChatsExample {
    /**
     * NATIVE graphics mode on the class makes drawing produce real pixels, so the saved PNG shows
     * the screen.
     */
    @Test
    fun openChats() {
        // The data file comes from the chats system property, by default stubs/chats.json; port 0
        // takes any free port.
        ChatServerStub(Paths.get(System.getProperty("chats", "stubs/chats.json")), 0).use { server ->
            val activity = openChats(server.url()).get()
            println("title: " + (activity.findViewById<ViewGroup>(R.id.toolbar).getChildAt(0) as TextView).text)
            for (row in activity.rows()) {
                // Hidden fields print as empty strings, through text.
                println(listOf(R.id.name, R.id.message, R.id.time, R.id.unread).joinToString(" | ") { row.text(it) })
            }
            val view = activity.window.decorView
            // The bitmap takes the decor view's size, which setup has already laid out.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/chats-list.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: target/chats-list.png")
        }
    }
}

/** Opens the chats list as JavaScript does, and waits for its first load. */
@Suppress("UNCHECKED_CAST")
fun openChats(serverUrl: String): ActivityController<Activity> {
    val app = RuntimeEnvironment.getApplication()
    val module = RNSyneVikPackage().createNativeModules(ReactApplicationContext(app)).single() as RNSyneVikModule
    module.openChats(JavaOnlyMap.of("serverUrl", serverUrl, "teamName", "Evdedex"))
    // Robolectric records the intent instead of launching it, so the activity is built from that
    // intent here.
    val intent = shadowOf(app).nextStartedActivity
    val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    // setup runs create, start and resume and makes the activity visible.
    val placeholder = controller.setup().get().findViewById<ViewGroup>(R.id.placeholder)
    // Child 0 of the placeholder is its progress bar, so this waits until the placeholder is
    // hidden or shows something other than loading.
    waitFor { !placeholder.isVisible || !placeholder.getChildAt(0).isVisible }
    return controller
}

fun waitFor(condition: () -> Boolean) {
    // Runs up to 1000 rounds of posted main-thread work, each followed by a 10 ms sleep, which is
    // about ten seconds of real time for background requests to finish.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/**
 * Takes only rows currently attached to the list and skips any progress bar child.
 */
fun Activity.rows() = findViewById<ViewGroup>(R.id.chatsList).children.filter { it !is ProgressBar }.toList()

fun View.text(id: Int) = findViewById<TextView>(id).let { if (it.isVisible) it.text.toString() else "" }
