package com.gartetix.lib_base.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gartetix.lib_base.rx.transformer.ProgressTransformer
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.components.support.RxFragment
import io.reactivex.ObservableTransformer
import org.greenrobot.eventbus.EventBus

/**
 * Base of every page: inflates getLayoutId() and, once the view exists, calls initView, initData
 * and addListener. It also holds the list paging and the request transformers.
 */
abstract class BaseFragment : RxFragment() {

    /**
     * The page of a paged list, from 1; page 1 replaces the list, later pages are appended.
     */
    var page = 1

    private var lazyLoaded = false

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?, rootView: View)

    abstract fun initData()

    open fun addListener() {}

    open fun useEventBus(): Boolean = false

    /**
     * Called once per view, the first time the page is resumed while not hidden.
     */
    open fun onLazyLoadOnce() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState, view)
        initData()
        addListener()
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            lazyLoad()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) {
            lazyLoad()
        }
    }

    private fun lazyLoad() {
        if (!lazyLoaded) {
            lazyLoaded = true
            onLazyLoadOnce()
        }
    }

    override fun onDestroyView() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
        lazyLoaded = false
        super.onDestroyView()
    }

    fun refreshLoad() {
        page = 1
        getListData()
    }

    fun loadMore() {
        page++
        getListData()
    }

    /**
     * Loads the list page [page]; overrides call super first.
     */
    open fun getListData() {}

    /**
     * Pass-through; list pages return a SmartRefreshTransformer.
     */
    open fun <VT> getRefreshTransformer(): ObservableTransformer<VT, VT> {
        return ObservableTransformer { upstream -> upstream }
    }

    /**
     * Pass-through; list pages return a MultipleStatusViewTransformer.
     */
    open fun <VT> getStatusViewTransformer(): ObservableTransformer<VT, VT> {
        return ObservableTransformer { upstream -> upstream }
    }

    /**
     * A loading dialog shown while the request runs; a new one each call.
     */
    fun <T> getProgressTransformer(): ObservableTransformer<T, T> {
        return ProgressTransformer(requireActivity())
    }

    fun <T> bindUntilOnDestroyEvent(): LifecycleTransformer<T> {
        return bindUntilEvent(FragmentEvent.DESTROY)
    }

    fun startActivity(clz: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(requireActivity(), clz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }
}
