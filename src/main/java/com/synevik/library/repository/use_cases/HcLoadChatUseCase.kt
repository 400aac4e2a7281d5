/*
 * Runs the repository's blocking single-chat request on the IO dispatcher, so a coroutine on the
 * main thread can suspend on it instead of blocking.
 */
package com.synevik.library.repository.use_cases

import com.synevik.library.repository.HcChatsRepository
import com.synevik.library.ui.models.chat.ChatData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads a chat from the chat server, forced or not; throws when it is unknown or the request fails.
 */
class HcLoadChatUseCase(private val repository: HcChatsRepository) {

    @Suppress("UNUSED_PARAMETER")
    suspend fun loadChat(id: Int, forceReload: Boolean): ChatData =
        withContext(Dispatchers.IO) { repository.loadChat(id) }
}
