/*
 * Hosts the album screen: a banner app bar, a three-tab pager (all, video, photo) and a selection
 * mode for deleting or selecting media. initData builds the tab pages and keeps typed references
 * to them. Selection, select-all, delete and refresh calls are then forwarded either to all three
 * pages or to the one on the current pager page. The isSelecting property switches selection mode
 * on or off: it swaps header views, locks swiping and tab taps, and posts ViAlbumEvent 1 or 2 over
 * EventBus. The fragment also listens on EventBus and reloads every tab when an event of type 0
 * arrives.
 */
package com.telnevia.edit.ui.fragment.album

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.telnevia.basic.ui.dialog.normal.LoadDialog
import com.telnevia.edit.R
import com.telnevia.edit.adapter.ViAlbumPageAdapter
import com.telnevia.edit.base.ViBaseFragment
import com.telnevia.edit.customize.ViNoScrollViewPager
import com.telnevia.edit.customize.dialog.ActionSheetDialog
import com.telnevia.edit.event.ViAlbumEvent
import com.telnevia.edit.ui.activity.ViMainActivity
import com.telnevia.edit.ui.activity.ViMediaClipActivity
import com.telnevia.edit.ui.activity.ViSmartMediaActivity
import com.telnevia.edit.utils.ViLogUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.snail.commons.utils.UiUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ViAlbumFragment : ViBaseFragment(), View.OnClickListener {
    private var loadDialog: LoadDialog? = null
    private var operationView: View? = null
    private var operationViewContainer: ViewGroup? = null
    private var mContext: Context? = null
    /**
     * Set in onAttach from the host activity type and read once in initView, so it must be set
     * before the view is built.
     */
    private var isGoneBackIcon: Boolean = false// 去除导航栏回退键
    override fun getContentView(): Int {
        return R.layout.fragment_album
    }

    private var mPageAdapter: ViAlbumPageAdapter? = null
    private var mViewPager: ViNoScrollViewPager? = null
    private var mAllFragment: ViAllFragment? = null
    private var mImagesFragment: ViImagesFragment? = null
    private var mVideoFragment: ViVideoFragment? = null
    private var mTabLayout: TabLayout? = null
    /**
     * Backing field for isSelecting; only the setter and initData write it.
     */
    private var mIsSelect = false
    private var mBtEditFree: Button? = null
    private var mBtEditIntelligent: Button? = null
    private var toolbar: Toolbar? = null
    private var appBarLayout: AppBarLayout? = null
    private var mTvSelectNumber: TextView? = null
    private var mTvSelectCancle: TextView? = null
    private var mTvAlbumPrompt: TextView? = null//相册选择提示
    private var mTvAlbumTitle: TextView? = null
    private var mIvBack: ImageView? = null
    /**
     * Order matches pager positions 0, 1, 2 and the position checks in deleteSelected and
     * selectAll, so reordering one without the others mismatches titles and pages.
     */
    private val title = arrayOf(R.string.vi_edit_index_all, R.string.vi_edit_index_video, R.string.vi_edit_index_photo)

    companion object {
        private const val TAG = "ViAlbumFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guard avoids registering twice, which EventBus rejects; onDestroy undoes this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    /**
     * Last count reported through setSelectNumber; selectAll uses it to choose between selecting
     * all and clearing.
     */
    private var mSelectNumber = 0
    override fun initView(view: View) {
        super.initView(view)
        mBtEditFree = view.findViewById(R.id.bt_edit_free)
        mBtEditIntelligent = view.findViewById(R.id.bt_edit_intelligent)
        mTabLayout = view.findViewById(R.id.tabLayout)
        mViewPager = view.findViewById(R.id.viewPager)
        toolbar = view.findViewById(R.id.toolbar)
        appBarLayout = view.findViewById(R.id.appBar)
        //调整banner的高
        var widthPixels = this.context!!.resources.displayMetrics.widthPixels/* 获取屏幕宽度 */
        var layoutParams = appBarLayout!!.layoutParams
        appBarLayout!!.layoutParams = layoutParams;
        val options = BitmapFactory.Options()
        // Only the bitmap's bounds are decoded, so outWidth and outHeight are filled without
        // loading pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, R.drawable.banner, options)
        layoutParams.height = (widthPixels.toFloat() * options.outHeight / options.outWidth).toInt()
        mTvAlbumTitle = view.findViewById(R.id.tv_album_title)
        mTvAlbumPrompt = view.findViewById(R.id.tv_prompt_select)
        mTvSelectNumber = view.findViewById(R.id.tv_select_number)
        mTvSelectCancle = view.findViewById(R.id.tv_select_cancle)
        mIvBack = view.findViewById(R.id.iv_back)
        if (isGoneBackIcon) {// 去除导航栏回退键
            mIvBack!!.visibility = View.GONE
        } else {
            mIvBack!!.visibility = View.VISIBLE
        }
        // initData must run before initListener, because the listeners use the tabs, pager and
        // adapter it creates.
        initData()
        initListener()
        // The operation bar is built only if setOperationViewContainer was called before the view
        // was created; otherwise operationView stays null and startSelect and cancelSelect skip
        // it.
        if (operationViewContainer != null) {
            // Inflating with a root attaches the layout to the container and returns the
            // container, so the inner bar is looked up by id.
            operationView = layoutInflater.inflate(R.layout.include_album_secelt, operationViewContainer).findViewById(R.id.ll_album_select)
            var layoutParams = operationView!!.layoutParams
            layoutParams?.height = UiUtils.dp2px(56f)
            operationView!!.layoutParams = layoutParams
            operationView!!.isFocusable = true
            operationView!!.isClickable = true
            operationView!!.findViewById<View>(R.id.iv_album_delete).setOnClickListener {
                // Deletion runs only after the user taps the red sheet item; the sheet cannot be
                // dismissed by touching outside.
                ActionSheetDialog(this.activity!!).builder()
                        .setTitle(getString(R.string.vi_delect_prompt))
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .addSheetItem(getString(R.string.vi_delect), ActionSheetDialog.SheetItemColor.Red,
                                object : ActionSheetDialog.OnSheetItemClickListener {
                                    override fun onClick(which: Int) {
                                        deleteSelected()
                                    }
                                }).show()
            }
            operationView!!.findViewById<View>(R.id.iv_album_select_all).setOnClickListener {
                selectAll()
            }
        }
    }

    private fun initData() {
        mIsSelect = false
        // Each tab gets a custom view from getTabView, which needs mContext from onAttach.
        mTabLayout!!.addTab(mTabLayout!!.newTab().setCustomView(getTabView(0)))
        mTabLayout!!.addTab(mTabLayout!!.newTab().setCustomView(getTabView(1)))
        mTabLayout!!.addTab(mTabLayout!!.newTab().setCustomView(getTabView(2)))
        mPageAdapter = ViAlbumPageAdapter(childFragmentManager, mTabLayout!!.tabCount)
        mViewPager!!.adapter = mPageAdapter
        // The casts assume the adapter returns the all, video and images fragments at positions 0,
        // 1 and 2; any other type throws ClassCastException.
        mAllFragment = mPageAdapter!!.getItem(0) as ViAllFragment
        mVideoFragment = mPageAdapter!!.getItem(1) as ViVideoFragment
        mImagesFragment = mPageAdapter!!.getItem(2) as ViImagesFragment
    }


    fun getTabView(position: Int): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_tab, null)
        val textView = view.findViewById<View>(R.id.tv_title) as TextView
        textView.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorBlack))
        textView.text = getString(title[position])
        return view
    }

    private fun initListener() {

        // Together with the tab listener below, this keeps the pager and the tab strip in sync in
        // both directions.
        mViewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mTabLayout))

        mTabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                mViewPager!!.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // The offset equals minus the total scroll range only when the bar is fully collapsed.
        // Only then does the toolbar get the theme color, and isAdded guards the context lookup.
        appBarLayout!!.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, offset ->
            if (offset == -layout.totalScrollRange && isAdded) {//吸顶状态
                toolbar!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorTheme))
            } else {
                toolbar!!.background = null
            }
        })

        mBtEditFree!!.setOnClickListener(this)
        mBtEditIntelligent!!.setOnClickListener(this)
        mTvSelectCancle!!.setOnClickListener(this)
        mIvBack!!.setOnClickListener(this)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // The back icon shows only when the fragment sits inside ViMainActivity. This runs in
        // onAttach so the flag is ready before initView reads it.
        isGoneBackIcon = !(mContext is ViMainActivity)
    }

    fun setOperationViewContainer(operationViewContainer: ViewGroup) {
        this.operationViewContainer = operationViewContainer
    }

    /**
     * The setter runs startSelect or cancelSelect on every assignment, even when the value is
     * unchanged, so each call repeats the view changes and posts another event.
     */
    var isSelecting: Boolean
        get() = mIsSelect
        set(isSelect) {
            if (isSelect) {//是否是选择模式
                startSelect()
            } else {
                cancelSelect()
            }
            mIsSelect = isSelect

        }

    //加载提示框
    private fun setLoadingDialogVisible(isShow: Boolean) {
        // The dialog is created lazily and reused while shown; hiding dismisses it and drops the
        // reference so the next show builds a fresh one.
        if (isShow) {
            if (loadDialog == null) {
                loadDialog = LoadDialog(this.activity!!)
            }
            loadDialog!!.show()
        } else {
            if (loadDialog != null) {
                loadDialog!!.dismiss()
            }
            loadDialog = null
        }
    }

    //取消编辑状态
    fun cancelSelect() {
        // All three pages are cleared, not only the visible one, because selection mode is left as
        // a whole.
        mAllFragment!!.cancelSelect()
        mImagesFragment!!.cancelSelect()
        mVideoFragment!!.cancelSelect()
        if (operationView != null) {
            operationView!!.visibility = View.GONE
        }
        mTvAlbumTitle!!.visibility = View.VISIBLE
        mTvAlbumPrompt!!.visibility = View.GONE
        mTvSelectNumber!!.visibility = View.GONE
        mTvSelectCancle!!.visibility = View.GONE
        mViewPager!!.setScrosllEnabled(true)
        // The TabLayout's first child is cast to the LinearLayout holding the tab views, and each
        // tab view is made clickable again; startSelect does the reverse.
        var mLinCancelTouch: LinearLayout = mTabLayout!!.getChildAt(0) as LinearLayout
        var count = mLinCancelTouch.childCount
        for (i in 0 until count) {
            mLinCancelTouch.getChildAt(i)?.isClickable = true
        }
        // 2: 取消选择
        EventBus.getDefault().post(ViAlbumEvent(2))
    }

    //删除选中的
    fun deleteSelected() {
        // With no pager the method returns before the loading dialog is shown, so no dialog is
        // left open.
        if (mViewPager == null) {
            return
        }
        setLoadingDialogVisible(true)
        // Only the page currently shown deletes its selection. The loading dialog stays up until
        // dissDialog is called, since nothing else here hides it.
        when (mViewPager!!.currentItem) {
            0 -> mAllFragment!!.delectSelect()
            1 -> mVideoFragment!!.delectSelect()
            2 -> mImagesFragment!!.delectSelect()
            else -> {
            }
        }
        // Leaving selection mode here also posts event 2 and restores tab and swipe input.
        isSelecting = false
    }

    fun dissDialog() {
        setLoadingDialogVisible(false)
    }

    //刷新所有Fragment数据
    fun refreshAlbum() {
        if (mAllFragment != null) {
            mAllFragment!!.getAlbum()
        }
        if (mImagesFragment != null) {
            mImagesFragment!!.getAlbum()
        }
        if (mVideoFragment != null) {
            mVideoFragment!!.getAlbum()
        }
        // Selection mode is reset only when all three pages exist, so a refresh before initData
        // has run leaves it untouched.
        if (mAllFragment != null && mImagesFragment != null && mVideoFragment != null) {//刷新后取消勾选全部
            isSelecting = false

        }
    }

    //开始编辑状态
    private fun startSelect() {
        if (operationView != null) {
            operationView!!.visibility = View.VISIBLE
        }
        mTvAlbumTitle!!.visibility = View.GONE
        mTvAlbumPrompt!!.visibility = View.VISIBLE
        mTvSelectNumber!!.visibility = View.VISIBLE
        mTvSelectCancle!!.visibility = View.VISIBLE
        // Swiping is locked so the page being selected in stays on screen until selection ends.
        mViewPager!!.setScrosllEnabled(false)
        var mLinCancelTouch: LinearLayout = mTabLayout!!.getChildAt(0) as LinearLayout
        var count = mLinCancelTouch.childCount
        for (i in 0 until count) {
            mLinCancelTouch.getChildAt(i)?.isClickable = false
        }
        // 1: 开始选择
        EventBus.getDefault().post(ViAlbumEvent(1))
    }

    //实时显示选中了多少个
    fun setSelectNumber(number: Int) {
        mSelectNumber = number
        // Only the number is shown; the prompt text beside it is a separate view.
        mTvSelectNumber!!.text = number.toString()
    }

    //全选或全不选
    fun selectAll() {
        // With nothing selected the current page selects everything; with any selection it clears
        // instead. For example, 3 selected gives setselectAll(false).
        var isCheckAll = mSelectNumber == 0
        if (mViewPager != null) {
            when (mViewPager!!.currentItem) {
                0 -> mAllFragment!!.setselectAll(isCheckAll)
                1 -> mVideoFragment!!.setselectAll(isCheckAll)
                2 -> mImagesFragment!!.setselectAll(isCheckAll)
                else -> {
                }
            }
        }
    }

    /**
     * Both edit buttons open a new activity without extras; cancel leaves selection mode, and back
     * closes the host activity.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.bt_edit_free) {
            val freeEditIntent = Intent(mContext, ViMediaClipActivity::class.java)
            startActivity(freeEditIntent)
        } else if (id == R.id.bt_edit_intelligent) {
            val smartEditIntent = Intent(mContext, ViSmartMediaActivity::class.java)
            startActivity(smartEditIntent)
        } else if (id == R.id.tv_select_cancle) {
            isSelecting = false
        } else if (id == R.id.iv_back) {
            this.activity!!.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread, since refreshAlbum touches views. The fragment also receives
     * its own type 1 and 2 posts but acts only on type 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun renewAlbum(event: ViAlbumEvent) {
        ViLogUtils.e("event.tpye:${event.tpye}")
        when (event.tpye) {
            // 0: 刷新相册
            0 -> refreshAlbum()
        }
    }
}
