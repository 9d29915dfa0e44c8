package com.gartetix.lib_base.rx.transformer

import com.gartetix.lib_base.view.MultipleStatusView
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * Shows the loading and error states of a list; the caller shows the content or the empty view
 * itself when the data arrives.
 */
class MultipleStatusViewTransformer<T>(private val statusView: MultipleStatusView) :
    ObservableTransformer<T, T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // callers compose this before or after NetTransformer, so the subscribing thread
                // may be a worker: the view is changed on the main thread
                AndroidSchedulers.mainThread().scheduleDirect {
                    // a list already on screen stays during pull-to-refresh and load-more
                    if (statusView.getViewStatus() != MultipleStatusView.STATUS_CONTENT) {
                        statusView.showLoading()
                    }
                }
            }
            .doOnError { e ->
                if (e is UnknownHostException || e is ConnectException) {
                    statusView.showNoNetwork()
                } else {
                    statusView.showError()
                }
            }
            .doOnComplete {
                // an answer with an error code arrives without the caller showing anything
                if (statusView.getViewStatus() == MultipleStatusView.STATUS_LOADING) {
                    statusView.showContent()
                }
            }
    }
}
