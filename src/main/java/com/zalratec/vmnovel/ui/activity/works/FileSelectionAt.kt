/*
 * Lets the user find a .txt file on device storage and returns its path to other screens through
 * RxBus. On first entry, initData shows an empty state whose tap starts a FileScanner run. The
 * scanner callbacks keep only files over 300 KB in txtFiles and show them through
 * FileSelectionAdp. They wrap all view changes in runOnUiThread. Tapping a row stores its path in
 * filePath and finishes the activity. onDestroy then posts a WorksFileUrlEvent carrying that path
 * and type. Leaving by the title's back button leaves filePath null, so nothing is posted.
 */
package com.zalratec.vmnovel.ui.activity.works

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.leon.lfilepickerlibrary.LFilePicker
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.WorksFileUrlEvent
import com.zalratec.vmnovel.databinding.FileSelectionAtBinding
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.mvvmhabit.base.BaseAt
import com.zalratec.vmnovel.ui.commonViews.TitleView
import com.zalratec.vmnovel.utils.FunUtils
import io.haydar.filescanner.FileInfo
import io.haydar.filescanner.FileScanner

class FileSelectionAt : BaseAt<FileSelectionAtBinding, FileSelectionViewModel>() {

    companion object Factory {

        fun invoke(context: Context) {
            context.startActivity(Intent(context, FileSelectionAt::class.java))
        }
    }

    var imgUrl: String? = null

    /**
     * Set only by a row tap, and checked in onDestroy to decide whether a result event is posted.
     */
    var filePath: String? = null

    private lateinit var fileAdapter: FileSelectionAdp


    /**
     * Replaced with the filtered list at the end of each scan.
     */
    var txtFiles: List<FileInfo> = ArrayList()

    var page_index = 0

    /**
     * Sent as the second value of WorksFileUrlEvent, and stays 0 in this class.
     */
    var type: Int? = 0


