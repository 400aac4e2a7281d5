/*
 * Fetches chats and agents by HTTP GET from paths under the configured server url and turns the
 * JSON replies into ChatData and HcUser objects. Requests run on the calling thread, so callers
 * move them to the IO dispatcher, as the view model and the load-chat use case do.
 */
package com.synevik.library.repository

import com.synevik.library.core.HcSettings
import com.synevik.library.ui.models.chat.ChatData
import com.synevik.library.ui.models.chat.ChatsQuery
import com.synevik.library.ui.models.user.HcUser
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Reads the chat server at the settings' server url, blocking; a failed request throws. */
class HcChatsRepository(private val settings: HcSettings) {

    fun loadChats(query: ChatsQuery): List<ChatData> =
        JSONArray(get("chats?page=${query.page}&limit=${query.pageSize}")).map(::chat)

    fun loadChat(id: Int): ChatData = chat(JSONObject(get("chats/$id")))

    fun loadUsers(): List<HcUser> = JSONArray(get("users")).map {
        HcUser(it.getInt("id"), it.getString("name"), it.optBoolean("online"))
    }

    private fun get(path: String): String {
        // Every trailing slash is stripped from the server url so exactly one slash joins it to
        // the path, whether or not the configured url ends in one.
        val connection = URL("${settings.serverUrl.trimEnd('/')}/$path").openConnection() as HttpURLConnection
        try {
            // Any status other than 200 throws, other 2xx codes included, with the status and path
            // in the message.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("${connection.responseCode} for $path")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Disconnecting in finally releases the connection both after a read and after the
            // status check throws.
            connection.disconnect()
        }
    }

    /**
     * Builds a list of the array's length with each element read as a JSONObject; an element that
     * is not an object throws JSONException.
     */
    private fun <T> JSONArray.map(transform: (JSONObject) -> T): List<T> =
        List(length()) { transform(getJSONObject(it)) }

    private fun chat(json: JSONObject): ChatData = ChatData(
        id = json.getInt("id"),
        createdAt = json.optLong("createdAt").takeIf { json.has("createdAt") },
        createdWith = json.optString("createdWith").takeIf { it.isNotEmpty() }?.let(ChatData.CreatedWith::valueOf),
        lastMessage = json.optJSONObject("lastMessage")?.getJSONArray("parts")?.let { parts ->
            ChatData.MessageData(List(parts.length()) { parts.getString(it) })
        },
        totalUnreadMessages = json.optInt("totalUnreadMessages"),
        agentIds = json.optJSONArray("agents")?.let { agents -> List(agents.length()) { agents.getInt(it) }.toSet() },
        closed = json.optBoolean("closed"),
        broadcast = json.optBoolean("broadcast"),
        botLocked = json.optBoolean("botLocked"),
    )
}
