/*
 * Exercises the works submission form, the local file selection page and the book comment page
 * under Robolectric, checking what reaches the test server's works and comments lists. uid logs a
 * fresh login in through BookApi and UserManager and returns that account's uid, which the tests
 * use to pick out their own submissions, likes and comments. Pages open either from a given
 * intent, or by letting a start helper fire one from a blank host activity and then building the
 * target from that intent. Every controller opened is recorded so that close can tear it down, and
 * close also resets the FileScanner root.
 */
package com.zalratec.vmnovel.works

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zalratec.vmnovel.AppTest
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.data.entity.RegisterResp
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.stubserver.Seed
import com.zalratec.vmnovel.stubserver.StubServer
import com.zalratec.vmnovel.ui.activity.comment.CommentAt
import com.zalratec.vmnovel.ui.activity.works.FileSelectionAt
import com.zalratec.vmnovel.ui.activity.works.WorksAt
import com.zalratec.vmnovel.utils.manager.PrefsManager
import com.zalratec.vmnovel.utils.manager.UserManager
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity
import io.haydar.filescanner.FileScanner
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class WorksTest : AppTest() {
    /**
     * Each test gets a new folder for the cover image and for the files the scanner walks; JUnit
     * deletes it afterwards.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun close() {
        // The scan root is set through a static call, so it is cleared after every test rather
        // than left pointing at a deleted temporary folder.
        FileScanner.setRoot(null)
        // The file selection page in fileSelectionScansPicksAndWorksShowsThePath is already
        // destroyed by the test itself, so destroyed controllers are skipped.
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    private fun uid(): Int {
        // The login is sent with an empty parameter map; the response's login_info goes to
        // UserManager, and the token PrefsManager then holds finds the account whose uid is
        // returned.
        UserManager.userLogin(Gson().fromJson(BookApi.getInstance().login(HashMap()).blockingFirst(), RegisterResp::class.java).result!!.login_info)
        return server.account(PrefsManager.getUserToken())!!.uid
    }

    private fun <T : Activity> open(c: Class<T>, i: Intent?) = Robolectric.buildActivity(c, i).also { opened += it }.setup().get().also { idleFor(100) }

    private fun <T : Activity> open(c: Class<T>, start: (Activity) -> Unit): T {
        // The host is not recorded in opened; it only serves as the caller whose started intent is
        // read back.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        return open(c, nextStarted(host))
    }


    private fun works() = open(WorksAt::class.java) { WorksAt.start(it) }

    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Tab 0 is the local file mode and tab 1 the web address mode; et_works_tab1 stays hidden on
     * tab 0.
     */
    private fun WorksAt.tab(i: Int) = findViewById<TabLayout>(R.id.tab_tabLayout).getTabAt(i)!!.select()

    @Test
    fun worksFormChecksEachFieldInOrderAndPerMode() {
        val a = works()
        // Checks run in a fixed order, name, then author, then the current mode's own field, and
        // each submit stops at the first field that is empty or bad.
        a.click(R.id.tvSubmit)
        assertEquals("作品名称不能为空", toast())
        a.type(R.id.et_works_name, "新书")
        a.click(R.id.tvSubmit)
        assertEquals("作者名称不能为空", toast())
        a.type(R.id.et_works_author, "我")
        assertEquals(View.GONE, a.findViewById<View>(R.id.et_works_tab1).visibility)
        a.click(R.id.tvSubmit)
        assertEquals("请选择文件", toast())
        a.tab(1)
        a.type(R.id.et_works_tab1, "www.example.com")
        a.click(R.id.tvSubmit)
        assertEquals("请输入正确的网址", toast())
        // A denied storage permission for request code 1 ends in a failure toast.
        a.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("手机sd卡权限授予失败", toast())
    }

    @Test
    fun worksWithUploadedCoverAndUrlReachServer() {
        val me = uid()
        val a = works()
        a.click(R.id.ivImg)
        // Without the permission, tapping the cover only requests READ_EXTERNAL_STORAGE.
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        // Reads and drops any for-result start left by the first tap, so the read after the grant
        // gets the picker intent.
        shadowOf(a).nextStartedActivityForResult
        shadowOf(a.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        a.click(R.id.ivImg)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val png = tmp.newFile("c.png").apply { writeBytes(Seed.png) }
        // Returning the PNG's file Uri as the pick result uploads it; imgUrl then points under the
        // server's files path.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        idle()
        assertTrue(a.imgUrl!!.startsWith(server.url() + "files/"))
        a.tab(1)
        a.type(R.id.et_works_name, "新书")
        a.type(R.id.et_works_author, "我")
        a.type(R.id.et_works_tab1, "https://www.example.com/b/1")
        a.click(R.id.tvSubmit)
        // The server keeps submissions as maps; this user's latest one carries the name, author,
        // address and uploaded cover under these keys.
        val sent = server.works.last { it["uid"] == "$me" }
        assertEquals(listOf("新书", "我", "https://www.example.com/b/1", a.imgUrl), listOf("book_name", "author_name", "web_url", "img_url").map { sent[it] })
        assertTrue(a.isFinishing)
    }

    @Test
    fun fileSelectionScansPicksAndWorksShowsThePath() {
        val me = uid()
        // kb makes a file of n × 1024 zero bytes, so 400 gives 409,600 bytes.
        val kb = { n: Int, name: String -> tmp.newFile(name).apply { writeBytes(ByteArray(n * 1024)) } }
        tmp.newFolder("d")
        // Only a.txt (400K) and d/e.txt (350K) fit the rule shown in tvTips: b.txt is .txt but
        // only 100K, c.dat is 400K but not .txt, and e.txt shows that the scan enters subfolders.
        val big = kb(400, "a.txt"); kb(100, "b.txt"); kb(400, "c.dat"); kb(350, "d/e.txt")
        FileScanner.setRoot(tmp.root)
        val w = works()
        w.tab(1); w.tab(0)
        w.click(R.id.et_works_tab2)
        val f = open(FileSelectionAt::class.java, nextStarted(w))
        assertEquals("只扫描txt类型文件，并且大于300K", f.findViewById<TextView>(R.id.tvTips).text)
        f.click(R.id.tvFile)
        val picker = shadowOf(f).nextStartedActivityForResult
        assertEquals(LFilePickerActivity::class.java.name, picker.intent.component!!.className)
        // The manual picker is started for result with request code 10000.
        assertEquals(10000, picker.requestCode)
        f.click(R.id.tvSubmit)
        // The scan runs on threads named FileScanner; joining them and then idling lets the
        // results posted to the main thread fill the list.
        Thread.getAllStackTraces().keys.filter { it.name == "FileScanner" }.forEach { it.join() }
        idleFor(100)
        assertEquals(View.GONE, f.findViewById<View>(R.id.mNoDataView).visibility)
        val rv = f.findViewById<RecyclerView>(R.id.mRecyclerView)
        val rows = (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
        // Sorting by name makes the check independent of scan order; sizes are bytes / 1024 with
        // three decimals, so 409,600 bytes shows as 400.000KB.
        assertEquals(listOf("a.txt" to "400.000KB", "e.txt" to "350.000KB"), rows.map { it.findViewById<TextView>(R.id.tvTitle).text.toString() to it.findViewById<TextView>(R.id.tvSize).text.toString() }.sortedBy { it.first })
        // Tapping a row finishes the page; the test reads WorksAt's path field only after
        // destroying it, and the field then holds a.txt's full path.
        rows.first { it.findViewById<TextView>(R.id.tvTitle).text == "a.txt" }.performClick()
        assertTrue(f.isFinishing)
        opened.last().pause().stop().destroy()
        assertEquals(big.path, w.findViewById<TextView>(R.id.et_works_tab2).text.toString())
        w.type(R.id.et_works_name, "本地书"); w.type(R.id.et_works_author, "我")
        w.click(R.id.tvSubmit)
        // A file-mode submission sends an empty web_url.
        assertEquals("", server.works.last { it["uid"] == "$me" && it["book_name"] == "本地书" }["web_url"])
        FileScanner.setRoot(tmp.newFolder("empty"))
        val g = open(FileSelectionAt::class.java) { FileSelectionAt.invoke(it) }
        // An empty root leaves nothing to find, so the scan started from tvbg shows the no-data
        // view and fills no rows.
        g.click(R.id.tvbg)
        Thread.getAllStackTraces().keys.filter { it.name == "FileScanner" }.forEach { it.join() }
        idleFor(100)
        assertEquals(View.VISIBLE, g.findViewById<View>(R.id.mNoDataView).visibility)
        assertEquals(0, g.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun commentsLoadPageLikeAndWrite() {
        val me = uid()
        // Twelve comments are seeded for book 1003 only when it has none, with ids continuing
        // after the highest existing one, so later pages exist; n below counts whatever the book
        // holds either way.
        if (server.comments.none { it.bookId == 1003 }) (1..12).forEach {
            server.comments += StubServer.Comment(server.comments.maxOf { c -> c.id } + 1, 1003, 0, "书友$it", 8, "评论$it", "2024-02-0$it")
        }
        val a = open(CommentAt::class.java) { CommentAt(it, 1003, "青城旧事", "8.6") }
        val rv = a.findViewById<RecyclerView>(R.id.mRecyclerView)
        val head = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("8.6", head.findViewById<TextView>(R.id.tvScore).text)
        // The 10-point score 8.6 shows as 4.3 of 5 stars, half the score.
        assertEquals(4.3f, head.findViewById<RatingBar>(R.id.rbBook).rating, 0.01f)
        val n = server.comments.count { it.bookId == 1003 }
        assertEquals("${n}人参与了评分", head.findViewById<TextView>(R.id.tvNum).text)
        // 11 rows: the header at position 0 plus a first page of 10 comments.
        assertEquals(11, rv.adapter!!.itemCount)
        // Each read idles 100 ms first, so the row reflects the latest like before its views are
        // read.
        val row = { i: Int -> idleFor(100); rv.findViewHolderForAdapterPosition(i)!!.itemView }
        val top = server.comments.filter { it.bookId == 1003 }.maxBy { it.id }
        // Row 1 holds the comment with the highest id, so the newest comment comes first.
        assertEquals(top.content, row(1).findViewById<TextView>(R.id.tvComment).text)
        // The first tap adds this user to the likers, with count 1 and the filled praise icon; the
        // second tap removes the like and the count returns to 0.
        row(1).findViewById<View>(R.id.viewClick).performClick()
        assertTrue(me in top.likers)
        assertEquals("1", row(1).findViewById<TextView>(R.id.tvPraiseNum).text)
        assertEquals(R.drawable.ic_comment_praise_1, shadowOf(row(1).findViewById<ImageView>(R.id.ivPraise).drawable).createdFromResId)
        row(1).findViewById<View>(R.id.viewClick).performClick()
        assertFalse(me in top.likers)
        assertEquals("0", row(1).findViewById<TextView>(R.id.tvPraiseNum).text)
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.mRefresh)
        refresh.autoLoadMore(); idleFor(3000)
        // With the 12 seeded comments n is 12: the first load-more gives 1 + 12 = 13 rows, the
        // second adds one more row, and a refresh drops back to the first page's 11.
        assertEquals(1 + n, rv.adapter!!.itemCount)
        refresh.autoLoadMore(); idleFor(3000)
        assertEquals(2 + n, rv.adapter!!.itemCount)
        refresh.autoRefresh(); idleFor(3000)
        assertEquals(11, rv.adapter!!.itemCount)
        // Four stars on the header's bar are sent as score 8, twice the star count, the same ratio
        // the display uses.
        head.findViewById<RatingBar>(R.id.rbComment).rating = 4f
        head.findViewById<View>(R.id.tvCommit).performClick()
        val dg = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(dg.window!!.decorView)!!.setText("写得好")
        dg.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        val mine = server.comments.last()
        assertEquals(listOf(me, 8, "写得好"), listOf(mine.uid, mine.score, mine.content))
        // The new comment appears as row 1 right after posting, ahead of the older ones.
        assertEquals("写得好", row(1).findViewById<TextView>(R.id.tvComment).text)
        // Book 9999 has no comments, and refreshing it leaves the layout in RefreshState.None.
        val none = open(CommentAt::class.java) { CommentAt(it, 9999, "", "0") }.findViewById<SmartRefreshLayout>(R.id.mRefresh)
        none.autoRefresh(); idleFor(3000)
        assertEquals(RefreshState.None, none.state)
    }

    /**
     * Depth-first search over children in index order; it returns the first EditText found, or
     * null when the tree holds none.
     */
    private fun findEdit(v: View): EditText? = v as? EditText ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findEdit(g.getChildAt(it)) } }
}
