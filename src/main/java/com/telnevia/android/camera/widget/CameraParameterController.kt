/*
 * Builds a selectable list of camera parameter rows from what the CameraFeature reports as
 * supported, and lets the user adjust the selected row with one of two rulers. The rulers are a
 * continuous RuleView for the WT and MF keys and a list-based TRule for EXP, EV, ISO and AWB. The
 * current selection lives in mParamKey/mParamIndex, which are set together by a row click,
 * cameraParamChange, cameraParamChangeToKey and setParameterValue. The last value of each
 * parameter is kept in bean, so reopening a ruler or stepping with gimbalZoom starts from it.
 * initialCameraParameter must run before any other method, because it creates the adapter that all
 * of them use.
 */
package com.telnevia.android.camera.widget

import android.graphics.Color
import android.view.View
import android.widget.ListView
import com.telnevia.android.camera.adapter.CameraParameterListAdapter
import com.telnevia.android.camera.camera.CameraFeature
import com.telnevia.android.camera.entity.TextEntity
import com.telnevia.basic.util.getMMKV
import com.snail.commons.AppHolder
import com.snail.commons.entity.CheckableItem
import com.snail.commons.utils.Logger

/**
 * Only one of tRuleView and rulerView is made visible at a time, and it is the one that matches
 * the selected key; callback may be null, in which case changes only update the list rows.
 */
