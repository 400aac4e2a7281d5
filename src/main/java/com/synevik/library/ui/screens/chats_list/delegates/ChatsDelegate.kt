/*
 * Describes the shared source of chat updates: a flow of the current chats, the query used for
 * paging, and suspending handlers for loaded, new, created, deleted and refreshed chats and for
 * clearing them.
 */
package com.synevik.library.ui.screens.chats_list.delegates

import com.synevik.library.ui.models.chat.ChatData
import com.synevik.library.ui.models.chat.ChatsQuery
import kotlinx.coroutines.flow.StateFlow

interface ChatsDelegate {
    val chatsFlow: StateFlow<List<ChatData>>
    var chatsQuery: ChatsQuery

    suspend fun onNewChatMessage(message: ChatData)
    suspend fun onChatDeleted(chat: ChatData)
    suspend fun onNewChat(chat: ChatData)
    suspend fun onChatCreated(chat: ChatData)
    suspend fun onChatsLoaded(chats: List<ChatData>)
    suspend fun onChatRefresh(chatId: Int)
    suspend fun clearChats()
}
