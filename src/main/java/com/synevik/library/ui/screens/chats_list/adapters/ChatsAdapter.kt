/*
 * Shows chats as rows of a RecyclerView, with an optional progress row after them while another
 * page loads. A whole list replaces all rows at once, while updates are merged by chat id so that
 * only new or changed rows are redrawn. Rows take their colours from a ThemeModel and the progress
 * row from the theme controller; rows ask the listener for agent names and presence, and clicks
 * and changes in the row count go back to it.
 */
package com.synevik.library.ui.screens.chats_list.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.theme.HcThemeController
import com.synevik.library.ui.models.chat.ChatData
import com.synevik.library.ui.models.user.HcUser
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.extensions.formatTime

internal class ChatsAdapter(
    private val context: Context,
    private val theme: ThemeModel,
    private val provider: HcThemeController,
    private val listener: Listener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val chats = mutableListOf<ChatData>()
    /**
     * While true, one extra item at position chats.size shows the progress row.
     */
    private var loadingMore = false

    fun setChats(chats: List<ChatData>) {
        this.chats.clear()
        this.chats.addAll(chats)
        // The old and new lists are not compared, so every row is redrawn.
        notifyDataSetChanged()
        listener.onItemsCountChanged(this.chats.size)
    }

    /** Replaces each held chat that changed, and inserts each chat not held at its place. */
    fun addChats(chats: List<ChatData>) {
        // Example: held [A, B] and update [C, B'] insert C at 0, giving [C, A, B], then replace B
        // with B' at index 2.
        chats.forEachIndexed { index, chat ->
            val held = this.chats.indexOfFirst { it.id == chat.id }
            if (held == -1) {
                // minOf keeps the insertion index inside the list when the update is longer than
                // the rows held.
                val position = minOf(index, this.chats.size)
                this.chats.add(position, chat)
                notifyItemInserted(position)
            } else if (this.chats[held] != chat) {
                this.chats[held] = chat
                notifyItemChanged(held)
            }
        }
        listener.onItemsCountChanged(this.chats.size)
    }

    fun setLoadingMore(loadingMore: Boolean) {
        // Returning on no change keeps inserts and removes paired, so there is never more than one
        // progress row.
        if (this.loadingMore == loadingMore) return
        this.loadingMore = loadingMore
        // The progress row always sits at chats.size, just after the last chat.
        if (loadingMore) notifyItemInserted(chats.size) else notifyItemRemoved(chats.size)
    }

    override fun getItemCount(): Int = chats.size + if (loadingMore) 1 else 0

    /**
     * Type 0 is a chat row and type 1 the progress row, decided by position alone.
     */
    override fun getItemViewType(position: Int): Int = if (position < chats.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            return ChatViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hc_chat, parent, false))
        }
        val progress = ProgressBar(context)
        // mainColor is one of the three keys the theme controller maps, so this lookup does not
        // throw.
        progress.indeterminateTintList = ColorStateList.valueOf(provider.getColor("mainColor"))
        progress.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, context.dpToPx(48))
        // The progress row needs no binding, so an anonymous holder suffices and onBindViewHolder
        // passes over it.
        return object : RecyclerView.ViewHolder(progress) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ChatViewHolder)?.bind(chats[position])
    }

    private inner class ChatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val avatar: TextView = view.findViewById(R.id.avatar)
        private val name: TextView = view.findViewById(R.id.name)
        private val onlineMark: View = view.findViewById(R.id.onlineMark)
        private val message: TextView = view.findViewById(R.id.message)
        private val time: TextView = view.findViewById(R.id.time)
        private val unread: TextView = view.findViewById(R.id.unread)

        /**
         * Colours that do not depend on the chat are set once per holder, not on every bind.
         */
        init {
            avatar.background = shape(theme.avatarBackgroundColor)
            avatar.setTextColor(theme.mainColor)
            onlineMark.background = shape(theme.mainColor)
            name.setTextColor(theme.dialogTitleColor)
            message.setTextColor(theme.dialogMessageColor)
            unread.background = shape(theme.unreadCountBackground)
            unread.setTextColor(theme.unreadTextColor)
        }

        fun bind(chat: ChatData) {
            val agentId = chat.agents()?.firstOrNull()
            // Without a known first agent, the name falls back to the string resource formatted
            // with the chat id.
            val agentName = listener.getUser(agentId)?.name ?: context.getString(R.string.hc_chat, chat.id)
            avatar.text = agentName.take(1)
            name.text = agentName
            // The mark shows only when the chat has an agent and the listener reports that agent
            // online.
            onlineMark.isVisible = agentId != null && listener.isUserOnline(agentId)
            message.text = chat.lastMessage?.parts?.joinToString(" ")
            // Chats created today show hours and minutes, older ones the date, and a chat without
            // createdAt shows no time.
            time.text = chat.createdAt?.let { formatTime(it, if (DateUtils.isToday(it)) "HH:mm" else "dd.MM.yy") }
            // the time of a chat with unread messages stands out
            time.setTextColor(if (chat.totalUnreadMessages > 0) theme.timestampColor else theme.timeColor)
            unread.text = chat.totalUnreadMessages.toString()
            unread.isVisible = chat.totalUnreadMessages > 0
            // The click listener is set again on every bind, so a recycled row reports the chat it
            // now shows.
            itemView.setOnClickListener { listener.onChatClick(chat) }
        }

        /**
         * Each call builds a new drawable with 24dp corners, so no two views share one.
         */
        private fun shape(color: Int) = GradientDrawable().apply {
            cornerRadius = context.dpToPx(24).toFloat()
            setColor(color)
        }
    }

    /**
     * Colours applied to each chat row when its holder is created.
     */
    data class ThemeModel(
        val mainColor: Int,
        val dialogTitleColor: Int,
        val dialogMessageColor: Int,
        val timestampColor: Int,
        val timeColor: Int,
        val unreadCountBackground: Int,
        val unreadTextColor: Int,
        val avatarBackgroundColor: Int,
    )

    interface Listener {
        fun onChatClick(chat: ChatData)
        fun isUserOnline(userId: Int): Boolean
        fun getUser(userId: Int?): HcUser?
        fun onItemsCountChanged(count: Int)
    }
}
