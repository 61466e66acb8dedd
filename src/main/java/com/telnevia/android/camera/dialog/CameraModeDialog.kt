/*
 * Shows a bottom-anchored grid dialog that lists camera modes and saves the mode the user taps.
 * The mode list is built once, when the dialog is created, from the stored photo-or-video flag;
 * each tap writes a mode number to a key-value store and posts an EventData on the module's event
 * bus. Each time the dialog is shown, onShow starts an orientation listener and calls updataView,
 * which resizes each bound cell's icon and marks the cell that matches the stored mode. When the
 * device turns, the listener moves the dialog to the top or bottom edge and rotates the cells;
 * onDismiss stops the listener.
 */
package com.telnevia.android.camera.dialog

import android.app.Activity
import android.graphics.Color
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telnevia.android.camera.InternalCameraModule
import com.telnevia.android.camera.R
import com.telnevia.android.camera.adapter.MenuRecyclerAdapter
import com.telnevia.android.camera.entity.EventData
import com.telnevia.basic.model.OrientationListener
import com.telnevia.basic.util.getMMKV
import com.snail.commons.entity.SolidDrawableBuilder
import com.snail.commons.utils.ImageUtils
import com.snail.commons.utils.Logger
import com.snail.commons.utils.UiUtils
import com.snail.widget.dialog.BaseDialog

/**
 * BaseDialog inflates dialog_camera_mode into view, so the findViewById calls in the property
 * initializers below depend on that inflation having already happened.
 */
