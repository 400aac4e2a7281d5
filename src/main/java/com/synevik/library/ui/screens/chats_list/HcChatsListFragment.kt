/*
 * Shows a paged list of support chats and hands chat opening to a host through the Listener
 * interface. onViewCreated initializes the view model and requests chats, and onBindFlow then
 * collects five view-model flows that drive the adapter, the placeholder, the threshold warden and
 * periodic refreshes. Views are reached through a binding that exists only between onCreateView
 * and onDestroyView, and the binding getter throws outside that window. ChatsThresholdWarden is
 * fed the threshold state and calls back onConversationLimitChanged to swap the create-chat button
 * with the limit notice.
 */
package com.synevik.library.ui.screens.chats_list

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.base.BaseFragment
import com.synevik.library.core.SyneVik
import com.synevik.library.databinding.FragmentHcChatsBinding
import com.synevik.library.ui.models.chat.ChatData
import com.synevik.library.ui.screens.chats_list.adapters.ChatsAdapter
import com.synevik.library.utils.extensions.addDivider
import com.synevik.library.utils.extensions.contentColor
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.extensions.hideAnimated
import com.synevik.library.utils.extensions.sendEvent
import com.synevik.library.utils.extensions.showAnimated
import com.synevik.library.utils.extensions.textColorOnBackground
import com.synevik.library.utils.list.EndlessRecyclerViewScrollListener
import com.synevik.library.utils.views.divider.MarginItemDecoration
import com.synevik.library.utils.views.kb_toolbar.HcToolbarMenuItem
import com.synevik.library.utils.views.kb_toolbar.HcToolbarSimple
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

internal class HcChatsListFragment : BaseFragment(), ChatsThresholdWarden.Listener {

    /**
     * Injected with this fragment as its parameter so it can call onConversationLimitChanged; it
     * is fed by thresholdState and released in onDestroyView.
     */
    private val chatsThresholdWarden by inject<ChatsThresholdWarden> { parametersOf(this) }
    /**
     * Millisecond time of the last chat opened, used to ignore repeat taps; starting at 0 lets the
     * first tap through.
     */
    private var lastChatOpenTime: Long = 0
    /**
     * Set in onAttach and cleared in onDetach; every call goes through ?. so taps made while it is
     * null do nothing.
     */
    private var listener: Listener? = null
    private val viewModel: HcChatsListViewModel by viewModel()
    /**
     * Cleared in onDestroyView, after which the binding getter throws.
     */
    private var _binding: FragmentHcChatsBinding? = null
    private val binding: FragmentHcChatsBinding
        get() = _binding!!

    // Loads the next page of chats while scrolling the list
    private val pagesListener by lazy {
        // Lazy, so the same listener added in setupChatsList is the one reset in
        // onChatStateChanged when the list is empty again.
        object : EndlessRecyclerViewScrollListener() {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                viewModel.loadPage(page)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) {
            listener = context
        }
        // Checked after the context, so when both the activity and the parent fragment implement
        // Listener, the parent fragment wins.
        if (parentFragment is Listener) {
            listener = parentFragment as Listener
        }
        // Paired with SCREEN_CLOSED sent from onDetach.
        context.sendEvent(SyneVik.Event.SCREEN_OPENED, SyneVik.Screen.CHATS_LIST)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHcChatsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model and warden are told before the binding is dropped.
        viewModel.onViewDestroyed()
        chatsThresholdWarden.release()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        context.sendEvent(SyneVik.Event.SCREEN_CLOSED, SyneVik.Screen.CHATS_LIST)
    }

    override fun onResume() {
        super.onResume()
        viewModel.onScreenResumed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.initialize()
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadChats()
    }

    override fun setupViews() {
        initToolbar()

        binding.run {
            // The list starts behind a loading placeholder until chatsState reports a result.
            placeholder.showLoading()
            createChatButtonContainer.setOnClickListener(::onCreateChatButtonClick)
            newChatsIndicator.setOnClickListener(::onNewChatsIndicatorClick)
            setupChatsList()
        }
    }

