/*
 * Declares the callbacks a reading view uses to report page state, loading, purchases, ads and
 * taps back to the reading page. Any implementer must provide every one, since none has a default
 * body.
 */
package com.zalratec.vmnovel.ui.activity.read.listener

import com.zalratec.vmnovel.data.entity.AdBean

/**
 * 阅读视图向阅读页报告的状态与点击。
 */
interface ReadStateListener {
    fun onClickAutoBuy()
    fun onClickBuySomeChapter()
    fun onLoading()
    fun onClickBuyOneChapter()
    fun onChapterChanged(chapter: Int)
    fun onFlip()
    fun onTouchDown()
    fun onClickApiAd(ad: AdBean)
    fun onFreeOfAd()
    fun onClickViewAd(ad: Any)
    fun onShowApiAd(ad: AdBean)
    fun onClickWhileSpeaking()
    fun onCurrentPageType(pageType: Int, actionLen: Int, isChapterEnd: Boolean)
    fun onLoadingFinish()
    fun onClickWhileAutoTurnPage()
    fun onShowViewAd(ad: Any)
    fun onCenterClick()
    fun onClickWhileFullScreen()
    fun onShowLastPage()
    fun onVipClick()
    fun onLoadChapterFail(rest: Int)
}
