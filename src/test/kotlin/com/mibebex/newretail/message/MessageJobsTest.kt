/*
 * Checks reading system messages and the store replies to the user's own messages. Messages are
 * seeded through the backend's admin calls, then read in the message screen. Rows are found by
 * their shown text, and tapInRow clicks a view inside that row to open the details screen.
 */
package com.mibebex.newretail.message

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mibebex.newretail.R
import com.mibebex.newretail.Screens
import com.mibebex.newretail.Screens.backend
import com.mibebex.newretail.Screens.next
import com.mibebex.newretail.Screens.open
import com.mibebex.newretail.Screens.sees
import com.mibebex.newretail.Screens.tap
import com.mibebex.newretail.Screens.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J53–J54: system messages and the replies to my store messages. */
@RunWith(RobolectricTestRunner::class)
class MessageJobsTest {

    @Before
    fun signedOut() = Screens.signOut()

    /** Taps the view [id] in the list row that shows [text]. */
    private fun tapInRow(activity: Activity, text: String, id: Int) {
        var v: View? = Screens.views(activity.window.decorView)
            .first { it is android.widget.TextView && it.isShown && it.text.toString() == text }
        // This climbs from the text to the RecyclerView's direct child, the whole row, so the id
        // is looked up only inside that row. If the text sits outside any RecyclerView, v ends
        // null and the !! fails.
        while (v != null && v.parent !is RecyclerView) v = v.parent as? View
        v!!.findViewById<View>(id).performClick()
        Screens.settle()
    }

    @Test
    fun j53ReadASystemMessage() {
        Screens.signIn()
        // The admin call posts a system message that the signed-in user's list should then show.
        backend.admin("message/post", mapOf("title" to "周末特惠", "content" to "全场满100减20"))
        val mag = open(MagActivity::class.java)
        assertTrue(sees(mag, "消息"))
        waitFor("system messages") { sees(mag, "周末特惠") }
        tapInRow(mag, "周末特惠", R.id.itemSystemMsgDetails)
        val details = next(mag) as SystemMessageDetailsActivity
        assertTrue(sees(details, "消息详情"))
        assertTrue(sees(details, "周末特惠"))
        assertTrue(sees(details, "全场满100减20"))
    }

    @Test
    fun j54ReadTheStoresReplyToMyMessage() {
        Screens.signIn()
        Screens.call("leaving/post", "store_id" to 2, "content" to "请问什么时候发货？")
        // The admin leavings call returns JSON whose retval holds the message list.
        val leavings = JSONArray(JSONObject(backend.admin("leavings", emptyMap())).get("retval").toString())
        // last picks the newest message with this content, in case earlier ones exist, and its id
        // is the one that gets the reply.
        val id = (0 until leavings.length()).map { leavings.getJSONObject(it) }.last { it.getString("content") == "请问什么时候发货？" }.getInt("id")
        backend.admin("leaving/reply", mapOf("id" to id.toString(), "reply" to "今天下午发货"))

        val mag = open(MagActivity::class.java)
        tap(mag, "商家消息")
        waitFor("store messages") { sees(mag, "鲜果小铺") }
        // The row is found by the store name the test expects for store_id 2.
        tapInRow(mag, "鲜果小铺", R.id.itemSystemMsgDetails)
        val details = next(mag) as StoreMessageDetailsActivity
        assertTrue(sees(details, "留言详情"))
        assertTrue(sees(details, "请问什么时候发货？"))
        assertTrue(sees(details, "今天下午发货"))
    }

    @Test
    fun j54AUserWithoutStoreMessagesSeesTheEmptyNote() {
        Screens.signIn()
        val mag = open(MagActivity::class.java)
        tap(mag, "商家消息")
        waitFor("empty note") { sees(mag, "暂无商家消息~") }
        // The user posted no messages in this test, so no store row may appear beside the empty
        // note.
        assertFalse(sees(mag, "鲜果小铺"))
    }
}