    override fun onBindFlow() {
        super.onBindFlow()
        // Each flow is collected with its own handler: state drives placeholders, chatsUpdates
        // appends to the adapter, chats replaces its content, and timer ticks rebind every row.
        launchOnLifecycle(viewModel.chatsState(), ::onChatStateChanged)
        launchOnLifecycle(viewModel.thresholdState(), chatsThresholdWarden::update)
        launchOnLifecycle(viewModel.chatsUpdates(), ::appendChats)
        launchOnLifecycle(viewModel.timerTicks(), ::onTimerTick)
        launchOnLifecycle(viewModel.chats(), ::submitChats)
    }

    override fun applyTheme() {
        val ctx = context ?: return

        val buttonColor = themeController().getColor("chatArea.fabDownBackgroundColor")
        val buttonTextColor = buttonColor.contentColor()
        val noChatsBackgroundColor = themeController().getColor("chatArea.backgroundColor")

        binding.run {
            // Rounds the create-chat button with a 24 dp radius.
            createChatButtonContainer.radius = ctx.dpToPx(24).toFloat()
            createChatButtonContainer.updateShape()
            createChatButtonContainer.setCardBackgroundColor(buttonColor)
            createChatIcon.setColorFilter(buttonTextColor)
            createChatText.setTextColor(buttonTextColor)

            chatsContainer.setBackgroundColor(noChatsBackgroundColor)
            placeholder.applyTheme(themeController())
        }
    }

    /**
     * After either branch exactly one of the two views is visible: the one that should show
     * appears animated and the other is hidden at once.
     */
    override fun onConversationLimitChanged(isAllowed: Boolean) {
        binding.run {
            Log.d("ChatsThresholdWarden", "conversationLimitView.isVisible = ${!isAllowed}")
            if (isAllowed) {
                createChatButtonContainer.showAnimated()
                conversationLimitView.isVisible = false
            } else {
                conversationLimitView.showAnimated()
                createChatButtonContainer.isVisible = false
            }
        }
    }

    private fun initToolbar() {
        val teamName = viewModel.settings().teamName()
        // The toolbar title is the support-team string formatted with the team name from the
        // view-model settings.
        val title = getString(R.string.hc_support_team, teamName)
        binding.toolbar.run {
            titleGravity = HcToolbarSimple.TitleGravity.CENTER
            applyTheme(themeController())
            setTitle(title)
            homeButtonVisible = false
            addMenuItem(HcToolbarMenuItem.newChatItem())
            setOnMenuItemClick { id ->
                if (id == HcToolbarMenuItem.NEW_CHAT_ID) {
                    listener?.onNewChatClicked()
                }
            }
        }
    }