    fun buildViews() {
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this)
        fileAdapter = FileSelectionAdp()
        fileAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.mRecyclerView))
        fileAdapter.setOnItemChildClickListener { adapter, view, position -> }
        fileAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            // The adapter only holds FileInfo items, so this cast matches what replaceData put in.
            filePath = (item as FileInfo).filePath
            // The path is delivered from onDestroy, not here, so finishing is what sends it.
            finish()
        }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            scanFiles()
        }
        findViewById<TextView>(R.id.tvFile).setOnClickListener {
            // Opens a single-file picker limited to txt files, starting in the Download folder,
            // with request code 10000.
            LFilePicker()
                    .withActivity(this)
                    .withRequestCode(10000)
                    .withTitle("文件选择")
                    .withMutilyMode(false)
                    .withMaxNum(1)
                    .withIconStyle(1)
                    .withStartPath("/storage/emulated/0/Download")
                    .withNotFoundBooks("至少选择一个文件")
                    .withIsGreater(false)
                    .withFileSize(512000L)
                    .withChooseMode(true)
                    .withFileFilter(arrayOf("txt"))
                    .start()
        }
        findViewById<TitleView>(R.id.titleView).setOnClickLeftListener {
            finish()
        }
    }


    private fun scanFiles() {
        // Called before every start, including re-scans from the empty-state retry tap.
        FileScanner.getInstance(this).clear()
        // setType(".txt") limits the scan to txt files.
        FileScanner.getInstance(this@FileSelectionAt).setType(".txt").start(object : FileScanner.ScannerListener {
            override fun onScanningFiles(info: FileInfo, index: Int) {

                Log.d("TAG", "onScanningFiles: info="+info)
            }

            override fun onScanEnd() {
                Log.d("TAG", "onScanEnd: ")
                // Callbacks may arrive off the main thread, so the loading state and the views are
                // only changed inside runOnUiThread.
                runOnUiThread {
                    dismissLoading()
                }
                val allFiles: MutableList<FileInfo> = FileScanner.getInstance(baseContext).allFiles

                // keep only files larger than 300 KB
                txtFiles = allFiles.filter { it.fileSize / 1024 > 300 }.toMutableList()
                // fileSize / 1024 drops the remainder. For example, 307,700 bytes gives 300, which
                // fails the > 300 test, so a file needs at least 308,224 bytes to be listed.
                if (txtFiles.size > 0) {
                    runOnUiThread {
                        findViewById<View>(R.id.mNoDataView).visibility = View.GONE
                        // Swaps the whole list, so rows from an earlier scan do not remain.
                        fileAdapter.replaceData(txtFiles)

                    }
                } else {
                    runOnUiThread {
                        findViewById<View>(R.id.mNoDataView).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvTips).text = "只扫描txt类型文件，并且大于300K"
                        // Tapping the empty-state background scans again.
                        findViewById<TextView>(R.id.tvbg).setOnClickListener {
                            //刷新数据
                            scanFiles()
                        }
                        // The same empty-state setup as in initData.
                        findViewById<TextView>(R.id.tvbutton).visibility = View.GONE
                    }
                }
                Log.d("TAG", "fileScanner: " + txtFiles.size)
            }

            override fun onScanning(paramString: String, progress: Int) {
                Log.d("TAG", "onScanning: " + progress)
            }

            override fun onScanBegin() {
                runOnUiThread {
                    showLoading()
                }
                Log.d("TAG", "onScanBegin: ")
            }

        })

    }

    override fun initData() {
        super.initData()
        // The views and fileAdapter must exist before the empty-state setup below or any scan
        // result uses them.
        buildViews()
        // txtFiles starts empty, so on first entry this branch always runs. The list stays empty
        // until the user taps to start a scan.
        if (txtFiles.size == 0) {
            findViewById<View>(R.id.mNoDataView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTips).text = "只扫描txt类型文件，并且大于300K"
            findViewById<TextView>(R.id.tvbg).setOnClickListener {
                //刷新数据
                scanFiles()
            }
            findViewById<TextView>(R.id.tvbutton).visibility = View.GONE
        }

    }

    override fun initParam() {

        // The dark theme uses a dark status bar with light icons. The light theme uses the accent
        // color with dark icons and fits system windows.
        if (FunUtils.isDarkTheme()) {
            ImmersionBar.with(this).reset()
                    .statusBarDarkFont(false)
                    .statusBarColor(R.color._2A313A)
                    .init()
        } else {
            ImmersionBar.with(this).reset()
                    .navigationBarEnable(false)
                    .statusBarColor(R.color._6964f8)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(true)
                    .init()
        }

    }

    override fun getPageName(): String {
        // Also records the page name on XsApp as a side effect each time this is called.
        XsApp.getInstance().setPageName("意见反馈页")
        return "意见反馈页"
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.at_fileselection
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each row shows the file name and a readable size such as "512.00KB" made from the byte
     * count.
     */
    class FileSelectionAdp : BaseQuickAdapter<FileInfo, BaseViewHolder>(R.layout.at_fileselection_itme) {


        override fun convert(helper: BaseViewHolder, info: FileInfo?) {
            if (info != null) {
                helper.setText(R.id.tvTitle, fileNameOf(info.filePath))
                helper.setText(R.id.tvSize, ConvertUtils.byte2FitMemorySize(info.fileSize))
            }
        }

        private fun fileNameOf(filepath: String?): String? {
            // The name is the last segment after "/". For example,
            // "/storage/emulated/0/Download/a.txt" gives "a.txt", a path without "/" is returned
            // whole, and a null path gives null.
            val split = filepath?.split("/")
            return split?.get(split.size-1)

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (filePath != null) {
            // Posted while the activity is being destroyed, so a listener gets the path after this
            // screen has closed.
            RxBus.getDefault().post(filePath?.let { url -> type?.let { WorksFileUrlEvent(url, it) } })
        }
    }
}
