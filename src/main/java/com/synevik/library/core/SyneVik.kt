/*
 * Builds the library's dependency container and launches its chats activity; start must come
 * before openChats, because the activity's view model, theme and repository come from that
 * container. Each start stops any running container and builds a new one in which settings,
 * logger, theme controller, repository and use case are single instances, while update delegates
 * and threshold wardens are made anew on each request. The action and extra constants name the
 * broadcasts the library sends to the host app.
 */
package com.synevik.library.core

import android.content.Context
import android.content.Intent
import com.synevik.library.repository.HcChatsRepository
import com.synevik.library.repository.use_cases.HcLoadChatUseCase
import com.synevik.library.theme.HcThemeController
import com.synevik.library.ui.screens.chats_list.ChatsThresholdWarden
import com.synevik.library.ui.screens.chats_list.HcChatsActivity
import com.synevik.library.ui.screens.chats_list.HcChatsListViewModel
import com.synevik.library.ui.screens.chats_list.delegates.ChatsUpdatesDelegate
import com.synevik.library.utils.logger.HcLogger
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/** Starts the library and opens its screen; the host app hears from it through broadcasts. */
object SyneVik {
    const val ACTION_EVENT = "com.synevik.library.EVENT"
    const val ACTION_OPEN_CHAT = "com.synevik.library.OPEN_CHAT"
    const val EXTRA_EVENT = "event"
    const val EXTRA_SCREEN = "screen"
    const val EXTRA_CHAT_ID = "chatId"

    enum class Event { SCREEN_OPENED, SCREEN_CLOSED }

    enum class Screen { CHATS_LIST }

    /** A second start replaces the settings of the first. */
    @JvmStatic
    fun start(context: Context, settings: HcSettings) {
        stopKoin()
        startKoin {
            androidContext(context.applicationContext)
            modules(module {
                single { settings }
                single { HcLogger() }
                single { HcThemeController() }
                single { HcChatsRepository(get()) }
                single { HcLoadChatUseCase(get()) }
                factory { ChatsUpdatesDelegate(get(), get()) }
                // The listener is passed as a Koin parameter, so each caller supplies its own when
                // it asks for a warden.
                factory { (listener: ChatsThresholdWarden.Listener) -> ChatsThresholdWarden(listener, get()) }
                viewModel { HcChatsListViewModel(get(), get(), get()) }
            })
        }
    }

    @JvmStatic
    fun openChats(context: Context) {
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the application
        // context the bridge module passes, start the activity.
        context.startActivity(Intent(context, HcChatsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
