/*
 * Defines the library's colour theme as nested data classes with defaults, and serves it to
 * screens. The controller gives out the whole theme, three colours by dotted key, and a black or
 * white text colour for any background.
 */
package com.synevik.library.theme

import com.synevik.library.utils.extensions.textColorOnBackground

data class HcTheme(
    val mainColor: Int = 0xFF1E6FD9.toInt(),
    val chatArea: ChatArea = ChatArea(fabDownBackgroundColor = mainColor),
    val messageArea: MessageArea = MessageArea(),
) {
    data class ChatArea(
        val fabDownBackgroundColor: Int,
        val backgroundColor: Int = 0xFFFFFFFF.toInt(),
        val avatarTheme: AvatarTheme? = AvatarTheme(),
    )

    data class AvatarTheme(val avatarPlaceholderBackgroundColor: Int = 0xFFFFC107.toInt())

    data class MessageArea(val backgroundColor: Int = 0xFFE9EEF5.toInt())
}

/** Hands out the current theme, whole or by dotted keys such as `chatArea.backgroundColor`. */
class HcThemeController(private val theme: HcTheme = HcTheme()) {

    private val colors = mapOf(
        "mainColor" to theme.mainColor,
        "chatArea.backgroundColor" to theme.chatArea.backgroundColor,
        "chatArea.fabDownBackgroundColor" to theme.chatArea.fabDownBackgroundColor,
    )

    fun currentTheme(): HcTheme = theme

    /**
     * getValue throws NoSuchElementException for any key other than the three in the map.
     */
    fun getColor(key: String): Int = colors.getValue(key)

    fun getContrastColor(color: Int): Int = color.textColorOnBackground()
}
