/*
 * Models one support chat as loaded from the server, where a null field means the server did not
 * report it. The boolean accessors read null as false, and merge lets a partial update keep
 * earlier values.
 */
package com.synevik.library.ui.models.chat

/** A support chat; [createdAt] is in epoch millis. */
data class ChatData(
    val id: Int,
    val createdAt: Long? = null,
    val createdWith: CreatedWith? = null,
    val lastMessage: MessageData? = null,
    val totalUnreadMessages: Int = 0,
    val agentIds: Set<Int>? = null,
    val closed: Boolean? = null,
    val broadcast: Boolean? = null,
    val botLocked: Boolean? = null,
    val forceReload: Boolean = false,
) {
    enum class CreatedWith { CUSTOMER_MESSAGE, AGENT_MESSAGE }

    data class MessageData(val parts: List<String>)

    fun chatId(): Int = id

    fun agents(): Set<Int>? = agentIds

    fun isClosed(): Boolean = closed == true

    fun isBroadcast(): Boolean = broadcast == true

    fun isBotLocked(): Boolean = botLocked == true

    /** This chat updated by the values that [chat] has. */
    fun merge(chat: ChatData): ChatData = chat.copy(
        createdAt = chat.createdAt ?: createdAt,
        createdWith = chat.createdWith ?: createdWith,
        lastMessage = chat.lastMessage ?: lastMessage,
        agentIds = chat.agentIds ?: agentIds,
        closed = chat.closed ?: closed,
        broadcast = chat.broadcast ?: broadcast,
        botLocked = chat.botLocked ?: botLocked,
    )
}
