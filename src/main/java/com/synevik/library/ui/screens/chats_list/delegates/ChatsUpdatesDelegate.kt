package com.synevik.library.ui.screens.chats_list.delegates

import com.synevik.library.repository.use_cases.HcLoadChatUseCase
import com.synevik.library.ui.models.chat.ChatData
import com.synevik.library.ui.models.chat.ChatsQuery
import com.synevik.library.utils.extensions.formatTime
import com.synevik.library.utils.logger.HcLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlin.coroutines.CoroutineContext

/**
 * delegate to handle chats updates
 *
 * delegate provides flow (chatsFlow) which provides sorted chat data.
 * delegate provides flow (thresholdChecksFlow) which provides data for threshold checks.
 *
 * delegate handles new chat message, new chat, chat created, chat deleted, chat refresh, chats loaded and clear events
 **/
class ChatsUpdatesDelegate(
    private val loadChatUseCase: HcLoadChatUseCase,
    private val logger: HcLogger,
) : CoroutineScope, ChatsDelegate {
    /**
     * coroutine dispatcher for delegate coroutines
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    /**
     * Map to store chat data by chat id for faster access
     */
    private val chatsById: HashMap<Int, ChatData> = hashMapOf()

    /**
     * State flow that stores list of chats
     */
    private val chatsState: MutableStateFlow<List<ChatData>> = MutableStateFlow(emptyList())

    /**
     * State flow that signals if chats are loaded
     */
    private val chatsLoaded: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Flow that emits new chats threshold checks
     */
    private val _thresholdCheck: Flow<ThresholdCheckData?> = combine(
        chatsLoaded,
        chatsState
    ) { chatsLoaded, chats ->
        if (!chatsLoaded) {
            // Until some chats are loaded or an event arrives, subscribers receive null instead of
            // a threshold check.
            null
        } else {
            checkChatsThreshold(
                loadedChats = chats
            )
        }
    }.mapLatest { it }

    /**
     * Flow that emits new chats threshold checks
     */
    val thresholdChecksFlow: Flow<ThresholdCheckData?> = _thresholdCheck

    /**
     * Flow that emits new chats updates
     */
    override val chatsFlow: StateFlow<List<ChatData>> = chatsState.asStateFlow()

    /**
     * Chats query
     **/
    override var chatsQuery: ChatsQuery = ChatsQuery()

    /**
     * Handle new chat message event
     * delegate will take chat from cached chats by id (or load it) and update it from message
     *
     * @param message new message
     */
    override suspend fun onNewChatMessage(message: ChatData) {
        // The flag is set before the update so the threshold flow starts emitting even when no
        // full list has been loaded.
        chatsLoaded.value = true
        addChatFromMessage(message)
    }

    /**
     * Handle delete chat event
     *
     * @param chat chat to delete
     */
    override suspend fun onChatDeleted(chat: ChatData) = deleteChat(chat)

    /**
     * Handle new chat event
     *
     * @param chat new chat
     */
    override suspend fun onNewChat(chat: ChatData) {
        chatsLoaded.value = true
        handleNewChat(chat)
    }

    /**
     * Handle chat created event
     *
     * @param chat created chat
     */
    override suspend fun onChatCreated(chat: ChatData) {
        chatsLoaded.value = true
        handleNewChat(chat)
    }

    /**
     * Handle chats loaded event
     *
     * @param chats loaded chats
     */
    override suspend fun onChatsLoaded(chats: List<ChatData>) {
        chatsLoaded.value = true
        putChats(chats)
    }

    /**
     * Handle chat refresh event
     *
     * @param chatId id of refreshed chat
     */
    override suspend fun onChatRefresh(chatId: Int) {
        refreshChat(chatId)
    }

    /**
     * Clear chats data
     */
    override suspend fun clearChats() {
        // The flag is reset last, so the threshold flow stops emitting only after the lists are
        // empty.
        synchronized(this) {
            chatsById.clear()
            chatsState.value = listOf()
        }
        chatsLoaded.value = false
    }

    companion object {
        private const val TAG = "ChatsUpdatesDelegate"
        private const val THRESHOLD_TAG = "ChatsThresholdWarden"
    }

    /**
     * Check if last message of the chat has any parts
     *
     * @param chat chat data
     */
    private fun hasMessages(chat: ChatData): Boolean {
        return chat.lastMessage?.parts
            ?.isNotEmpty() == true
    }

    /**
     * Add new chat from message
     *
     * @param message new chat message
     */
    private fun addChatFromMessage(message: ChatData) {
        logger.log(TAG, "New chat from message: ${message.id}")
        handle(null, message)
    }

    /**
     * Replace chats in state, sorted in descending order
     *
     * @param data chats to show
     */
    private fun sortAndReplace(data: List<ChatData>) {
        // Newest chats come first. Chats without a creation time sort after all others, because
        // nulls compare as smallest.
        chatsState.value = data.sortedByDescending { it.createdAt }
    }

    /**
     * Delete chat from state and map
     *
     * @param chat chat to delete
     */
    @Synchronized
    private fun deleteChat(chat: ChatData) {
        logger.log(TAG, "Delete chat: ${chat.id}")

        // An unknown id removes nothing, but the list is still re-emitted.
        chatsById.remove(chat.id)
        sortAndReplace(chatsById.values.toList())
    }

    /**
     * Check if chat is new (not cached by chat id)
     *
     * @param id chat id to check
     */
    @Synchronized
    private fun isNewChat(id: Int): Boolean = !chatsById.containsKey(id)

    /**
     * Handle new chat event (chat created)
     *
     * @param chat new chat
     */
    private fun handleNewChat(chat: ChatData) {
        val newChat = isNewChat(chat.id)
        logger.log(TAG, "New chat: $newChat, chat id: ${chat.id}")
        handle(chat, null)
    }

    /**
     * Refresh chat by id, resetting its unread messages count
     *
     * @param id chat id
     */
    @Synchronized
    private fun refreshChat(id: Int) {
        val chat = chatsById[id]
        if (chat != null) {
            // Unknown ids are ignored. The copy is merged into the cached chat, so only the unread
            // count is reset.
            handle(chat.copy(totalUnreadMessages = 0), null)
        }
    }

    /**
     * Handle chats new chats threshold check.
     *
     * @param loadedChats currently loaded chats
     */
    private fun checkChatsThreshold(loadedChats: List<ChatData>): ThresholdCheckData? {
        val customerChatsCreationTime = loadedChats.asSequence()
            .filter { it.createdWith == ChatData.CreatedWith.CUSTOMER_MESSAGE }
            .mapNotNull { it.createdAt }
            .toList()

        // With no customer-created chats the time is -1. Example: chats created at 250 and 100
        // give 250 and [250, 100], in list order.
        val lastChatCreationTime = customerChatsCreationTime.maxOrNull() ?: -1L
        // The combined flow already filters on this flag; this check also covers the case where it
        // was reset by clearChats meanwhile.
        if (!chatsLoaded.value) {
            logger.log(THRESHOLD_TAG, "No chats loaded yet. Threshold check skipped.")
            return null
        }
        logger.log(
            THRESHOLD_TAG,
            "last chat created time: ${
                formatTime(
                    lastChatCreationTime,
                    "hh:mm:ss dd.MM.yyyy "
                )
            }"
        )
        return ThresholdCheckData(lastChatCreationTime, customerChatsCreationTime)
    }

    /**
     * Process chat update. Delegate takes the chat from cache (or loads it when it has no
     * messages), applies the update and emits sorted chats
     *
     * @param chat new chat
     * @param messageWrapper chat from new message
     */
    @Synchronized
    private fun handle(chat: ChatData?, messageWrapper: ChatData?) {
        // The method is synchronized and blocks on the loader so that reading the cache, loading
        // and writing back happen as one step per update and concurrent events cannot overwrite
        // each other's result.
        runBlocking {
            // Both arguments null means there is nothing to update, so the call returns without
            // touching state. The chat id wins over the message id when both are given.
            val id = chat?.id ?: messageWrapper?.id ?: return@runBlocking
            try {
                var cachedChat = chatsById[id]
                // A chat that is cached but has no message parts is loaded again as well. Only a
                // chat argument can request a forced reload; message updates never do.
                if (cachedChat == null || !hasMessages(cachedChat)) {
                    cachedChat = loadChatUseCase.loadChat(id, chat?.forceReload == true)
                }
                // A message update keeps the cached chat and replaces only its last message and
                // unread count with the values carried by the message.
                val updatedChat = if (messageWrapper != null) {
                    cachedChat.copy(
                        lastMessage = messageWrapper.lastMessage,
                        totalUnreadMessages = messageWrapper.totalUnreadMessages
                    )
                } else if (chat != null) {
                    cachedChat.merge(chat)
                } else {
                    cachedChat
                }
                chatsById[updatedChat.id] = updatedChat

                sortAndReplace(chatsById.values.toList())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Put loaded chats to map and emit new state for chats flow
     *
     * @param chats loaded chats
     */
    @Synchronized
    private fun putChats(chats: List<ChatData>) {
        // Later duplicates in the list win. Cached chats missing from the list are kept, not
        // removed.
        chatsById.putAll(chats.associateBy { it.id })

        sortAndReplace(chatsById.values.toList())
    }

    /**
     * Data class to store threshold check data
     */
    data class ThresholdCheckData(
        val lastChatCreationTime: Long,
        val customerChatsCreationTime: List<Long>
    )
}
