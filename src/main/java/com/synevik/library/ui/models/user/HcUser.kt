package com.synevik.library.ui.models.user

/**
 * A support agent.
 */
data class HcUser(val id: Int, val name: String, val online: Boolean)
