/*
 * Wraps an Observable so that a loading popup shows on subscribe and is dismissed when the stream
 * completes or fails. The popup is built once per transformer from the given Activity, and items
 * are delivered on the Android main thread.
 */
package com.gartetix.lib_base.rx.transformer

import android.app.Activity
import com.gartetix.lib_base.base.LoadingBasePopupView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class ProgressTransformer<T> constructor(activity: Activity) : ObservableTransformer<T, T> {
    private val subject: Subject<Boolean> = PublishSubject.create<Boolean>()
    var basePopupView: BasePopupView? = null
    private var loadingDataDialog: LoadingBasePopupView = LoadingBasePopupView(activity)

    init {
        // Outside touch and back press are both disabled, so only dismiss() closes the popup.
        basePopupView = XPopup.Builder(activity).hasShadowBg(false)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(loadingDataDialog)
    }

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        // takeUntil completes the stream at the first true from subject, which then dismisses the
        // popup through doOnComplete.
        return upstream.takeUntil(subject.filter { a -> a }.take(1))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { show() }
            .doOnComplete { dismiss() }
            .doOnError { t -> dismiss() }
    }

    //显示dialog
    private fun show() {
        basePopupView?.show()
    }

    //隐藏dialog
    private fun dismiss() {
        basePopupView?.dismiss()
    }
}
