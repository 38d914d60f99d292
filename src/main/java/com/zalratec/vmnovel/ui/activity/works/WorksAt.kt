/*
 * Collects a work's name, its author and either a web address or a chosen file, checks them, and
 * submits them through WorksViewModel.uploadWorks. Tabs switch between URL and file input and
 * clear the other field. Tapping the file field opens FileSelectionAt, and the chosen path comes
 * back as a WorksFileUrlEvent on RxBus. Tapping the cover asks for storage read permission and
 * opens the album through CropImageUtils. The picked image is then compressed and passed to
 * uploadCoverImage.
 */
package com.zalratec.vmnovel.ui.activity.works

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.WorksFileUrlEvent
import com.zalratec.vmnovel.databinding.AtWorkslistBinding
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.rx.bus.RxBusUtils
import com.zalratec.vmnovel.mvvmhabit.base.BaseAt
import com.zalratec.vmnovel.ui.commonViews.TitleView
import com.zalratec.vmnovel.utils.CropImageUtils
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.MLog
import com.zalratec.vmnovel.utils.ToastUtils
import com.zalratec.vmnovel.utils.imgloader.ImgLoader
import id.zelory.compressor.Compressor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.HashMap

class WorksAt : BaseAt<AtWorkslistBinding, WorksViewModel>() {
    /**
     * Cover image URL; submitWorks adds it as img_url only when it is non-null.
     */
    var imgUrl: String? = null
    /**
     * Path from the latest WorksFileUrlEvent, set together with the file field's text.
     */
    var fileUrl: String? = null
    var fileUrlSb: String? = null
    /**
     * The RxBus subscription made in subscribeFileEvents, also handed to RxBusUtils.
     */
    private var subscription: Disposable? = null
    var pageIndex = 0
    /**
     * Image last picked from the album; both the preview and the compression read it.
     */
    var file: File? = null
    /**
     * 0: URL mode, 1: file mode; set by the tab listener, which also runs for the tab selected at start.
     */
    var inputMode: Int? = 0


    companion object WorksLauncher {
        fun start(context: Context) {
            context.startActivity(Intent(context, WorksAt::class.java))
        }
    }

    private fun submitWorks() {
        val worksName = findViewById<EditText>(R.id.et_works_name).text.toString()
        val authorName = findViewById<EditText>(R.id.et_works_author).text.toString()
        val webUrl = findViewById<EditText>(R.id.et_works_tab1).text.toString()
        val filePath = findViewById<TextView>(R.id.et_works_tab2).text.toString()
        if (TextUtils.isEmpty(worksName)) {
            com.blankj.utilcode.util.ToastUtils.showShort("作品名称不能为空")
            return
        }
        if (TextUtils.isEmpty(authorName)) {
            com.blankj.utilcode.util.ToastUtils.showShort("作者名称不能为空")
            return
        }
        if (inputMode == 0) {
            // isUrl returns a nullable Boolean, so it is compared with false explicitly; webUrl is
            // never null here.
            if (TextUtils.isEmpty(webUrl) || isUrl(webUrl) == false) {
                com.blankj.utilcode.util.ToastUtils.showShort("请输入正确的网址")
                return
            }
        } else if (inputMode == 1) {
            if (TextUtils.isEmpty(filePath)) {
                com.blankj.utilcode.util.ToastUtils.showShort("请选择文件")
                return
            }
        }
        val map = HashMap<String, String>()
        map["book_name"] = worksName
        map["author_name"] = authorName
        map["web_url"] = webUrl
        if (null != imgUrl)
            map["img_url"] = imgUrl!!
        viewModel.uploadWorks(null, map, this)
        hideKeyboard()
    }