    private fun setupChatsList() {
        // Returns without building the list when the fragment is not attached.
        context ?: return
        val theme = themeController().currentTheme()
        val mainColor = theme.mainColor
        val messageAreaBackgroundColor = theme.messageArea.backgroundColor
        val textOnBubbleColor = messageAreaBackgroundColor.textColorOnBackground()
        // Alpha 90 of 255, about 35% opacity, for secondary text and times.
        val secondaryTextColor = ColorUtils.setAlphaComponent(textOnBubbleColor, 90)
        // Falls back to the main color when there is no avatar theme or it has no placeholder
        // color.
        val unseenMarkBackgroundColor = theme.chatArea.avatarTheme?.avatarPlaceholderBackgroundColor ?: mainColor
        val unseenMarkTextColor = themeController().getContrastColor(messageAreaBackgroundColor)
        val themeModel = ChatsAdapter.ThemeModel(
            mainColor = mainColor,
            dialogTitleColor = textOnBubbleColor,
            dialogMessageColor = secondaryTextColor,
            timestampColor = textOnBubbleColor,
            timeColor = secondaryTextColor,
            unreadCountBackground = unseenMarkBackgroundColor,
            unreadTextColor = unseenMarkTextColor,
            avatarBackgroundColor = messageAreaBackgroundColor,
        )
        binding.chatsList.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val chatsAdapter = ChatsAdapter(
                context = context,
                theme = themeModel,
                provider = themeController(),
                listener = object : ChatsAdapter.Listener {
                    override fun onChatClick(chat: ChatData) = onChatItemClicked(chat)
                    override fun isUserOnline(userId: Int) = viewModel.isUserOnline(userId)
                    override fun getUser(userId: Int?) = viewModel.getUser(userId)
                    override fun onItemsCountChanged(count: Int) {
                        // Only reacts once chats are loaded, so a count of 0 during the first load
                        // does not flash the empty placeholder.
                        if (viewModel.chatsState().value.isLoaded()) {
                            if (count == 0) {
                                showNoChatsPlaceholder()
                            } else {
                                binding.placeholder.hide()
                            }
                        }
                    }
                }
            )

            // Scrolls back to the top when rows at position 0 change or are inserted, such as a
            // chat moving to or arriving at the head of the list.
            chatsAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                    if (positionStart == 0) scrollToPositionDelayed(0)
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    if (positionStart == 0) scrollToPositionDelayed(0)
                }
            })

            adapter = chatsAdapter

            // Alpha 20 of 255, about 8%, for a faint divider.
            val dividerColor = ColorUtils.setAlphaComponent(textOnBubbleColor, 20)

            // The divider starts 74 dp in from the leading edge.
            val dividerInset = context.dpToPx(74)
            addDivider(
                insetStart = dividerInset,
                color = dividerColor,
            )
            addOnScrollListener(pagesListener)

            val dividerDecorator = MarginItemDecoration(chatsAdapter, isHorizontal = false, withLastItems = true)
            addItemDecoration(dividerDecorator)
        }
    }

    private fun refreshChats() {
        // Rebinds every row; used for timer ticks and online-status changes so times and presence
        // shown in rows are redrawn.
        getChatsAdapter().notifyDataSetChanged()
    }

    private fun scrollToPosition(pos: Int) {
        // Uses the nullable binding because it runs from postDelayed, when the view may already be
        // destroyed.
        _binding?.chatsList?.smoothScrollToPosition(pos)
    }

    private fun showNoChatsPlaceholder() {
        binding.placeholder.showEmpty(
            R.string.hc_no_chats_found_title,
            R.string.hc_no_chats_found_subtitle,
            R.drawable.ic_hc_chats_placeholder
        )
    }

    private fun getChatsAdapter(): ChatsAdapter {
        // Valid only after setupChatsList has set the adapter.
        return binding.chatsList.adapter as ChatsAdapter
    }

    private fun refreshChatsList() {
        // Removes the loading-more row and has decorations recomputed for the new item positions.
        getChatsAdapter().setLoadingMore(false)
        binding.chatsList.invalidateItemDecorations()
    }

    private fun onCreateChatButtonClick(v: View) {
        openChatFromListener()
    }

    private fun openChatFromListener() {
        listener?.openChat(isUserHaveChats = true)
    }

    /**
     * Idle and Loading with an empty adapter show the full-screen loader, reset paging and hide
     * the list; with rows already present only a loading-more row is added. Loaded and Error
     * decide by the chats flow value rather than the adapter count.
     */
    private fun onChatStateChanged(state: ChatsListViewState) {
        when {
            state == ChatsListViewState.Idle
                    || state == ChatsListViewState.Loading -> {
                if (getChatsAdapter().itemCount == 0) {
                    binding.placeholder.showLoading()
                    pagesListener.resetState()
                    binding.chatsList.isVisible = false
                } else {
                    // Posted so the adapter change runs in a later message-loop pass rather than
                    // inside the list's current work.
                    binding.chatsList.post { showAdapterLoading() }
                }
            }

            state == ChatsListViewState.Loaded -> {
                binding.chatsList.isVisible = true
                if (viewModel.chats().value.isEmpty()) {
                    showNoChatsPlaceholder()
                } else {
                    binding.placeholder.hide()
                    binding.chatsList.post { refreshChatsList() }
                }
            }

            state is ChatsListViewState.Error -> {
                if (viewModel.chats().value.isEmpty()) {
                    binding.placeholder.showError(
                        R.string.hc_error_handler_unknown,
                        R.drawable.ic_hc_chat_placeholder_sad
                    ) { viewModel.loadChats() }
                } else {
                    binding.chatsList.post { refreshChatsList() }
                }
            }

            // Online status changed, so rows are rebound to update presence.
            state == ChatsListViewState.OnlineCustomerChanged -> refreshChats()

            // An uninitialized state shows the empty placeholder over a visible list.
            state == ChatsListViewState.NotInitialized -> {
                binding.chatsList.isVisible = true
                showNoChatsPlaceholder()
            }
        }
    }

    private fun showAdapterLoading() = getChatsAdapter().setLoadingMore(true)

    private fun onChatItemClicked(item: ChatData) {
        // Ignores taps within 1000 ms of the last opened chat: opened at 10,000 and tapped again
        // at 10,600 gives 10,000 > 9,600, so it returns.
        if (lastChatOpenTime > System.currentTimeMillis() - 1000) return
        listener?.openChat(
            chatId = item.chatId(),
            agents = item.agents(),
            isClosed = item.isClosed(),
            isBroadcastChat = item.isBroadcast(),
            isUserHaveChats = true,
            isBotLockedChat = item.isBotLocked(),
            unreadChatsCount = viewModel.unreadChatsCount() - 1
        )
        // Told after the host is asked to open the chat, and the debounce time is stamped last.
        viewModel.onChatOpened(item.chatId())
        lastChatOpenTime = System.currentTimeMillis()
    }

    private fun onNewChatsIndicatorClick(v: View) {
        // Scrolls to the top before hiding the indicator.
        scrollToPositionDelayed(0)
        binding.newChatsIndicator.hideAnimated()
    }

    private fun onTimerTick(tick: Long) {
        refreshChats()
    }

    private fun scrollToPositionDelayed(position: Int = 0) {
        // Waits 200 ms before scrolling, giving the adapter time to apply the change that
        // triggered it.
        binding.chatsList.postDelayed({ scrollToPosition(position) }, 200)
    }

    private fun submitChats(chats: List<ChatData>) {
        // The chats flow goes through setChats, while chatsUpdates in appendChats goes through
        // addChats.
        getChatsAdapter().setChats(chats)
    }

    private fun appendChats(chats: List<ChatData>) {
        getChatsAdapter().addChats(chats)
    }

    /**
     * Every parameter has a default, so callers such as the create-chat button pass only what they
     * know, here isUserHaveChats.
     */
    internal interface Listener {
        fun openChat(
            chatId: Int? = null,
            agents: Set<Int>? = null,
            isClosed: Boolean = false,
            isTablet: Boolean = false,
            isBroadcastChat: Boolean = false,
            isUserHaveChats: Boolean = false,
            isBotLockedChat: Boolean = false,
            mediaData: Uri? = null,
            textData: String? = null,
            withEnterAnimation: Boolean = true,
            unreadChatsCount: Int = 0,
        )

        fun onNewChatClicked()
    }

    companion object {

        /**
         * Lives in the companion, so one value is shared by every instance of the fragment in the
         * process.
         */
        private var firstLaunch: Boolean = true

        fun isFirstLaunch(): Boolean {
            return firstLaunch
        }

        /**
         * Takes no arguments; the fragment gets its data from the injected view model.
         */
        fun newInstance(): HcChatsListFragment {
            return HcChatsListFragment()
        }
    }

}
