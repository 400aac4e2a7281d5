/*
 * Lists the states the chats screen passes through, from uninitialized via loading to loaded or
 * failed, plus a brief signal for changes in agent presence.
 */
package com.synevik.library.ui.screens.chats_list

internal sealed class ChatsListViewState {
    /** Before the view model is initialized. */
    object NotInitialized : ChatsListViewState()
    object Idle : ChatsListViewState()
    object Loading : ChatsListViewState()
    object Loaded : ChatsListViewState()
    data class Error(val cause: Throwable) : ChatsListViewState()
    /** An agent went online or offline. */
    object OnlineCustomerChanged : ChatsListViewState()

    /**
     * Only the Loaded object counts; Error and every other state give false.
     */
    fun isLoaded(): Boolean = this == Loaded
}
