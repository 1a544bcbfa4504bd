/*
 * Base for the app's fragments: it inflates the layout a subclass names, then runs the subclass's
 * view setup and data loading once the view exists. onAttach stores the host as both context and
 * AppCompatActivity, and the loading dialog and onDestroy rely on those fields. Child-view lookups
 * are cached for the life of the view and cleared in onDestroyView. Resume and pause report page
 * start and end to Umeng analytics, and permission results are passed on to PermissionUtil.
 */
package com.norretix.seatodriver.ui.fragment.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.umeng.analytics.MobclickAgent
import com.norretix.seatodriver.app.BaseApplication
import com.norretix.seatodriver.ui.dialog.LoadingDialog
import com.norretix.seatodriver.util.LogUtil
import com.norretix.seatodriver.util.PermissionUtil
import java.util.HashMap

abstract class BaseFragment : Fragment() {
    private var rootView: View? = null
    lateinit var mContext: Context
    lateinit var mActivity: AppCompatActivity
    private val logTag = "Fragment"
    /**
     * Built on first access from mContext, so it must not be touched before onAttach.
     */
    protected val mLoadingDialog: LoadingDialog by lazy { LoadingDialog(mContext) }
    @LayoutRes
    abstract fun getLayoutId(): Int
    abstract fun initViews()
    abstract fun initData()

    // view-cacher
    private var viewCache :HashMap<Int, View?>? = null

    /**
     * Returns null before the view exists. Otherwise each lookup is remembered, though a miss is
     * stored as null and searched again next time.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache==null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view==null) {
            val contentView = getView() ?: return null
            view = contentView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * The root view; throws when called before onCreateView or after onDestroyView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView")

    fun clearViewCache() {
        viewCache?.clear()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.logWithTag(logTag, "onCreateView: ${javaClass.simpleName}")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtil.logWithTag(logTag, "onViewCreated: ${javaClass.simpleName}")
        // Views are set up before data is loaded, so initData can fill them.
        initViews()
        initData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        val hiddenString = if (hidden) {
            "onHiddenChanged  hidden: "
        }
        else {
            "onHiddenChanged  show: "
        }
        LogUtil.logWithTag(logTag, "$hiddenString${javaClass.simpleName}")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(javaClass.name)
    }

    override fun onResume() {
        super.onResume()
        // onPause ends the page under the same class name, which closes this pair.
        MobclickAgent.onPageStart(javaClass.name)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        LogUtil.logWithTag(logTag, "onAttach: ${javaClass.simpleName}")
        mContext = context!!
        // The host must be an AppCompatActivity, or this cast throws.
        mActivity = context as AppCompatActivity
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        LogUtil.logWithTag(logTag, "onAttach: ${javaClass.simpleName}")
        mContext = activity!!
        mActivity = activity as AppCompatActivity

    }

    override fun onDetach() {
        super.onDetach()
        LogUtil.logWithTag(logTag, "onDetach: ${javaClass.simpleName}")
    }

    override fun onDestroy() {
        super.onDestroy()
        mLoadingDialog.dismiss()
        BaseApplication.getSdkHelper(mContext).unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy and must not be returned once a new view
        // is created.
        clearViewCache()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
