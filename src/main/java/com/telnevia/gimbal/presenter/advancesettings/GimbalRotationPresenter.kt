/*
 * Drives the gimbal auto-rotation settings screen. It keeps the chosen course speed, pitch speed
 * and photo interval as positions in two option lists, and converts them to device values only
 * when reading or writing. At construction, the rotation mode for the current device decides which
 * option tables fill the lists. When the view attaches, the presenter loads the current parameters
 * and maps each one to a list position. The view reads labels and checked lists and reports
 * selections by position. save then sends the values in the shape the mode needs.
 */
package com.telnevia.gimbal.presenter.advancesettings

import com.telnevia.basic.mvp.BasePresenter
import com.telnevia.basic.util.CheckableUtils
import com.telnevia.ble.extensions.request.OnGetCallback
import com.telnevia.ble.extensions.request.OnSetCallback
import com.telnevia.gimbal.contract.advancesettings.GimbalRotationContract
import com.telnevia.gimbal.model.entity.AutoRotation
import com.telnevia.gimbal.model.entity.IntText
import com.snail.commons.entity.CheckableItem
import com.snail.commons.entity.CheckableParcelable
import com.snail.commons.utils.Logger

class GimbalRotationPresenter(view: GimbalRotationContract.View, model: GimbalRotationContract.Model)
    : BasePresenter<GimbalRotationContract.View, GimbalRotationContract.Model>(view, model),
        GimbalRotationContract.Presenter {
    /**
     * course, pitch and photoInterval hold positions in speedList or photoIntervalList, not device
     * values. Each stays at 0, the first entry, until parameters arrive or the user picks one.
     */
    private var course: Int = 0
    private var pitch: Int = 0
    private var photoInterval: Int = 0
    /**
     * One speed table serves both course and pitch; the two differ only in which position is
     * marked checked.
     */
    private val speedList: ArrayList<CheckableItem<IntText>> = ArrayList()
    private val photoIntervalList: ArrayList<CheckableItem<IntText>> = ArrayList()
    // Rotation mode reported by the model for the connected device; selects the lists and the saved parameters
    private var rotationMode: Int = -1

    /**
     * The mode must be set before matchData runs, because it decides which tables are loaded. With
     * no device the mode is -1, and the lists get the same tables as mode 0.
     */
    init {
        Logger.d("GimbalRotation", "init")
        rotationMode = matchDeviceRotation()
        photoIntervalList.clear()
        speedList.clear()
        matchData(rotationMode)
    }

    override fun onAttachView() {
        getParams()
    }

    /**
     * Returns the label at the stored position; for example, position 2 in any mode other than 1
     * gives "1 h/r".
     */
    override fun getCourseText(): String {
        return speedList[course].data!!.string
    }

    override fun getPitchText(): String {
        return speedList[pitch].data!!.string
    }

    override fun getPhotoInterval(): String {
        return photoIntervalList[photoInterval].data!!.string
    }

    override fun matchDeviceRotation(): Int {
        Logger.d("GimbalRotationPresenter", "matchDeviceRotation")
        // Without a device the model is not asked, and the mode falls back to -1.
        return device?.let { getModel()!!.matchDeviceRotation(it) } ?: -1
    }

    override fun getParams() {
        device?.let { device ->
            getView()?.showLoading()
            // The boolean passed to the model is whether the product's protocol type is 2.
            getModel()!!.getParams(device, device.product.protocolType == 2, object : OnGetCallback<AutoRotation> {
                override fun onDataGet(params: AutoRotation) {
                    // The private indexOf extension turns each returned value back into a
                    // position. It is chosen over List.indexOf because the argument is an Int, not
                    // a list item. A value missing from the table maps to position 0; for example,
                    // course 599 outside mode 1 gives position 2.
                    course = speedList.indexOf(params.course)
                    pitch = speedList.indexOf(params.pitch)
                    photoInterval = photoIntervalList.indexOf(params.photoInterval)

                    getView()?.hideLoading()
                    getView()?.onDataSetChange()
                }

                override fun onFail(msg: String) {
                    Logger.e("GimbalRotationPresenter", msg)
                    getView()?.hideLoading()
                    getView()?.showGetFailedPrompt()
                }
            })
        }
    }

    // Position of the item holding the given value, or the first position if none matches
    private fun List<CheckableItem<IntText>>.indexOf(value: Int): Int {
        forEachIndexed { index, item ->
            item.data?.let {
                if (it.value == value) return index
            }
        }
        return 0
    }

    override fun save() {
        if (device != null) getView()?.showLoading()
        val course: Int
        val pitch: Int
        val photoInterval: Int
        // Mode 0 sends all three values, and mode 1 sends only course, with pitch and interval
        // zeroed. Any other mode, -1 included, sends course and pitch with a zero interval. For
        // example, in mode 1 with course at position 3, the device receives AutoRotation(4, 0, 0).
        when(rotationMode) {
            0 -> {
                course = speedList[this.course].data!!.value
                pitch = speedList[this.pitch].data!!.value
                photoInterval = photoIntervalList[this.photoInterval].data!!.value
            }
            1 -> {
                course = speedList[this.course].data!!.value
                pitch = 0
                photoInterval = 0
            }
            else -> {
                course = speedList[this.course].data!!.value
                pitch = speedList[this.pitch].data!!.value
                photoInterval = 0
            }
        }
        // With no device, no callback will run, so the loading indicator is not shown above.
        device?.let { device ->
            getModel()!!.setParams(device, AutoRotation(course, pitch, photoInterval), object : OnSetCallback {
                override fun onFail(msg: String) {
                    Logger.e("GimbalRotationPresenter", msg)
                    getView()?.hideLoading()
                    getView()?.showSetFailedPrompt()
                }

                override fun onSuccess() {
                    getView()?.hideLoading()
                    getView()?.showSaveSuccessPrompt()
                }
            })
        }
    }

    override fun getPhotoIntervalList(): ArrayList<CheckableItem<IntText>> {
        // Marks only the stored position as checked, then returns the same list object the
        // presenter keeps.
        CheckableUtils.setSingleChecked(photoIntervalList, photoInterval, true)
        return photoIntervalList
    }

    override fun getSpeedList(course: Boolean): ArrayList<CheckableItem<IntText>> {
        // The flag chooses whether the course position or the pitch position is marked checked on
        // the shared speed list.
        CheckableUtils.setSingleChecked(speedList, if (course) this.course else this.pitch, true)
        return speedList
    }

    override fun onPhotoIntervalSelected(position: Int) {
        photoInterval = position
        getView()?.onDataSetChange()
    }

    override fun onSpeedSelected(course: Boolean, position: Int) {
        if (course) this.course = position else this.pitch = position
        getView()?.onDataSetChange()
    }

    /**
     * Any mode other than 1 gets seven photo intervals, whose values are the labelled durations in
     * seconds, and thirteen speed entries. Mode 1 gets no photo intervals and twelve speed
     * entries, coded 1 to 12 from slowest to fastest.
     */
    private fun matchData(mode: Int) {
        if (mode != 1) {
            photoIntervalList.add(CheckableParcelable(IntText("5 s", 5)))
            photoIntervalList.add(CheckableParcelable(IntText("15 s", 15)))
            photoIntervalList.add(CheckableParcelable(IntText("30 s", 30)))
            photoIntervalList.add(CheckableParcelable(IntText("60 s", 60)))
            photoIntervalList.add(CheckableParcelable(IntText("3 m", 180)))
            photoIntervalList.add(CheckableParcelable(IntText("5 m", 300)))
            photoIntervalList.add(CheckableParcelable(IntText("15 m", 900)))

            // save sends these device values as they stand, and indexOf matches them exactly.
            // Changing one therefore changes both what is written and which stored value is
            // recognised.
            speedList.add(CheckableParcelable(IntText("8 h/r", 4798)))
            speedList.add(CheckableParcelable(IntText("4 h/r", 2399)))
            speedList.add(CheckableParcelable(IntText("1 h/r", 599)))
            speedList.add(CheckableParcelable(IntText("30 m/r", 299)))
            speedList.add(CheckableParcelable(IntText("15 m/r", 149)))
            speedList.add(CheckableParcelable(IntText("8 m/r", 79)))
            speedList.add(CheckableParcelable(IntText("4 m/r", 39)))
            speedList.add(CheckableParcelable(IntText("2 m/r", 19)))
            speedList.add(CheckableParcelable(IntText("1 m/r", 8)))
            speedList.add(CheckableParcelable(IntText("30 s/r", 4)))
            speedList.add(CheckableParcelable(IntText("24 s/r", 3)))
            speedList.add(CheckableParcelable(IntText("18 s/r", 2)))
            speedList.add(CheckableParcelable(IntText("12 s/r", 1)))
        } else {
            speedList.add(CheckableParcelable(IntText("8 h/r", 1)))
            speedList.add(CheckableParcelable(IntText("4 h/r", 2)))
            speedList.add(CheckableParcelable(IntText("2 h/r", 3)))
            speedList.add(CheckableParcelable(IntText("1 h/r", 4)))
            speedList.add(CheckableParcelable(IntText("30 m/r", 5)))
            speedList.add(CheckableParcelable(IntText("15 m/r", 6)))
            speedList.add(CheckableParcelable(IntText("8 m/r", 7)))
            speedList.add(CheckableParcelable(IntText("4 m/r", 8)))
            speedList.add(CheckableParcelable(IntText("2 m/r", 9)))
            speedList.add(CheckableParcelable(IntText("1 m/r", 10)))
            speedList.add(CheckableParcelable(IntText("30 s/r", 11)))
            speedList.add(CheckableParcelable(IntText("15 s/r", 12)))
        }
    }
}
