package com.synevik.library.utils.views.kb_toolbar

import androidx.annotation.StringRes
import com.synevik.library.R

/**
 * Describes a toolbar menu entry by id and title resource, with a preset entry for a new chat.
 */
data class HcToolbarMenuItem(val id: Int, @StringRes val title: Int) {
    companion object {
        const val NEW_CHAT_ID = 140

        fun newChatItem() = HcToolbarMenuItem(NEW_CHAT_ID, R.string.hc_new_chat)
    }
}
