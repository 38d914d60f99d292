/*
 * Shows one book's comments as a paged list, with a header for the book's score and a rating bar
 * plus buttons that open a comment dialog. Factory starts the screen with book extras, and
 * configViews reads them, builds the adapter and header, and wires refresh and load-more. Each
 * load goes through loadComments into showComments, which either replaces the list or appends to
 * it and manages the end-of-list footer. commentPraise flips a comment's praise state and like
 * count once the server accepts it, and comments posted over RxBus are put at the top.
 * commentAdapter and headerView are lateinit and set in configViews, so no load may complete
 * before it runs.
 */
package com.zalratec.vmnovel.ui.activity.comment

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.vmnovel.BaseActivity
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.rx.bus.RxBusUtils
import com.zalratec.vmnovel.data.entity.BaseBean
import com.zalratec.vmnovel.data.entity.CommentBean
import com.zalratec.vmnovel.data.entity.CommentEvent
import com.zalratec.vmnovel.data.entity.CommentResp
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.ui.commonViews.TitleView
import com.zalratec.vmnovel.utils.DialogUtils
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.imgloader.ImgLoader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.disposables.Disposable

class CommentAt : BaseActivity() {
    private var bookId: Int = 0
    /**
     * True once the bottom-line footer has been added, so repeated empty pages do not stack
     * footers; a page-1 load clears it.
     */
    var isLoadFooter = false
    private var mSubscription: Disposable? = null

    /**
     * Last page that loaded successfully. Load-more asks for pageIndex + 1, and pull-to-refresh
     * resets it to 1.
     */
    private var pageIndex = 1
    private val lManager = LinearLayoutManager(this)
    private lateinit var commentAdapter: CommentAdp
    private lateinit var headerView: View

