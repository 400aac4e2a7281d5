/*
 * Tests ChatsUpdatesDelegate and HcLoadChatUseCase against a ChatServerStub that holds chat 1
 * (createdAt 100, customer-created) and chat 2 (createdAt 300). The delegate is fed a sequence of
 * chat events and must keep chatsFlow newest first, merge messages and unread counts into existing
 * rows, and publish threshold data. Chats passed with only an id come back filled from the
 * server's data; for example, chat 1 gains createdAt 100.
 */
package com.synevik.library.ui.screens.chats_list

import com.synevik.library.core.HcSettings
import com.synevik.library.repository.HcChatsRepository
import com.synevik.library.repository.use_cases.HcLoadChatUseCase
import com.synevik.library.ui.models.chat.ChatData
import com.synevik.library.ui.models.chat.ChatData.MessageData
import com.synevik.library.ui.screens.chats_list.delegates.ChatsUpdatesDelegate
import com.synevik.library.ui.screens.chats_list.delegates.ChatsUpdatesDelegate.ThresholdCheckData
import com.synevik.library.utils.logger.HcLogger
import com.synevik.stubs.ChatServerStub
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ChatsLogicTest {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Lazy so the file is created after the TemporaryFolder rule has made its folder; each test
     * closes the server itself.
     */
    private val server by lazy {
        val data = folder.newFile().toPath()
        Files.writeString(data, """{"chats":[{"id":1,"createdAt":100,"createdWith":"CUSTOMER_MESSAGE"},{"id":2,"createdAt":300}]}""")
        ChatServerStub(data, 0)
    }
    private val useCase by lazy { HcLoadChatUseCase(HcChatsRepository(HcSettings(server.url(), ""))) }

    @Test
    fun delegateKeepsChatsNewestFirstThroughEveryEventAndFeedsTheThresholdChecks() = runBlocking {
        val delegate = ChatsUpdatesDelegate(useCase, HcLogger())
        fun ids() = delegate.chatsFlow.value.map { it.id to it.totalUnreadMessages }
        // There is no threshold data before any chat arrives.
        assertNull(delegate.thresholdChecksFlow.first())

        delegate.onNewChat(ChatData(1))
        // Chat 1, loaded as createdAt 100 and customer-created, yields ThresholdCheckData(100,
        // [100]).
        assertEquals(ThresholdCheckData(100, listOf(100)), delegate.thresholdChecksFlow.first())
        delegate.onChatsLoaded(listOf(ChatData(3, createdAt = 200, lastMessage = MessageData(listOf("a")))))
        delegate.onChatCreated(ChatData(2))
        delegate.onNewChatMessage(ChatData(3, lastMessage = MessageData(listOf("b")), totalUnreadMessages = 5))
        // createdAt 300, 200 and 100 give the order 2, 3, 1. The message event updates chat 3 in
        // place with unread 5 instead of adding a row.
        assertEquals(listOf(2 to 0, 3 to 5, 1 to 0), ids())
        assertEquals(listOf("b"), delegate.chatsFlow.value[1].lastMessage!!.parts)
        // After the refresh, chat 3 reads 0 unread; after chat 2 is deleted, 3 and then 1 remain.
        delegate.onChatRefresh(3)
        delegate.onChatDeleted(ChatData(2))
        assertEquals(listOf(3 to 0, 1 to 0), ids())

        delegate.clearChats()
        assertEquals(emptyList<Any>(), ids())
        // Clearing also resets the threshold data to null.
        assertNull(delegate.thresholdChecksFlow.first())
        server.close()
    }

    @Test
    fun unknownChatOrStoppedServerFailsTheLoad() {
        // The server answers 404 for chat 9, and the load must fail with IOException; once the
        // server is closed, even chat 1 fails.
        assertThrows(IOException::class.java) { runBlocking { useCase.loadChat(9, false) } }
        server.close()
        assertThrows(IOException::class.java) { runBlocking { useCase.loadChat(1, true) } }
    }
}
