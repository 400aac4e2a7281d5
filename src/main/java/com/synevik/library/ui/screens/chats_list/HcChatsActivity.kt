/*
 * Hosts the chats list fragment and turns its requests to open a chat or start a new one into a
 * broadcast restricted to the host app's own package.
 */
package com.synevik.library.ui.screens.chats_list

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.synevik.library.core.SyneVik

/**
 * Shows the chats list and hands its chat requests on to the host app; a new chat has no chat id.
 */
internal class HcChatsActivity : FragmentActivity(), HcChatsListFragment.Listener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adding the fragment only on a fresh start avoids a second copy after recreation, when
        // the fragment manager restores the first one itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, HcChatsListFragment.newInstance())
                .commit()
        }
    }

    override fun openChat(
        chatId: Int?,
        agents: Set<Int>?,
        isClosed: Boolean,
        isTablet: Boolean,
        isBroadcastChat: Boolean,
        isUserHaveChats: Boolean,
        isBotLockedChat: Boolean,
        mediaData: Uri?,
        textData: String?,
        withEnterAnimation: Boolean,
        unreadChatsCount: Int,
    ) {
        // Only the unread count and, when present, the chat id are put into the intent.
        val intent = Intent(SyneVik.ACTION_OPEN_CHAT).setPackage(packageName).putExtra("unreadChatsCount", unreadChatsCount)
        chatId?.let { intent.putExtra(SyneVik.EXTRA_CHAT_ID, it) }
        sendBroadcast(intent)
    }

    /**
     * The call with no arguments takes every value from the defaults declared on
     * HcChatsListFragment.Listener.openChat.
     */
    override fun onNewChatClicked() = openChat()
}