    private fun commentPraise(position: Int, commentBean: CommentBean) {
        showLoading()
        val isPraise = commentBean.is_praise()
        // Already praised: cancel (0), otherwise praise (1)
        val praise = if (1 == isPraise) 0 else 1
        BookApi.getInstance().commentPraise(commentBean.getBook_id(), commentBean.getId(), praise)
            .subscribe(object : ResultObserver<BaseBean>() {
                override fun getClassType(): Class<BaseBean> {
                    return BaseBean::class.java
                }

                override fun onFinish(suc: Boolean, result: BaseBean?, throwable: Throwable?) {
                    super.onFinish(suc, result, throwable)
                    dismissLoading()
                }

                // The like count is adjusted locally only when the response code succeeds, e.g.
                // likes 5 and not praised gives praise 1 and likes 6, and a second tap gives 5
                // again.
                override fun onSuccess(t: BaseBean) {
                    if (FunUtils.isSuccess(t.code)) {
                        commentBean.set_praise(praise)
                        if (praise == 1) commentBean.setLikes(commentBean.getLikes() + 1)
                        else commentBean.setLikes(commentBean.getLikes() - 1)
                        // Redraws every row so the toggled praise icon and count appear.
                        commentAdapter.notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * The requested page is passed through to showComments instead of read from pageIndex,
     * because pageIndex changes only after a page loads successfully. Pages hold 10 comments.
     */
    private fun loadComments(page: Int) {
        showLoading()
        BookApi.getInstance()
            .apiCommentList(bookId, page, 10).subscribe(object : ResultObserver<CommentResp>() {
                override fun getClassType(): Class<CommentResp> {
                    return CommentResp::class.java
                }

                override fun onSuccess(t: CommentResp) {
                    super.onSuccess(t)
                    showComments(page, t)
                }

                // onFinish takes a success flag, but the loading dialog is dismissed whatever it
                // holds.
                override fun onFinish(isSuccess: Boolean, resp: CommentResp?, throwable: Throwable?) {
                    super.onFinish(isSuccess, resp, throwable)
                    dismissLoading()
                }

                // Stops both refresh and load-more indicators so neither keeps spinning; pageIndex
                // is unchanged, so the next load-more asks for the same page again.
                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    findViewById<SmartRefreshLayout>(R.id.mRefresh).apply {
                        finishLoadMore()
                        finishRefresh()
                    }
                }
            })
    }

    private fun showComments(page: Int, t: CommentResp?) {
        // A failed response code only stops the indicators and leaves the current list as it is.
        if (!FunUtils.isSuccess(t?.code)) {
            findViewById<SmartRefreshLayout>(R.id.mRefresh).apply {
                finishLoadMore()
                finishRefresh()
            }
            return
        }
        val result = t?.getResult()
        val listBeans = result?.getList()
        // Page 1 replaces the data and sets the participant count in the header. It also clears
        // the no-more-data state and the footer, so after a refresh loading can continue past a
        // previous end.
        if (page == 1) {
            // If the list is null, neither the header count nor the data changes, but the refresh
            // is still finished.
            listBeans?.apply {
                headerView.findViewById<TextView>(R.id.tvNum).text = "${result?.getTotal_number()}人参与了评分"
                commentAdapter.replaceData(this)
            }
            findViewById<SmartRefreshLayout>(R.id.mRefresh).apply {
                finishRefresh()
                setNoMoreData(false)
                isLoadFooter = false
                if (commentAdapter.footerLayoutCount!=0) commentAdapter.removeAllFooterView()
            }
        } else {
            // Only an empty page ends loading, and a short page still allows another request. For
            // example, with pageIndex 2, asking for page 3 and getting 10 items appends them and
            // sets pageIndex to 3.
            if ((listBeans?.size ?: 0) > 0) {
                listBeans?.apply {
                    commentAdapter?.addData(this)
                }
                pageIndex = page
                findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadMore()
            } else findViewById<SmartRefreshLayout>(R.id.mRefresh).let {
                it.finishLoadMoreWithNoMoreData()
                if (!isLoadFooter) {
                    isLoadFooter = true
                    val footerView = LayoutInflater.from(this)
                        .inflate(R.layout.vw_footer_bottomline, null)
                    commentAdapter.addFooterView(footerView)
                }
            }
        }
    }

    companion object Factory {
        /**
         * Lets callers write CommentAt(context, id, name, level). The extra keys must match the
         * ones configViews reads.
         */
        operator fun invoke(context: Context, bookId: Int, bookName: String, bookLevel: String) {
            val intent = Intent(context, CommentAt::class.java)
            intent.putExtra("bookId", bookId)
            intent.putExtra("bookName", bookName)
            intent.putExtra("book_level", bookLevel)
            context.startActivity(intent)
        }
    }


    override fun initDatas() {
        // Starts with the first page. Later pages come only from the refresh and load-more
        // listeners.
        loadComments(1)
    }

    override fun initStatusBar() {
        // In dark theme the bar is reset to a light font on a dark color; otherwise the base
        // behaviour applies.
        if (FunUtils.isDarkTheme()) ImmersionBar.with(this).reset()
            .statusBarDarkFont(false)
            .statusBarColor(R.color._2A313A).init()
        else super.initStatusBar()
    }


    /**
     * Comments arriving through CommentEvent are put at the top of the list. The subscription is
     * called before commentAdapter is assigned in configViews, but the lambda reads it only when an
     * event arrives. It is removed again in onDestroy.
     */
    fun registerRxBus() {
        mSubscription = RxBus.getDefault().toObservable(CommentEvent::class.java)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ event ->
                commentAdapter.addData(0,event.comment)
            })
        RxBusUtils.add(mSubscription)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBusUtils.remove(mSubscription)
    }
    override fun configViews() {
        registerRxBus()
        if (FunUtils.isDarkTheme()) {
            findViewById<TitleView>(R.id.mTitleBar).setBackgroundColor(getResColor(R.color._2A313A))
            findViewById<TitleView>(R.id.mTitleBar).setLeftSrc(R.drawable.ic_login_back)
            findViewById<RelativeLayout>(R.id.layout).setBackgroundColor(ContextCompat.getColor(this, R.color._21272E))
        }
        // Top padding equal to the status bar height keeps the title bar out from under the status
        // bar.
        findViewById<RelativeLayout>(R.id.layout).setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        // bookId is 0 when the extra is absent.
        bookId = intent.getIntExtra("bookId", 0)
        findViewById<TitleView>(R.id.mTitleBar).apply {
            visibility = View.VISIBLE
            setShowLine(true)
            setTitle(intent.getStringExtra("bookName"))
            setOnClickLeftListener { finish() }
        }
        findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = lManager
            // The adapter is created here because the listeners and header set up below all use
            // it.
            commentAdapter = CommentAdp()
            commentAdapter.bindToRecyclerView(this)

        }
        findViewById<SmartRefreshLayout>(R.id.mRefresh).apply {
            setOnRefreshListener {
                pageIndex = 1
                loadComments(pageIndex)
            }
            // Only the view registered with addOnClickListener in convert raises this callback,
            // and a click there toggles praise for that comment.
            commentAdapter.setOnItemChildClickListener { adapter, view, position ->
                var bean = adapter.data[position] as CommentBean
                commentPraise(position, bean)
            }
            setOnLoadMoreListener {
                // Asks for the next page. pageIndex moves forward only in showComments, after that
                // page arrives non-empty.
                loadComments(pageIndex + 1)
            }
        }


        headerView = LayoutInflater.from(this).inflate(R.layout.it_commend_header, null)
        commentAdapter.addHeaderView(headerView)
        // The score is shown as text and as stars at half its value, so "8.6" shows 4.3 stars on
        // the book's rating bar.
        val bookLevel = intent.getStringExtra("book_level") ?: ""
        // The rating the user picks on this header bar is passed as a whole number to the comment
        // dialog, both from the header button and from the floating button below.
        val pickedRating = headerView.findViewById<RatingBar>(R.id.rbComment)
        headerView.findViewById<TextView>(R.id.tvScore).text = bookLevel
        headerView.findViewById<RatingBar>(R.id.rbBook).rating = bookLevel.toFloat() / 2
        headerView.findViewById<TextView>(R.id.tvCommit).setOnClickListener {
            DialogUtils.showCommentDialog(
                this,
                bookId,
                pickedRating.rating.toInt()
            )
        }

        // A floating button that opens the same dialog as the header's commit button.
        findViewById<ImageView>(R.id.ivSuspend).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                DialogUtils.showCommentDialog(this@CommentAt, bookId, pickedRating.rating.toInt())
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.vw_recyclerview
    }

    override fun getPageName(): String {
        return "书籍评论页面"
    }


    class CommentAdp : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.it_comment) {
        override fun convert(helper: BaseViewHolder, bean: CommentBean?) {
            bean?.apply {
                helper.setText(R.id.tvNick, this.getNickname())
                // Scores are halved for the star bar, e.g. score 7 shows 3.5 stars.
                helper.setRating(R.id.ratingBar, this.getScore() / 2f)
                helper.setText(R.id.tvComment, this.getContent())
                helper.setText(R.id.tvTime, this.getCreate_time().toString())
                helper.setText(R.id.tvPraiseNum, this.getLikes().toString())
                // The second argument of setGone is whether the view shows. The reply line appears
                // only when there is reply text, with the fixed prefix in front of it.
                if (TextUtils.isEmpty(this.getReply_msg())) helper.setGone(R.id.tvReply, false)
                else {
                    helper.setGone(R.id.tvReply, true)
                    helper.setText(R.id.tvReply, "客服MM:${this.getReply_msg()}")
                }
                // The filled icon follows is_praise, which commentPraise flips before redrawing.
                if (this.is_praise() == 1) helper.setImageResource(R.id.ivPraise, R.drawable.ic_comment_praise_1)
                else helper.setImageResource(R.id.ivPraise, R.drawable.ic_comment_praise)
                ImgLoader.loadAvatar(helper.getView(R.id.ivHead) as ImageView, pic)
                // Registers viewClick so that its clicks reach the item-child listener set in
                // configViews.
                helper.addOnClickListener(R.id.viewClick)
            }


        }
    }
}
