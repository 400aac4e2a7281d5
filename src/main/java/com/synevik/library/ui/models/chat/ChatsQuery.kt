/*
 * Pages are numbered from 1, ten chats per page by default.
 */
package com.synevik.library.ui.models.chat

data class ChatsQuery(val page: Int = 1, val pageSize: Int = 10)
