/*
 * Drives the chats list screen end to end under Robolectric, opening it the way the React Native
 * module does, against a ChatServerStub that serves a temporary JSON file. Each test writes the
 * users and chats it needs with write and chat, then opens the screen through open, which starts a
 * server on a free port unless it is given a URL. The tests then check rows, placeholder children,
 * broadcasts and view visibility. Loading happens off the main thread, so the checks wait with
 * waitFor or advance the main looper, and the server is closed after each test.
 */
package com.synevik.library

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.bridge.ReactApplicationContext
import com.mirivo.ReactNativeSyneVik.RNSyneVikPackage
import com.synevik.library.core.SyneVik
import com.synevik.library.utils.views.kb_toolbar.HcToolbarMenuItem
import com.synevik.stubs.ChatServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatsListScreenTest {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Lazy because the TemporaryFolder rule creates its folder only when a test starts, and
     * calling newFile before that throws.
     */
    private val data by lazy { folder.newFile().toPath() }
    /**
     * Nullable because a test may open the screen on a given URL with no server running.
     */
    private var server: ChatServerStub? = null
    private lateinit var controller: ActivityController<Activity>

    @After
    fun stopServer() {
        server?.close()
    }

    /**
     * There is one user, id 1, named Anna. Every chat lists agent 1, so every row resolves to that
     * name and that online flag.
     */
    private fun write(vararg chats: String, online: Boolean = true) =
        Files.writeString(data, """{"users":[{"id":1,"name":"Anna","online":$online}],"chats":[${chats.joinToString(",")}]}""")

    /**
     * Each chat's last message is m plus its id (chat 2 shows m2), so row order can be read from
     * the message column.
     */
    private fun chat(id: Int, createdAt: Long, unread: Int = 0, createdWith: String = "AGENT_MESSAGE") =
        """{"id":$id,"createdAt":$createdAt,"agents":[1],"totalUnreadMessages":$unread,"createdWith":"$createdWith","lastMessage":{"parts":["m$id"]}}"""

    private fun open(url: String? = null): Activity {
        controller = openChats(url ?: ChatServerStub(data, 0).also { server = it }.url())
        return controller.get()
    }

    private fun Activity.view(id: Int) = findViewById<View>(id)

    /**
     * Lists the visible placeholder children in order. TextViews, including the Button, appear as
     * their text and other views as their class name, for example [ProgressBar] while loading.
     */
    private fun Activity.placeholder() = (view(R.id.placeholder) as ViewGroup).children.filter { it.isVisible }
        .map { (it as? TextView)?.text?.toString() ?: it.javaClass.simpleName }.toList()

    /**
     * Reads the broadcasts Robolectric's shadow application has recorded, in the order they were
     * sent.
     */
    private fun broadcasts(action: String) = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.filter { it.action == action }

    @Test
    fun javaScriptOpensThemedChatsNewestFirstAndTheScreenReportsOpenAndClose() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        // The package must expose exactly one native module, named RNSyneVik, and no view
        // managers.
        assertEquals("RNSyneVik", RNSyneVikPackage().createNativeModules(context).single().name)
        assertTrue(RNSyneVikPackage().createViewManagers(context).isEmpty())
        // createdAt values of 1000, 3000 and 2000 must show as m2, m3, m1, newest first.
        write(chat(1, 1000), chat(2, 3000), chat(3, 2000))

        val activity = open()
        assertEquals(listOf("m2", "m3", "m1"), activity.rows().map { it.text(R.id.message) })
        assertEquals("Anna", activity.rows()[0].text(R.id.name))
        // The toolbar's child 0 is its title view; the team name Evdedex that openChats passes
        // must show as Evdedex support.
        assertEquals("Evdedex support", ((activity.view(R.id.toolbar) as ViewGroup).getChildAt(0) as TextView).text)
        // toInt is needed because this hex literal is a Long as written; the container's drawable
        // must carry exactly this color.
        assertEquals(0xFF1E6FD9.toInt(), (activity.view(R.id.createChatButtonContainer).background as GradientDrawable).color!!.defaultColor)
        // Driving the activity to destroy must broadcast exactly SCREEN_OPENED and then
        // SCREEN_CLOSED.
        controller.pause().stop().destroy()
        assertEquals(listOf("SCREEN_OPENED", "SCREEN_CLOSED"), broadcasts(SyneVik.ACTION_EVENT).map { it.getStringExtra(SyneVik.EXTRA_EVENT) })
    }

    @Test
    fun serverFailureShowsTheErrorPlaceholderWhoseRetryLoadsAgainAndNoChatsShowTheirPlaceholder() {
        write()
        // use closes this server right after its port is read, so the screen's first load hits a
        // closed port and fails.
        val port = ChatServerStub(data, 0).use { it.port() }
        val activity = open("http://localhost:$port")
        assertEquals(listOf("ImageView", "Something went wrong. Please try again.", "Retry"), activity.placeholder())

        // A new server on the same port lets the retry succeed; the retry button is the
        // placeholder's last child.
        server = ChatServerStub(data, port)
        (activity.view(R.id.placeholder) as ViewGroup).children.last().performClick()
        // This is checked before any waiting, so the retry must switch to the loading state
        // synchronously.
        assertEquals(listOf("ProgressBar"), activity.placeholder())
        // Three visible children mean the load has finished: image, title and subtitle of the
        // empty state.
        waitFor { activity.placeholder().size == 3 }
        assertEquals(listOf("ImageView", "No chats yet", "Start a conversation and our team will answer here."), activity.placeholder())
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        // There are 15 chats with createdAt 0 to 14000. The first page shows 10, and reaching
        // position 9 must fetch the other 5.
        write(*Array(15) { chat(it, 1000L * it) })
        val list = open().view(R.id.chatsList) as RecyclerView
        assertEquals(10, list.adapter!!.itemCount)
        list.scrollToPosition(9)
        waitFor { list.adapter!!.itemCount == 15 }
    }

    @Test
    fun tappingARowOpensThatChatOnceASecondAndClearsItsUnreadCountAndNewChatButtonsAskForANewChat() {
        // Chat 7 is newer, so it is row 0.
        write(chat(7, 2000, unread = 2), chat(8, 1000, unread = 1))
        val activity = open()
        val row = { activity.rows()[0] }
        row().performClick()
        // This second tap comes within a second of the first and must not broadcast again.
        row().performClick()
        // text returns an empty string for a hidden view, so this waits for the unread badge to
        // disappear.
        waitFor { row().text(R.id.unread) == "" }
        // Waiting a full second lets the third tap broadcast again.
        Thread.sleep(1000)
        row().performClick()
        activity.view(R.id.createChatButtonContainer).performClick()
        activity.view(HcToolbarMenuItem.NEW_CHAT_ID).performClick()
        val opened = broadcasts(SyneVik.ACTION_OPEN_CHAT)
        // Expected: two opens of chat 7, then two new-chat requests with no chat id, one from the
        // create button and one from the toolbar menu item.
        assertEquals(listOf(7, 7, null, null), opened.map { it.extras!!.get(SyneVik.EXTRA_CHAT_ID) })
        // The first open reports 1 unread chat, although both chats had unread messages before the
        // tap.
        assertEquals(1, opened[0].getIntExtra("unreadChatsCount", 0))
    }

    @Test
    fun conversationLimitReplacesTheCreateButtonUntilTheOldestChatLeavesTheHour() {
        val now = System.currentTimeMillis()
        // Three customer-created chats at 3,596,000 ms (4 s short of an hour), 60 s and 0 s ago,
        // so the limit view is expected at once.
        write(*listOf(now - 3_596_000, now - 60_000, now).mapIndexed { id, time -> chat(id, time, createdWith = "CUSTOMER_MESSAGE") }.toTypedArray())
        val activity = open()
        waitFor { activity.view(R.id.conversationLimitView).isVisible }
        assertFalse(activity.view(R.id.createChatButtonContainer).isVisible)

        // Sleeps until 4.1 s after now, when the oldest chat is 3,600,100 ms old, past the hour.
        Thread.sleep(now + 4_100 - System.currentTimeMillis())
        // Advances the paused main looper's clock by five seconds so the delayed work the screen
        // posted can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(activity.view(R.id.createChatButtonContainer).isVisible)
        assertFalse(activity.view(R.id.conversationLimitView).isVisible)
    }

    @Test
    fun rowsAreReboundOnTimerTicksAndWhenAnAgentGoesOffline() {
        write(chat(1, 1000))
        val activity = open()
        val onlineMark = { activity.rows()[0].findViewById<View>(R.id.onlineMark).isVisible }
        assertTrue(onlineMark())
        // The observer is registered after the first load, so it counts only later full rebinds
        // (onChanged).
        var rebinds = 0
        (activity.view(R.id.chatsList) as RecyclerView).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                rebinds++
            }
        })
        // One virtual minute must cause exactly one rebind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals(1, rebinds)

        write(chat(1, 1000), online = false)
        // Pausing and resuming must make the screen fetch again and pick up that the agent is now
        // offline.
        controller.pause().resume()
        waitFor { !onlineMark() }
        assertEquals(2, rebinds)
    }
}