class CameraModeDialog constructor(activity: Activity) :
    BaseDialog(activity, R.layout.dialog_camera_mode) {
    private val root: View = view.findViewById(R.id.root)
    private val recyclerViewCameraMode: RecyclerView = view.findViewById(R.id.recyclerViewCameraMode)

    /**
     * Built once, when the dialog is created, and shared by the span lookup, the click handler and
     * the adapter, so a position means the same item in all three; changing the photo/video flag
     * afterwards does not rebuild this list.
     */
    private val items: List<MenuRecyclerAdapter.Item> = getAdapterData()
    private val adapter: MenuRecyclerAdapter<MenuRecyclerAdapter.Item> =
        MenuRecyclerAdapter(items)
    /**
     * Last orientation handled by the listener; it is compared against each new callback so the
     * dialog is only repositioned when the value changes.
     */
    private var currentRotation: Int = 0
    /**
     * Created lazily on the first onShow and kept for later shows, so only one listener object
     * exists for each dialog.
     */
    private var orientationListener: OrientationListener? = null

    init {
        setGravity(Gravity.BOTTOM)
        setOffset(0, UiUtils.dp2px(100f))
        // The dialog is as wide as the screen and four fifths as tall as that width, for example
        // 1080 px wide gives 864 px tall.
        setSize(UiUtils.getDisplayScreenWidth(), UiUtils.getDisplayScreenWidth() * 4 / 5)
        setAnimation(R.anim.dialog_in_from_bottom)

        // Black background with 5 dp rounded corners, drawn on the root view rather than the
        // dialog window.
        root.background = ImageUtils.createDrawable(Color.BLACK, UiUtils.dp2pxF(5f))

        // A four-column grid in which each mode cell takes one column.
        val gridLayoutManager = GridLayoutManager(context, 4)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                //如果为文本，占满一行
                val item = items[position]
                // Types 0 and 1 span all four columns, so a type 1 separator row (added with a
                // null cell in getAdapterData) starts a new line; type 2 mode cells take one
                // column each, giving four per row.
                return when (item.type) {
                    0, 1 -> {
                        4
                    }
                    else -> {
                        1
                    }
                }
            }
        }

        recyclerViewCameraMode.layoutManager = gridLayoutManager
        recyclerViewCameraMode.adapter = adapter

        // Registered after the adapter is attached; until then the adapter has no click handler.
        adapterClickListener()
    }


    /**
     * On a tap, handleChecked updates the highlight first, then only type 2 items are acted on.
     * The cell title is compared with each mode's string resource; a photo mode stores 1 to 7
     * under the phone key, a video mode stores 8 to 14 under the video key, and the same number is
     * posted as the EventData payload.
     */
    private fun adapterClickListener() {
        adapter.onCellClickListener = { position, holders ->
            val item = items[position]
            handleChecked(position, holders)

            if (item.type == 2) {//表示为菜单项
                val cell = item.cell
                // Type 2 items are always built with a non-null cell in getAdapterData, so the
                // forced unwrap holds for the items this dialog creates.
                val title = cell!!.title
                if (title == context.getString(R.string.tv_free_panorama)) {     //徒手全景
                    // Photo mode numbers stored here (1 to 7) are the values updataView matches
                    // against photo cell ids 20 to 26 when the dialog is next shown.
                    getMMKV().encode("mmkv_camera_phone_mode_selected", 1)
                    InternalCameraModule.instance.eventBus.post(
                        EventData(
                            "com.feiyu.camera_mode_notify",
                            1
                        )
                    )
                    //切换成拍照模式
                } else if (title == context.getString(R.string.tv_ultra_wide_angle)) {// 超广角
                    getMMKV().encode("mmkv_camera_phone_mode_selected", 2)
                    InternalCameraModule.instance.eventBus.post(
                        EventData(
                            "com.feiyu.camera_mode_notify",
                            2
                        )
                    )
                    //切换成拍照模式
                } else if (title == context.getString(R.string.tv_180_panorama)) {// 180度全景
                    getMMKV().encode("mmkv_camera_phone_mode_selected", 3)
                    InternalCameraModule.instance.eventBus.post(
                        EventData(
                            "com.feiyu.camera_mode_notify",
                            3
                        )
                    )
                    //切换成拍照模式
                } else if (title == context.getString(R.string.tv_360_panorama)) {// 360度全景
                    getMMKV().encode("mmkv_camera_phone_mode_selected", 4)
                    InternalCameraModule.instance.eventBus.post(
                        EventData(
                            "com.feiyu.camera_mode_notify",
                            4
                        )
                    )
                    //切换成拍照模式
                } else if (title == context.getString(R.string.tv_normal_photo)) {// 普通拍照
                    getMMKV().encode("mmkv_camera_phone_mode_selected", 5)
                    InternalCameraModule.instance.eventBus.post(
                        EventData(
                            "com.feiyu.camera_mode_notify",
                            5
                        )
                    )
                    //切换成拍照模式
                } else if (title == context.getString(R.string.tv_overlapping_image)) {// 重叠成像
                    getMMKV().encode("mmkv_camera_phone_mode_selected", 6)
                    InternalCameraModule.instance.eventBus.post(
                        EventData(
                            "com.feiyu.camera_mode_notify",
                            6
                        )
                    )
                    //切换成拍照模式
                } else if (title == context.getString(R.string.tv_light_rail_mode)) {// 轨道模式
                    getMMKV().encode("mmkv_camera_phone_mode_selected", 7)
                    InternalCameraModule.instance.eventBus.post(
                        EventData(
                            "com.feiyu.camera_mode_notify",
                            7
                        )
                    )
                    //切换成拍照模式
                } else if (title == context.getString(R.string.tv_static_delay)) {// 静态延时
                    // Static delay, motion delay, track delay and Hitchcock close the dialog
                    // before saving the mode; the other choices leave it open.
                    dismiss()
                    // Video mode numbers stored here (8 to 14) are matched in updataView against
                    // cell id plus 7, so 8 selects the cell with id 1.
                    getMMKV().encode("mmkv_camera_video_mode_selected", 8)
                    InternalCameraModule.instance.eventBus.post(
                        EventData(
                            "com.feiyu.camera_mode_notify",
                            8
                        )
                    )
                    //切换成录像模式
                } else if (title == context.getString(R.string.tv_motion_delay)) {// 动态延时
                    dismiss()
                    getMMKV().encode("mmkv_camera_video_mode_selected", 9)
                    InternalCameraModule.instance.eventBus.post(
                        EventData(
                            "com.feiyu.camera_mode_notify",
                            9
                        )
                    )
                    //切换成录像模式
                } else if (title == context.getString(R.string.tv_track_delay)) {// 轨迹延时
                    dismiss()
                    getMMKV().encode("mmkv_camera_video_mode_selected", 10)
                    InternalCameraModule.instance.eventBus.post(
                        EventData(
                            "com.feiyu.camera_mode_notify", 10
                        )
                    )
                    //切换成录像模式
                } else if (title == context.getString(R.string.tv_normal_video)) {// 普通录像
                    // Normal video is 11, the same value updataView writes as the default when no
                    // video mode has been stored yet.
                    getMMKV().encode("mmkv_camera_video_mode_selected", 11)
                    InternalCameraModule.instance.eventBus.post(
                        EventData(
                            "com.feiyu.camera_mode_notify", 11
                        )
                    )
                    //切换成录像模式
                } else if (title == context.getString(R.string.tv_slow_motion)) {// 慢动作
                    getMMKV().encode("mmkv_camera_video_mode_selected", 12)
                    InternalCameraModule.instance.eventBus.post(
                        EventData(
                            "com.feiyu.camera_mode_notify",
                            12
                        )
                    )
                    //切换成录像模式
                } else if (title == context.getString(R.string.tv_light_rail_video_mode)) {// 轨道模式
                    getMMKV().encode("mmkv_camera_video_mode_selected", 13)
                    InternalCameraModule.instance.eventBus.post(
                        EventData(
                            "com.feiyu.camera_mode_notify",
                            13
                        )
                    )
                    //切换成录像模式
                } else if (title == context.getString(R.string.tv_hitchcock)) {// 希区柯克
                    // The Hitchcock cell has id 7, so updataView marks it selected when the stored
                    // video mode is 14.
                    dismiss()
                    getMMKV().encode("mmkv_camera_video_mode_selected", 14)
                    InternalCameraModule.instance.eventBus.post(
                        EventData(
                            "com.feiyu.camera_mode_notify",
                            14
                        )
                    )
                    //切换成录像模式
                }
            }
        }
    }


    /**
     * 当前元素被选中
     */
    private fun handleChecked(
        position: Int,
        holders: SparseArray<MenuRecyclerAdapter<MenuRecyclerAdapter.Item>.CellViewHolder>
    ) {
        // The holders array is keyed by adapter position and only holds view holders the adapter
        // has recorded; items not in it keep whatever selected state they had.
        val size = holders.size()
        for (i in 0 until size) {
            val key = holders.keyAt(i)
            // Exactly one icon ends up selected, the one whose key equals the tapped position;
            // every other recorded icon is cleared, so a second tap on another cell moves the
            // highlight.
            holders.valueAt(i).ivRecyclerItem.isSelected = key == position
        }
    }

    /**
     * Order matters: the listener is started and the current orientation is read before updataView
     * runs, and super.onShow is called last, after the cells have been resized and marked.
     */
    override fun onShow() {
        // The listener is built on the first show only; later shows restart the same instance,
        // which onDismiss stopped.
        if (orientationListener == null) {
            orientationListener = object : OrientationListener(activity) {//创建监听旋转监听
                override fun onOrientationChanged(orientation: Int) {
                    // For example, a change from 0 to 90 moves the dialog to the top edge and
                    // turns every cell 90 degrees, while a second callback that reports 90 again
                    // does nothing.
                    if (orientation != currentRotation) {
                        currentRotation = orientation //记录当前旋转值
                        val degrees: Float
                        when (currentRotation) {
                            // Sideways orientations rotate each cell on its own and leave the
                            // recycler view's rotation unchanged.
                            90 -> {
                                setGravity(Gravity.TOP)
                                degrees = 90f
                            }
                            270 -> {
                                setGravity(Gravity.BOTTOM)
                                degrees = 270f
                            }
                            // Upside down: the whole list is rotated 180 degrees and the cells go
                            // back to 0, so they turn together with the list instead of twice.
                            180 -> {
                                setGravity(Gravity.TOP)
                                degrees = 0f
                                recyclerViewCameraMode.rotation = currentRotation.toFloat()
                            }
                            0 -> {
                                degrees = 0f
                                setGravity(Gravity.BOTTOM)
                                recyclerViewCameraMode.rotation = currentRotation.toFloat()
                            }
                            else -> {
                                // Any value other than 0, 90, 180 or 270 returns without touching
                                // the views, but currentRotation has already been set to that
                                // value.
                                return
                            }
                        }

                        // Only view holders the adapter has recorded are rotated; the loop goes
                        // through all of them.
                        val size = adapter.holders.size()
                        for (i in 0 until size) {
                            val viewHolder = adapter.holders.valueAt(i)
                            val itemView = viewHolder.itemView
                            itemView.rotation = degrees
                        }
                    }
                }
            }
        }
        // Started on every show, so the listener can be stopped in onDismiss and started again
        // without being created again.
        orientationListener!!.start()

        // Takes the listener's current value, so a later callback that reports the same
        // orientation does not reposition the dialog.
        currentRotation = orientationListener!!.currentOrientation
        // Re-marks the stored mode on each show, because the stored mode may have changed while
        // the dialog was hidden.
        updataView()

        super.onShow()
    }

    /**
     * Builds the mode list from the stored photo-or-video flag. Video gives static delay and
     * Hitchcock, a separator, then normal video, slow motion and rail video (cell ids 1, 7, 4, 5,
     * 6). Photo gives four panorama and wide-angle modes, a separator, then three more (cell ids
     * 20 to 26).
     */
    private fun getAdapterData(): MutableList<MenuRecyclerAdapter.Item> {

        // Shared builder for the cell backgrounds: gray normally, white when selected, with 12 dp
        // corners. build() is called once for each cell, so each cell gets its own drawable.
        val builder = SolidDrawableBuilder()
        builder.setNormalColor(ContextCompat.getColor(context, R.color.bg_color_gray))
        builder.setSelectedColor(ContextCompat.getColor(context, R.color.white))
        builder.round(UiUtils.dp2pxF(12f))

        val items =
            ArrayList<MenuRecyclerAdapter.Item>()


        // Read from the store while the property initializers run, before the init block, so the
        // mode list follows the flag as it was stored when the dialog was created.
        if (getMMKV().decodeBool("mmkv_camera_video_or_photo", false)) {//是录像模式
            items.add(
                MenuRecyclerAdapter.Item(
                    2,
                    null,
                    MenuRecyclerAdapter.Cell(
                        R.drawable.camera_static_delay_selector,
                        context.getString(R.string.tv_static_delay),
                        1,
                        builder.build()
                    )
                )
            )
            items.add(
                MenuRecyclerAdapter.Item(
                    2,
                    null,
                    MenuRecyclerAdapter.Cell(
                        R.drawable.camera_hitchcock_selector,
                        context.getString(R.string.tv_hitchcock),
                        7,
                        builder.build()
                    )
                )
            )
            // A type 1 item with no cell is the full-width separator row. With two video cells in
            // front of it, it sits at position 2 and pushes normal video onto a new row.
            items.add(MenuRecyclerAdapter.Item(1, null, null))
            //普通模式
            items.add(
                MenuRecyclerAdapter.Item(
                    2,
                    null,
                    MenuRecyclerAdapter.Cell(
                        R.drawable.camera_normal_video_selector,
                        context.getString(R.string.tv_normal_video),
                        4,
                        builder.build()
                    )
                )
            )
            items.add(
                MenuRecyclerAdapter.Item(
                    2,
                    null,
                    MenuRecyclerAdapter.Cell(
                        R.drawable.camera_slow_motion_selector,
                        context.getString(R.string.tv_slow_motion),
                        5,
                        builder.build()
                    )
                )
            )
            items.add(
                MenuRecyclerAdapter.Item(
                    2,
                    null,
                    MenuRecyclerAdapter.Cell(
                        R.drawable.camera_light_rail_mode_selector,
                        context.getString(R.string.tv_light_rail_video_mode),
                        6,
                        builder.build()
                    )
                )
            )
        } else {//是拍照模式
            // Photo cells use ids 20 to 26, so their ids never overlap the video ids 1 to 7 that
            // updataView checks.
            items.add(
                MenuRecyclerAdapter.Item(
                    2,
                    null,
                    MenuRecyclerAdapter.Cell(
                        R.drawable.camera_free_panorama_selector,
                        context.getString(R.string.tv_free_panorama),
                        20,
                        builder.build()
                    )
                )
            )
            items.add(
                MenuRecyclerAdapter.Item(
                    2,
                    null,
                    MenuRecyclerAdapter.Cell(
                        R.drawable.camera_ultra_wide_angle_selector,
                        context.getString(R.string.tv_ultra_wide_angle),
                        21,
                        builder.build()
                    )
                )
            )
            items.add(
                MenuRecyclerAdapter.Item(
                    2,
                    null,
                    MenuRecyclerAdapter.Cell(
                        R.drawable.camera_180_panorama_selector,
                        context.getString(R.string.tv_180_panorama),
                        22,
                        builder.build()
                    )
                )
            )
            items.add(
                MenuRecyclerAdapter.Item(
                    2,
                    null,
                    MenuRecyclerAdapter.Cell(
                        R.drawable.camera_360_panorama_selector,
                        context.getString(R.string.tv_360_panorama),
                        23,
                        builder.build()
                    )
                )
            )

            // Separator at position 4, after a full row of four photo cells.
            items.add(MenuRecyclerAdapter.Item(1, null, null))
            //普通模式
            items.add(
                MenuRecyclerAdapter.Item(
                    2,
                    null,
                    MenuRecyclerAdapter.Cell(
                        R.drawable.camera_normal_photo_selector,
                        context.getString(R.string.tv_normal_photo),
                        24,
                        builder.build()
                    )
                )
            )
            items.add(
                MenuRecyclerAdapter.Item(
                    2,
                    null,
                    MenuRecyclerAdapter.Cell(
                        R.drawable.camera_overlapping_image_selector,
                        context.getString(R.string.tv_overlapping_image),
                        25,
                        builder.build()
                    )
                )
            )
            items.add(
                MenuRecyclerAdapter.Item(
                    2,
                    null,
                    MenuRecyclerAdapter.Cell(
                        R.drawable.camera_light_rail_mode_selector,
                        context.getString(R.string.tv_light_rail_mode),
                        26,
                        builder.build()
                    )
                )
            )
        }

        // Returns the mutable list that becomes the adapter's data; the dialog never changes it
        // after construction.
        return items
    }

    /**
     * Stops orientation callbacks while the dialog is hidden; the null check covers a dismiss that
     * happens before the first show.
     */
    override fun onDismiss() {
        orientationListener?.stop()
        super.onDismiss()
    }


    /**
     * For each recorded view holder, sets the icon to 60 by 50 dp and marks it selected if its
     * cell id matches the stored mode. It only ever sets selected to true and never clears it, so
     * a highlight set earlier by a tap is left as it is.
     */
    private fun updataView() {
        val size = adapter.holders.size()
        for (i in 0 until size) {
            val viewHolder =
                adapter.holders.valueAt(i) as MenuRecyclerAdapter<MenuRecyclerAdapter.Item>.CellViewHolder
            val layoutParams = viewHolder.ivRecyclerItem.layoutParams
            layoutParams.width = UiUtils.dp2px(60f)
            layoutParams.height = UiUtils.dp2px(50f)
            viewHolder.ivRecyclerItem.layoutParams = layoutParams
            // All three stored values are read again for every holder inside the loop, not once
            // before it.
            val mmkv_camera_video_or_photo = getMMKV().decodeBool("mmkv_camera_video_or_photo", false)  //是否是录像模式

            var mmkv_camera_phone_mode_selected =
                getMMKV().decodeInt("mmkv_camera_phone_mode_selected")// 拍照模式的Mode
            var mmkv_camera_video_mode_selected =
                getMMKV().decodeInt("mmkv_camera_video_mode_selected")// 录像模式的Mode
            // A decoded value of 0 is treated as "nothing chosen yet" and is replaced with normal
            // photo (5), which is also written back so later reads return 5.
            if (mmkv_camera_phone_mode_selected == 0) {
                //初始化为普通拍照
                getMMKV().encode("mmkv_camera_phone_mode_selected", 5)
                mmkv_camera_phone_mode_selected = 5
            }

            if (mmkv_camera_video_mode_selected == 0) {
                //初始化为普通录像
                getMMKV().encode("mmkv_camera_video_mode_selected", 11)
                mmkv_camera_video_mode_selected = 11
            }

            // Logs each holder's cell id at error level every time the dialog is shown.
            Logger.e("updataView", " holder.getCellId() = " + viewHolder.getCellId() + " ")

            // The stored photo-or-video flag decides which set of cell ids is checked, the same
            // flag getAdapterData used to build the list.
            if (mmkv_camera_video_or_photo) {
                // A video cell is selected when the stored mode is its cell id plus 7, for example
                // cell 4 (normal video) with mode 11.
                when (viewHolder.getCellId()) {
                    1 -> {
                        if (mmkv_camera_video_mode_selected == 8) {
                            viewHolder.ivRecyclerItem.isSelected = true
                        }
                    }
                    2 -> {
                        if (mmkv_camera_video_mode_selected == 9) {
                            viewHolder.ivRecyclerItem.isSelected = true
                        }
                    }
                    3 -> {
                        if (mmkv_camera_video_mode_selected == 10) {
                            viewHolder.ivRecyclerItem.isSelected = true
                        }
                    }
                    4 -> {
                        if (mmkv_camera_video_mode_selected == 11) {
                            viewHolder.ivRecyclerItem.isSelected = true
                        }
                    }
                    5 -> {
                        if (mmkv_camera_video_mode_selected == 12) {
                            viewHolder.ivRecyclerItem.isSelected = true
                        }
                    }
                    6 -> {
                        if (mmkv_camera_video_mode_selected == 13) {
                            viewHolder.ivRecyclerItem.isSelected = true
                        }
                    }
                    7 -> {
                        if (mmkv_camera_video_mode_selected == 14) {
                            viewHolder.ivRecyclerItem.isSelected = true
                        }
                    }
                }
            } else {
                // A photo cell is selected when the stored mode is its cell id minus 19, for
                // example cell 24 (normal photo) with mode 5.
                when (viewHolder.getCellId()) {
                    20 -> {
                        if (mmkv_camera_phone_mode_selected == 1) {
                            viewHolder.ivRecyclerItem.isSelected = true
                        }
                    }
                    21 -> {
                        if (mmkv_camera_phone_mode_selected == 2) {
                            viewHolder.ivRecyclerItem.isSelected = true
                        }
                    }
                    22 -> {
                        if (mmkv_camera_phone_mode_selected == 3) {
                            viewHolder.ivRecyclerItem.isSelected = true
                        }
                    }
                    23 -> {
                        if (mmkv_camera_phone_mode_selected == 4) {
                            viewHolder.ivRecyclerItem.isSelected = true
                        }
                    }
                    24 -> {
                        if (mmkv_camera_phone_mode_selected == 5) {
                            viewHolder.ivRecyclerItem.isSelected = true
                        }
                    }
                    25 -> {
                        if (mmkv_camera_phone_mode_selected == 6) {
                            viewHolder.ivRecyclerItem.isSelected = true
                        }
                    }
                    26 -> {
                        if (mmkv_camera_phone_mode_selected == 7) {
                            viewHolder.ivRecyclerItem.isSelected = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks every nested level of root and makes the TextView whose id equals tv's id white and
     * every other TextView gray; children that are neither TextView nor ViewGroup are skipped.
     */
    private fun checkTextView(root: View, tv: TextView) {
        if (root is ViewGroup) {
            val childCount = root.childCount
            for (i in 0 until childCount) {
                val child = root.getChildAt(i)
                if (child is TextView) {
                    if (tv.id == child.id) {
                        child.setTextColor(ContextCompat.getColor(context, R.color.white))
                    } else {
                        child.setTextColor(ContextCompat.getColor(context, R.color.text_color_gray))
                    }

                } else if (child is ViewGroup) {
                    checkTextView(child, tv)
                }
            }
        }
    }

    /**
     * Unlike checkTextView, this checks only the direct children of root. The ImageView with the
     * same id as iv becomes selected and any other ImageView child is cleared.
     */
    private fun checkImageView(root: View, iv: ImageView) {
        if (root is ViewGroup) {
            val childCount = root.childCount
            for (i in 0 until childCount) {
                val child = root.getChildAt(i)
                if (child is ImageView) {
                    child.isSelected = iv.id == child.id
                }
            }
        }
    }

}
