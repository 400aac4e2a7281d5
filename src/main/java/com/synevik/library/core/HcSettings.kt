/*
 * Holds the server url, the team name and the chat-creation limit the library reads; by default at
 * most 3 chats within 60 minutes.
 */
package com.synevik.library.core

/** [chatsLimit]: how many chats the customer may create within [chatsLimitMinutes]. */
class HcSettings(
    val serverUrl: String,
    private val teamName: String,
    val chatsLimit: Int = DEFAULT_CHATS_LIMIT,
    val chatsLimitMinutes: Int = DEFAULT_CHATS_LIMIT_MINUTES,
) {
    fun teamName(): String = teamName

    companion object {
        const val DEFAULT_CHATS_LIMIT = 3
        const val DEFAULT_CHATS_LIMIT_MINUTES = 60
    }
}
