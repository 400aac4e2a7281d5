/*
 * Loads chats page by page together with the list of agents, and exposes them with the screen
 * state as flows for the chats screen. Only one page load runs at a time, since a new request
 * cancels the one before. Agents are kept in a map by id for name and presence lookups, and a
 * change in anyone's online status switches the state briefly so the rows redraw. Threshold checks
 * and live chat updates come from the shared delegate.
 */
package com.synevik.library.ui.screens.chats_list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synevik.library.core.HcSettings
import com.synevik.library.repository.HcChatsRepository
import com.synevik.library.ui.models.chat.ChatData
import com.synevik.library.ui.models.user.HcUser
import com.synevik.library.ui.screens.chats_list.delegates.ChatsUpdatesDelegate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

internal class HcChatsListViewModel(
    private val repository: HcChatsRepository,
    private val delegate: ChatsUpdatesDelegate,
    private val settings: HcSettings,
) : ViewModel() {

    private val state = MutableStateFlow<ChatsListViewState>(ChatsListViewState.NotInitialized)
    private val chats = MutableStateFlow<List<ChatData>>(emptyList())
    private var users: Map<Int, HcUser> = emptyMap()
    private var loadJob: Job? = null

    fun initialize() {
        // Only the first call leaves NotInitialized; later calls keep a loading, loaded or failed
        // state as it is.
        if (state.value == ChatsListViewState.NotInitialized) state.value = ChatsListViewState.Idle
    }

    fun loadChats() = loadPage(1)

    /** Loads a page of chats; page 1 replaces the chats loaded so far, and reloads the agents. */
    fun loadPage(page: Int) {
        // Cancelling the running load first means only the latest request writes chats and state.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            state.value = ChatsListViewState.Loading
            try {
                val (loaded, agents) = withContext(Dispatchers.IO) {
                    // Agents are fetched together with page 1 only; for later pages the pair holds
                    // null and the agent map stays as it is.
                    repository.loadChats(delegate.chatsQuery.copy(page = page)) to if (page == 1) repository.loadUsers() else null
                }
                agents?.let { setUsers(it) }
                chats.value = if (page == 1) loaded else chats.value + loaded
                delegate.onChatsLoaded(loaded)
                state.value = ChatsListViewState.Loaded
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                state.value = ChatsListViewState.Error(e)
            }
        }
    }

    fun onViewDestroyed() {
        loadJob?.cancel()
    }

    /** Reloads the agents. */
    fun onScreenResumed() {
        viewModelScope.launch {
            runCatching { withContext(Dispatchers.IO) { repository.loadUsers() } }.getOrNull()?.let { setUsers(it) }
        }
    }

    /**
     * When an agent went online or offline, the state is OnlineCustomerChanged for a moment, so
     * that the rows are shown again.
     */
    private suspend fun setUsers(agents: List<HcUser>) {
        // Only agents already known whose online flag differs count; a new or vanished agent does
        // not, so the very first load never signals a change.
        val changed = agents.any { agent -> users[agent.id]?.let { it.online != agent.online } == true }
        users = agents.associateBy { it.id }
        if (!changed) return
        val previous = state.value
        state.value = ChatsListViewState.OnlineCustomerChanged
        // yield gives collectors a chance to see OnlineCustomerChanged before the old state comes
        // back, and the old state is restored only if nothing replaced the signal meanwhile.
        yield()
        if (state.value == ChatsListViewState.OnlineCustomerChanged) state.value = previous
    }

    fun chatsState(): StateFlow<ChatsListViewState> = state

    fun thresholdState() = delegate.thresholdChecksFlow

    fun chats(): StateFlow<List<ChatData>> = chats

    fun chatsUpdates() = delegate.chatsFlow

    /**
     * Emits 1, 2, 3 and so on, one a minute for as long as it is collected; each collector counts
     * from 1 on its own.
     */
    fun timerTicks() = flow {
        var tick = 0L
        while (true) {
            delay(60_000)
            emit(++tick)
        }
    }

    fun settings() = settings

    fun isUserOnline(userId: Int) = users[userId]?.online == true

    fun getUser(userId: Int?) = users[userId]

    /**
     * Counts the delegate's current chats that have at least one unread message, not the loaded
     * pages.
     */
    fun unreadChatsCount() = delegate.chatsFlow.value.count { it.totalUnreadMessages > 0 }

    fun onChatOpened(chatId: Int) {
        viewModelScope.launch(Dispatchers.IO) { delegate.onChatRefresh(chatId) }
    }
}
