package com.gartetix.lib_base.rx.transformer

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Ends the pull-to-refresh and load-more animations once the request is over, whether it
 * completed, failed or was disposed.
 */
class SmartRefreshTransformer<T>(private val refreshLayout: SmartRefreshLayout) :
    ObservableTransformer<T, T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            }
    }
}