class CameraParameterController(
    private val cameraFeature: CameraFeature,
    private val lvCameraParameter: ListView,
    private val tRuleView: TRule,
    private val rulerView: RuleView,
    private val callback: Callback?
) {

    /**
     * These strings serve as the row labels and as the keys that every when block dispatches on; a
     * row's TextEntity text is compared against them to find its parameter.
     */
    companion object {
        const val S = "S"
        const val EV = "EV"
        const val MF = "MF"
        const val WT = "W/T"
        const val AWB = "AWB"
        const val ISO = "ISO"
        const val EXP = "EXP"
    }

    /**
     * The type of value depends on key: list-based keys (EXP, EV, ISO, AWB) receive an Int index
     * into their list, while WT and MF receive the Float ruler value.
     */
    fun interface Callback {
        fun onParameterChanged(key: String, value: Any)
    }

    /**
     * Holds the last chosen list index for each list-based key and the raw ruler value for WT and
     * MF; all start at zero except evPosition, which initialCameraParameter moves to the middle of
     * the EV list.
     */
    private inner class CameraParameterBean {
        var expPosition = 0
        var isoPosition = 0
        var awbPosition = 0
        var evPosition = 0
        var mfPercentage = 0f
        var wtPercentage = 0f
    }

    /**
     * Rows are always in this order: WT first, then EXP, EV, ISO, AWB and MF, each only if
     * supported, so a key's row index can differ between devices and is looked up by text.
     */
    private val listData = ArrayList<CheckableItem<TextEntity<String>>>()
    /**
     * Index into listData of the selected row; code that writes a row's value through mParamIndex
     * relies on it being set in step with mParamKey.
     */
    private var mParamIndex = 0
    private var mParamKey = ""
    /**
     * Accessing this before initialCameraParameter throws UninitializedPropertyAccessException, so
     * setRotations, cameraParamChange and the other public methods depend on that call.
     */
    private lateinit var cameraParameterAdapter: CameraParameterListAdapter<String, CheckableItem<TextEntity<String>>>

    //可以支持的最大电子画面
    private var mMaxZoomNum = 2

    private val bean = CameraParameterBean()

    /**
     * Safe to call again: it clears the rows and creates a new adapter over the same listData,
     * then reinstalls the click listener.
     */
    fun initialCameraParameter() {
        listData.clear()
        cameraParameterAdapter =
            CameraParameterListAdapter(AppHolder.getContext(), listData)
        // The WT row is added unconditionally, and its text starts as "0.0" rather than coming
        // from a list.
        listData.add(CheckableItem(TextEntity(WT,"0.0")))
        val cameraParams =cameraFeature

        // A list row needs both the support flag and a non-null list; a supported but empty list
        // would fail on the [0] lookup below.
        if (cameraParams.isSupportExposureTimeControl &&
            cameraFeature.showExpList != null) {
            listData.add(CheckableItem(TextEntity(EXP, cameraFeature.showExpList!![0])))
        }

        if (cameraParams.isSupportEVControl &&
            cameraFeature.showEVList != null) {
            val evCount = cameraFeature.showEVList!!.size
            // The EV row starts at the middle entry: with 7 entries, 7/2 = 3, so the fourth value
            // is shown.
            val value = cameraFeature.showEVList!![evCount/2]
            listData.add(CheckableItem(TextEntity(EV, value)))
            // For a non-negative size, shr 1 equals size/2, so the stored position matches the
            // entry shown above (7 shr 1 = 3).
            bean.evPosition = cameraFeature.showEVList!!.size shr 1
        }

        if (cameraParams.isSupportISOControl &&
            cameraFeature.showISOList != null) {
            listData.add(CheckableItem(TextEntity(ISO, cameraFeature.showISOList!![0])))
        }

        if (cameraParams.isSupportAWBControl &&
            cameraFeature.showAWBList != null) {
            listData.add(CheckableItem(TextEntity(AWB, cameraFeature.showAWBList!![0])))
        }

        // MF needs only the support flag, because it is driven by the continuous ruler rather than
        // by a list.
        if (cameraParams.isSupportFocusDistanceControl) {
            listData.add(CheckableItem(TextEntity(MF,"0.0")))
        }


        lvCameraParameter.apply {
            adapter = cameraParameterAdapter
            // The key and index are stored before the ruler is opened because initializeRuleView
            // and initializeTRuleView capture them into locals for their listeners.
            this.setOnItemClickListener { _, _, position, _ ->
                cameraParameterAdapter.check(position) //配置菜单单选
                mParamKey = listData[position].data!!.text
                mParamIndex = position
                //滚动到对应设置项目
                when (mParamKey) {
                    S -> {
                    }
                    WT -> {
                        //读取焦段
                       mMaxZoomNum = getMMKV().decodeInt("mmkv_camera_max_zoom", 2)
                        Logger.e("787878578", " bean.wtPercentage = ${bean.wtPercentage}")
                        initializeRuleView(1f, mMaxZoomNum *10f, bean.wtPercentage.coerceIn(1f, mMaxZoomNum *10f), 0.2f, 5)
                    }
                    ISO -> {
                        // With no list, the lambda returns early: the row is already checked, but
                        // whichever ruler was showing before stays as it is.
                        val isoList = cameraFeature.showISOList?: return@setOnItemClickListener
                        initializeTRuleView(isoList, bean.isoPosition)
                    }
                    EXP -> {
                        val expList = cameraFeature.showExpList?: return@setOnItemClickListener
                        initializeTRuleView(expList, bean.expPosition)
                    }
                    EV -> {
                        val evList = cameraFeature.showEVList?: return@setOnItemClickListener
                        initializeTRuleView(evList, bean.evPosition)
                    }
                    AWB -> {
                        val awbList = cameraFeature.showAWBList?: return@setOnItemClickListener
                        initializeTRuleView(awbList, bean.awbPosition)
                    }
                    MF -> {
                        Logger.e("787878578", " bean.mfPercentage = ${bean.mfPercentage}")
                        // MF always opens on a fixed range of 0..100 with steps of 0.2, starting
                        // from the saved raw value.
                        initializeRuleView(0f, 100f, bean.mfPercentage, 0.2f, 10)
                    }

                }
            }
        }

    }

    fun setRotations(panoViewRotation: Int) {
        // A redraw is requested so rows already on screen pick up the new rotation.
        cameraParameterAdapter.setRotation(panoViewRotation)
        cameraParameterAdapter.notifyDataSetChanged()
    }

    /**
     * Locals key and index freeze the selection at opening time, so later selection changes made
     * without reopening the ruler do not redirect its updates to another row.
     */
    private fun initializeRuleView(min: Float, max: Float, default: Float, unit: Float, preCount: Int) {
        val key = mParamKey
        val index = mParamIndex
        tRuleView.visibility = View.GONE
        rulerView.visibility = View.VISIBLE
        // Each call replaces the previous listener, so only the parameter the ruler was opened
        // for gets updates.
        rulerView.setOnValueChangedListener(object: RuleView.OnValueChangedListener {
            override fun onValueChanged(value: Float) {
                if (key == WT) {
                    bean.wtPercentage = value
                } else if(key == MF) {
                    bean.mfPercentage = value
                }
                // The row shows the ruler value divided by 10 with two decimals; for example, 15.0
                // becomes "1.50". The bean and the callback keep the raw value.
                listData[index].data?.value = String.format("%.2f", value/10)
                Logger.e("787878578", " value= $value ,listData[index].data?.value = ${listData[index].data?.value}")
                cameraParameterAdapter.notifyDataSetChanged()
                callback?.onParameterChanged(key, value)
            }
        })
        // The listener is attached before setValue, so any change the ruler reports during setup
        // is already routed to the captured key and row.
        rulerView.setValue(min, max, default, unit, preCount)
    }

    /**
     * The TRule receives the list, its last valid index and the saved position for the key; as in
     * initializeRuleView, the key and row are captured at opening time.
     */
    private fun initializeTRuleView(dataList: List<String>, index: Int) {
        val key = mParamKey
        val row = mParamIndex
        rulerView.visibility = View.GONE
        tRuleView.visibility = View.VISIBLE
       tRuleView.setBackgroundColor(Color.TRANSPARENT)
       tRuleView.setDataValue(dataList,dataList.size-1, index,0)
       tRuleView.setOnRulerChangeListener(object : TRule.OnRulerChangeListener{
          override fun onRuleChanged(data: Any?, position: Int) {
              when (key) {
                  S -> {
                  }
                  EV -> {
                      // The list is fetched again from cameraFeature on each change, and nothing
                      // is updated if it has become null.
                      val list =cameraFeature.showEVList
                      if (list != null) {
                          bean.evPosition = position
                          // The row shows the list entry, while the bean stores its index; for
                          // example, position 2 of ["a","b","c"] shows "c".
                          listData[row].data?.value = list[position]
                          cameraParameterAdapter.notifyDataSetChanged()
                      }
                  }
                  ISO -> {
                      val list =cameraFeature.showISOList
                      if (list != null) {
                          bean.isoPosition = position
                          listData[row].data?.value=list[position]
                          cameraParameterAdapter.notifyDataSetChanged()
                      }
                  }
                  EXP -> {
                      val list =cameraFeature.showExpList
                      if (list != null) {
                          bean.expPosition = position
                          listData[row].data?.value=list[position]
                          cameraParameterAdapter.notifyDataSetChanged()
                      }
                  }
                  AWB -> {
                      val list =cameraFeature.showAWBList
                      if (list != null) {
                          bean.awbPosition = position
                          listData[row].data?.value=list[position]
                          cameraParameterAdapter.notifyDataSetChanged()
                      }
                  }

              }
              // This sits outside the when, so it fires for every key, including S and the case
              // where the list is null, and always passes the TRule position.
              callback?.onParameterChanged(key, position)
          }
       })

    }

    /**
     * Advances the selection cyclically: with 4 rows, index 3 moves to 4 and wraps to 0. It only
     * checks the row and shows the list, and opens no ruler.
     */
    fun cameraParamChange() {
        mParamIndex++
        if (mParamIndex >= listData.size) {
            mParamIndex = 0
        }
        cameraParameterAdapter.check(mParamIndex)
        mParamKey = listData[mParamIndex].data!!.text
        if (getMMKV().decodeBool("mmkv_professional_mode", false)) {
            getMMKV().encode("mmkv_professional_mode", true)
        }
        if (lvCameraParameter.visibility != View.VISIBLE) {
            lvCameraParameter.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing if the key is already selected or has no row on this device; otherwise it
     * selects that row and shows the list, but opens no ruler.
     */
    fun cameraParamChangeToKey(key: String) {
        //判断key 在列表中是否存在
        if (key == mParamKey)
            return
        val newIndex = listData.indexOfFirst { it.data?.text == key }
        if (newIndex >=0) {
            mParamKey = key
            mParamIndex = newIndex
            cameraParameterAdapter.check(mParamIndex)
            mParamKey = listData[mParamIndex].data!!.text
            if (getMMKV().decodeBool("mmkv_professional_mode", false)) {
                getMMKV().encode("mmkv_professional_mode", true)
            }
            if (lvCameraParameter.visibility != View.VISIBLE) {
                lvCameraParameter.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Writes an externally supplied value into the bean and row text without calling callback, and
     * moves the selection to that key as a side effect. value must be an Int index for list keys
     * or a Float for WT and MF; otherwise the cast throws ClassCastException, and an index past
     * the list throws IndexOutOfBoundsException.
     */
    fun setParameterValue(key: String, value: Any) {
        val newIndex = listData.indexOfFirst { it.data?.text == key }
        if (newIndex >=0) {
            mParamKey = key
            mParamIndex = newIndex
            when (mParamKey) {
                EV -> {
                    cameraFeature.showEVList?.let {
                        // If the list is null, this branch changes nothing, but the selection has
                        // already moved to this key.
                        listData[mParamIndex].data?.value = it[value as Int]
                        cameraParameterAdapter.notifyDataSetChanged()
                        bean.evPosition = value as Int
                    }
                }
                MF -> {
                    // MF text is formatted from the raw value with one decimal, so 42.0 shows
                    // "42.0".
                    listData[mParamIndex].data?.value = String.format("%.1f", value as Float)
                    cameraParameterAdapter.notifyDataSetChanged()
                    bean.mfPercentage = value as Float
                }
                AWB -> {
                    cameraFeature.showAWBList?.let {
                        listData[mParamIndex].data?.value = it[value as Int]
                        cameraParameterAdapter.notifyDataSetChanged()
                        bean.awbPosition = value as Int
                    }
                }
                EXP -> {
                    cameraFeature.showExpList?.let {
                        listData[mParamIndex].data?.value = it[value as Int]
                        cameraParameterAdapter.notifyDataSetChanged()
                        bean.expPosition = value as Int
                    }
                }
                ISO -> {
                    cameraFeature.showISOList?.let {
                        listData[mParamIndex].data?.value = it[value as Int]
                        cameraParameterAdapter.notifyDataSetChanged()
                        bean.isoPosition = value as Int
                    }
                }
                WT -> {
                    // WT text is formatted from the raw value with two decimals, so 1.5 shows
                    // "1.50".
                    listData[mParamIndex].data?.value = String.format("%.2f",  value as Float)
                    cameraParameterAdapter.notifyDataSetChanged()
                    bean.wtPercentage = value as Float
                }
            }
        }
    }

    // Steps the selected parameter one notch up or down, clamped to its range
    fun gimbalZoom(zoomIn: Boolean) {
        // Acts on whichever key is selected; with S, or with a key whose list is null, nothing
        // changes and no callback is made.
        when(mParamKey) {
            EV -> {
                val list =cameraFeature.showEVList?: return
                val positionOld = bean.evPosition
                var position = positionOld
                if (zoomIn) {
                    // Clamps to the last index: on a list of 5, a zoom in from 4 goes to 5 and is
                    // held at 4.
                    position++
                    if (position >= list.size) {
                        position = list.size -1
                    }
                } else {
                    // Clamps at the first index: a zoom out from 0 goes to -1 and is held at 0.
                    position--
                    if (position <= 0) {
                        position = 0
                    }
                }
                bean.evPosition = position
                // The row is written through mParamIndex, which depends on the selection paths
                // that keep it in step with mParamKey.
                listData[mParamIndex].data?.value = list[position]
                cameraParameterAdapter.notifyDataSetChanged()
                callback?.onParameterChanged(EV, position)
            }
            ISO -> {
                val list =cameraFeature.showISOList?: return
                val positionOld = bean.isoPosition
                var position = positionOld
                if (zoomIn) {
                    position++
                    if (position >= list.size) {
                        position = list.size -1
                    }
                } else {
                    position--
                    if (position <= 0) {
                        position = 0
                    }
                }
                bean.isoPosition = position
                listData[mParamIndex].data?.value = list[position]
                cameraParameterAdapter.notifyDataSetChanged()
                callback?.onParameterChanged(ISO, position)
            }
            EXP -> {
                val list =cameraFeature.showExpList?: return
                val positionOld = bean.expPosition
                var position = positionOld
                if (zoomIn) {
                    position++
                    if (position >= list.size) {
                        position = list.size -1
                    }
                } else {
                    position--
                    if (position <= 0) {
                        position = 0
                    }
                }
                bean.expPosition = position
                listData[mParamIndex].data?.value = list[position]
                cameraParameterAdapter.notifyDataSetChanged()
                callback?.onParameterChanged(EXP, position)
            }
            AWB -> {
                val list =cameraFeature.showAWBList?: return
                val positionOld = bean.awbPosition
                var position = positionOld
                if (zoomIn) {
                    position++
                    if (position >= list.size) {
                        position = list.size -1
                    }
                } else {
                    position--
                    if (position <= 0) {
                        position = 0
                    }
                }
                bean.awbPosition = position
                listData[mParamIndex].data?.value = list[position]
                cameraParameterAdapter.notifyDataSetChanged()
                callback?.onParameterChanged(AWB, position)
            }
            MF -> {
                val pOld = bean.mfPercentage
                var p = pOld
                if(zoomIn) {
                    // MF moves in steps of 0.4 within 0..100; for example, 99.8 plus 0.4 is held
                    // at 100.
                    p+=0.4f
                    if (p > 100f) {
                        p = 100f
                    }
                } else {
                    p-=0.4f
                    if (p < 0) {
                        p = 0f
                    }
                }
                bean.mfPercentage = p
                // The raw value is shown with one decimal, so 50.4 displays as "50.4".
                p.let { listData[mParamIndex].data?.value = String.format("%.1f",it) }
                cameraParameterAdapter.notifyDataSetChanged()
                callback?.onParameterChanged(MF, p)
            }
            WT -> {
                val pOld = bean.wtPercentage
                var p = pOld
                if(zoomIn) {
                    // WT uses the same 0.4 step and the same 0..100 clamp, independent of the zoom
                    // limit that sets the ruler range.
                    p+=0.4f
                    if (p > 100f) {
                        p = 100f
                    }
                } else {
                    p-=0.4f
                    if (p < 0) {
                        p = 0f
                    }
                }
                bean.wtPercentage = p
                // As in the ruler listener, the text is the value divided by 10: 10.4 shows
                // "1.04", while the callback receives 10.4.
                p.let { listData[mParamIndex].data?.value = String.format("%.2f",it/10) }
                Logger.e("787878578", "  ///////////****** p= $p")
                cameraParameterAdapter.notifyDataSetChanged()
                callback?.onParameterChanged(WT, p)
            }
            // S has no handling, so stepping while it is selected does nothing.
            S -> {}
        }
    }

    fun updateListData(resultMF: String, resultISO: String, resultEXP: String) {

    }
}
