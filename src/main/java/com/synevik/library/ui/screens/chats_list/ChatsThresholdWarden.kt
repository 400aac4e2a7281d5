/*
 * Decides from the creation times of the customer's chats whether another chat may be started, and
 * tells the listener only when that answer changes. While not allowed, it schedules a re-check on
 * the main thread for the moment the oldest counted chat leaves the window.
 */
package com.synevik.library.ui.screens.chats_list

import android.os.Handler
import android.os.Looper
import com.synevik.library.core.HcSettings
import com.synevik.library.ui.screens.chats_list.delegates.ChatsUpdatesDelegate.ThresholdCheckData

/**
 * New conversations are not allowed while the customer has created chatsLimit chats within the
 * last chatsLimitMinutes.
 */
internal class ChatsThresholdWarden(
    private val listener: Listener,
    private val settings: HcSettings,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var isAllowed: Boolean? = null

    /** Reports a changed answer; while not allowed, checks again when the limit ends. */
    fun update(check: ThresholdCheckData?) {
        check ?: return
        // Clearing pending callbacks first keeps at most one re-check scheduled.
        handler.removeCallbacksAndMessages(null)
        val window = settings.chatsLimitMinutes * 60_000L
        val now = System.currentTimeMillis()
        // Example: limit 3 in 60 minutes with chats 10, 20 and 50 minutes old; all three count, so
        // not allowed, and index 2 (50 minutes old) schedules the re-check 10 minutes later.
        val recentChats = check.customerChatsCreationTime.filter { it > now - window }.sortedDescending()
        val allowed = recentChats.size < settings.chatsLimit
        if (!allowed) {
            recentChats.getOrNull(settings.chatsLimit - 1)?.let { handler.postDelayed({ update(check) }, it + window - now) }
        }
        if (allowed != isAllowed) {
            isAllowed = allowed
            listener.onConversationLimitChanged(allowed)
        }
    }

    /** Stops the re-check; the next update reports afresh. */
    fun release() {
        handler.removeCallbacksAndMessages(null)
        isAllowed = null
    }

    interface Listener {
        fun onConversationLimitChanged(isAllowed: Boolean)
    }
}