    fun initListeners() {
        val titleView = findViewById<TitleView>(R.id.titleView)

        titleView.setOnClickLeftListener {
            finish()
        }
        val tvSubmit = findViewById<TextView>(R.id.tvSubmit)
        tvSubmit.setOnClickListener {
            submitWorks()
        }
        val ivImg = findViewById<ImageView>(R.id.ivImg)
        ivImg.setOnClickListener { requestPhotoPermission() }
        // Tab 0 is selected before the listener below is registered, so no listener hears it. The
        // direct onTabSelected call after registration applies that tab's mode.
        findViewById<TabLayout>(R.id.tab_tabLayout).getTabAt(0)?.select()
        // The file field takes no typed input; a tap opens FileSelectionAt, and its text is filled
        // later by the RxBus event.
        findViewById<TextView>(R.id.et_works_tab2).setOnClickListener {
            startActivity(FileSelectionAt::class.java)
        }

        val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}


            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            // Tab position 0 switches to file mode (inputMode 1) and tab position 1 switches to URL
            // mode (inputMode 0). submitWorks validates the field that matches inputMode.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val position = tab?.position
                if (position == 0) {
                    inputMode = 1
                    hideKeyboard()
                    findViewById<EditText>(R.id.et_works_tab1).visibility = View.GONE
                    findViewById<TextView>(R.id.et_works_tab2).visibility = View.VISIBLE
                    // Clearing the hidden URL field keeps a stale address from being sent as
                    // web_url in file mode.
                    findViewById<EditText>(R.id.et_works_tab1).setText(null)
                } else if (position == 1) {
                    inputMode = 0
                    findViewById<EditText>(R.id.et_works_tab1).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.et_works_tab2).visibility = View.GONE
                    // Clearing the file text means file mode needs a fresh pick after switching
                    // back; fileUrl keeps its last value.
                    findViewById<TextView>(R.id.et_works_tab2).text = null
                }
            }
        }

        findViewById<TabLayout>(R.id.tab_tabLayout).addOnTabSelectedListener(onTabSelectedListener)
        // If no tab is selected, selectedTabPosition is -1, getTabAt returns null, neither branch
        // runs, and inputMode stays 0.
        findViewById<TabLayout>(R.id.tab_tabLayout).run { onTabSelectedListener.onTabSelected(getTabAt(selectedTabPosition)) }
    }

    /**
     * Request code that onRequestPermissionsResult matches to reopen the album.
     */
    private val STORAGE_PERMISSION = 1

    /**
     * Without READ_EXTERNAL_STORAGE it only asks for the permission, and the album opens later
     * from onRequestPermissionsResult. In both cases the picked image arrives in onActivityResult.
     */
    fun requestPhotoPermission() {
        //判断权限有没有被允许
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), STORAGE_PERMISSION)
        } else {
            //已经允许了，直接打开相册
            CropImageUtils.getInstance().openAlbum(this)
        }
    }

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun isUrl(url: String?): Boolean? {
        val regex = "^https?://([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&=]*)?\$".toRegex()
        return url?.matches(regex)
    }

    override fun initVariableId(): Int = BR.viewModel

    /**
     * Besides returning the name, it also stores it on XsApp as a side effect.
     */
    override fun getPageName(): String {
        XsApp.getInstance().setPageName("意见反馈页");
        return "意见反馈页"
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.at_workslist
    }

    /**
     * Listeners come first, so the tab mode is set before any file event can update the file
     * field.
     */
    override fun initData() {
        super.initData()
        initListeners()
        subscribeFileEvents()


    }

    /**
     * Compresses on the io scheduler and uploads on the main thread. If compression fails, the
     * error is logged and the original file is uploaded, so a pick always leads to an upload.
     */
    fun compressAndUpload(file: File) {
        Compressor(this)
                .compressToFileAsFlowable(file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ compressedFile ->
                    viewModel.uploadCoverImage(compressedFile, this)
                }, { throwable ->
                    // compression failed: upload the original file instead
                    MLog.e("=======>>> ${throwable.message}")

                    viewModel.uploadCoverImage(file, this)
                })
    }

    /**
     * Events are delivered on the main thread, so the TextView can be updated directly.
     */
    fun subscribeFileEvents() {
        subscription = RxBus.getDefault().toObservable(WorksFileUrlEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Events with a null path are ignored; the field and fileUrl only change
                    // together.
                    it?.filePath?.let { path ->
                        findViewById<TextView>(R.id.et_works_tab2).text = path
                        fileUrl = path
                    }
                }
        RxBusUtils.add(subscription)
    }

    /**
     * CropImageUtils sorts the result into callbacks; only an album pick acts here. A null path is
     * ignored, and a valid one shows a preview and then compresses and uploads the file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CropImageUtils.getInstance().onActivityResult(this, requestCode, resultCode, data, object : CropImageUtils.OnResultListener {
            override fun takePhotoFinish(path: String?) {
            }

            override fun selectPictureFinish(path: String?) {
                path?.let {
                    file = File(path)
                    ImgLoader.loadImgFile(findViewById<ImageView>(R.id.ivImg), file!!)
                    compressAndUpload(file!!)
                }
            }

            override fun cropPictureFinish(path: String?) {
            }
        })
    }

    /**
     * An empty grantResults, as when the request is cancelled, counts as denied and shows the
     * failure toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == STORAGE_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //允许了读写sd卡权限，开始打开相册
                CropImageUtils.getInstance().openAlbum(this)
            } else {
                ToastUtils.showSingleToast("手机sd卡权限授予失败")
            }
        }
    }

    /**
     * With a dark theme the status bar gets a dark colour and light icons. Otherwise it gets dark
     * icons, the navigation bar setting is turned off, and fitsSystemWindows is set.
     */
    override fun initParam() {
        if (FunUtils.isDarkTheme()) {
            ImmersionBar.with(this).reset().statusBarDarkFont(false).statusBarColor(R.color._2A313A).init()
        } else {
            ImmersionBar.with(this).reset().navigationBarEnable(false).statusBarColor(R.color._6964f8).fitsSystemWindows(true).statusBarDarkFont(true).init()
        }
    }
}
