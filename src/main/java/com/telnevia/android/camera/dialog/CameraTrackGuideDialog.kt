/*
 * Shows a full-screen guide dialog whose texts, icons, confirm button and check box are moved and
 * turned as the device rotates. The init block snapshots the layout's XML constraints into one
 * shared ConstraintSet, and it wires the check box to persist its state and the button to dismiss.
 * onShow fills two HTML-styled labels and starts an OrientationListener that is created once and
 * reused. Each reported orientation that differs from currentRotation is stored and passed to
 * updateViews. updateViews rebuilds the constraints of ten views for 0, 90, 180 or 270 degrees in
 * that set and applies it, and onDismiss stops the listener.
 */
package com.telnevia.android.camera.dialog

import android.app.Activity
import android.text.Html
import android.view.Gravity
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.telnevia.android.camera.R
import com.telnevia.android.camera.utils.FileUtils
import com.telnevia.basic.model.OrientationListener
import com.telnevia.basic.util.getMMKV
import com.snail.commons.utils.Logger
import com.snail.commons.utils.UiUtils
import com.snail.widget.dialog.BaseDialog

/**
 * Needs an Activity both for BaseDialog and for the OrientationListener and string lookups in
 * onShow. Each findViewById result below is assigned to a non-null Kotlin type, so the inflated
 * layout must contain every one of these ids or construction throws.
 */
class CameraTrackGuideDialog(activity: Activity) : BaseDialog(activity,R.layout.dialog_track_guide)  {

    /**
     * Closes the dialog when tapped. In updateViews it is sized 120 by 36 for 0 and 180 degrees
     * and 180 by 36 for 90 and 270.
     */
    private val btIKnow : Button = view.findViewById(R.id.btIKnow)

    /**
     * Toggling it writes the checked state to MMKV in init. Its position is rebuilt in every
     * rotation branch, always relative to the button or the clear_track icon.
     */
    private val ckNONONO : CheckBox = view.findViewById(R.id.ckNONONO)

    /**
     * Root whose children updateViews repositions. Both clone and applyTo target it, and
     * ConstraintSet acts only on direct children, so every id edited below must be a direct child
     * of this layout.
     */
    private val constraintLayout : ConstraintLayout = view.findViewById(R.id.cLayout)

    /**
     * One of the two labels that receive HTML-rendered text in onShow. The other guide labels are
     * only moved and turned in updateViews, not filled from code.
     */
    private val startFace : TextView = view.findViewById(R.id.tv_guide_start_face)

    /**
     * Filled in onShow like startFace. In the 90 and 270 degree branches it is the widest text, at
     * 250.
     */
    private val objectTracking : TextView = view.findViewById(R.id.tv_guide_object_tracking)

    /**
     * A single mutable set shared by every updateViews call. It starts as a copy of the XML
     * constraints, and each branch edits it in place. Children that no branch clears keep their
     * cloned constraints for as long as the dialog lives.
     */
    private val constraintSet = ConstraintSet()

    /**
     * Null until the first onShow, then kept for the dialog's lifetime. onDismiss uses ?. because
     * a dismiss can come before any show has created it.
     */
    private var orientationListener: OrientationListener? = null

    /**
     * The last orientation acted on, in degrees. Each reported value is compared with it so that
     * repeated reports of the same angle do not rebuild and reapply the whole constraint set.
     */
    private var currentRotation: Int = 0

    init {

        setGravity(Gravity.CENTER)
        // Sizes the dialog from UiUtils' display width and height. The parent-anchored margins in
        // updateViews, such as 80, 100 or 160, are measured inside the layout placed in this
        // window.
        setSize(UiUtils.getDisplayScreenWidth(),UiUtils.getDisplayScreenHeight())
        setAnimation(R.anim.dialog_in_from_bottom)

        // The snapshot is taken once, after the views are found and before the listener exists.
        // Nothing refreshes it later, so edits that updateViews makes accumulate on top of this
        // copy.
        constraintSet.clone(constraintLayout)

        // The callback fires on each change of checked state, and unchecking writes false too. The
        // stored value is therefore always the latest state, whether or not the dialog is later
        // closed with the button. Nothing in this class reads the value back.
        ckNONONO.setOnCheckedChangeListener { buttonView, isChecked ->

            getMMKV().encode("mmkv_camera_nononononono", isChecked)
            Logger.e("11111111111111111111111111111", "  isChecked  = "+ isChecked +" ")
        }

        // The only dismissal hook set up here. Closing does not touch the stored check-box value,
        // because that value was already written when the box changed.
        btIKnow.setOnClickListener {
            dismiss()
        }

    }

    /**
     * Runs each time the dialog is shown. It refreshes the two texts, makes sure one orientation
     * listener exists and is running, and records the listener's current orientation as the
     * starting value.
     */
    override fun onShow() {
        // Calls the base class first so its own show handling happens before the texts and the
        // listener are set up.
        super.onShow()

        // Html.fromHtml turns the markup in the string resource into styled spans, so the TextView
        // shows formatting rather than raw tags. Because it runs on every show, the text is read
        // again from the current resources each time.
        startFace.setText(Html.fromHtml(activity.getString(R.string.tv_start_face_track)))
        objectTracking.setText(Html.fromHtml(activity.getString(R.string.tv_start_object_tracking)))

        // The guard keeps a single listener instance. A second show reuses it and calls start
        // again rather than creating another object that would also deliver callbacks.
        if (orientationListener == null) {
            orientationListener = object : OrientationListener(activity) {
                override fun onOrientationChanged(orientation: Int) {
                    // Filters out duplicates. For example, 0 then 90 stores 90 and rebuilds, while
                    // a second 90 is dropped. A value other than 0, 90, 180 or 270 is still
                    // stored, but it matches no branch in updateViews, so the layout stays as it
                    // was.
                    if (orientation != currentRotation) {
                        currentRotation = orientation
                        // Rebuilds the constraints directly from the callback. The new value is
                        // already stored in currentRotation, which updateViews reads to pick its
                        // branch.
                        updateViews()
                    }
                }
            }
        }
        // Non-null here because the block above assigns the listener whenever it is null. start
        // runs on every show and is paired with stop in onDismiss.
        orientationListener!!.start()
        // Read after start so that currentRotation matches the listener's value at show time.
        // updateViews is not called at this point, so the views keep their current constraints
        // until a different orientation is reported.
        currentRotation = orientationListener!!.currentOrientation
    }

    override fun onDismiss() {
        // Stops the listener before the base dismissal, so no orientation callback rebuilds the
        // constraints of a dialog that is closing. The listener object is kept and restarted on
        // the next show.
        orientationListener?.stop()
        super.onDismiss()
    }

    // Re-lays out the guide views so they read upright for the current device rotation (in degrees)
    private fun updateViews() {
        // Logs the angle used to choose the branch below.
        Logger.d("CameraTrackGuideDialog", "currentRotation:"+currentRotation)
        // The when has no else. Each branch follows the same shape for ten views: it clears each
        // view's record, zeroes margins, sets rotation and size, adds new connections, and ends
        // with one applyTo. All four branches clear the same ten ids, so no connection from an
        // earlier rotation survives on them.
        when (currentRotation) {
            // Upright case. The four texts form a column down the left, each with a 70 square icon
            // on the right edge, followed by the button and the check box. The vertical gaps,
            // using the values given to dp2px, are 80 from the parent top, then 30, 40, 40, and 20
            // before the button.
            0 -> {

                //Start_face
                constraintSet.clear(R.id.tv_guide_start_face)
                // Follows the clear just above, which removes this view's whole record from the
                // set: connections, size, rotation and margins. The zero margins then start a
                // fresh record, so no margin set for another rotation carries over.
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.START, 0)
                // Rotation is a draw-time transform around the view's pivot. The constraint solver
                // still uses the unrotated box, so the width and height set next describe the view
                // before it is turned.
                constraintSet.setRotation(R.id.tv_guide_start_face, 0f)
                // 180 wide for the texts at 0 and 180 degrees. The 90 and 270 degree branches use
                // 200 to 250 for the same texts.
                constraintSet.constrainWidth(R.id.tv_guide_start_face, FileUtils.dp2px(context, 180f))
                constraintSet.constrainHeight(R.id.tv_guide_start_face, ConstraintSet.WRAP_CONTENT)
                // Overrides the zero TOP margin set above. The four-argument connect for TOP below
                // leaves this 80 in place, while the five-argument connect for LEFT sets its own
                // 30.
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.TOP, FileUtils.dp2px(context, 80f))
                // LEFT is an absolute side, unlike the START and END margins zeroed above, so this
                // 30 inset stays on the left in either layout direction.
                constraintSet.connect(
                    R.id.tv_guide_start_face, ConstraintSet.LEFT
                    , ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                    ,FileUtils.dp2px(context, 30f)
                )
                // With TOP and LEFT both anchored to the parent and nothing on the right or
                // bottom, this text is pinned to the top-left corner, 80 down and 30 in.
                constraintSet.connect(
                    R.id.tv_guide_start_face, ConstraintSet.TOP
                    , ConstraintSet.PARENT_ID, ConstraintSet.TOP
                )

                //Start_face icon
                constraintSet.clear(R.id.iv_guide_start_face)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_start_face, 0f)
                // Every icon is a fixed 70 by 70 in all four branches. Only its rotation and
                // anchors change.
                constraintSet.constrainWidth(R.id.iv_guide_start_face, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_start_face, FileUtils.dp2px(context, 70f))
                // Pins the start icon 30 in from the parent's right edge. The other icons align
                // their END to this one, so this single value sets the icon column's edge.
                constraintSet.connect(
                    R.id.iv_guide_start_face, ConstraintSet.RIGHT
                    , ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
                    ,FileUtils.dp2px(context, 30f)
                )
                // Pinning the icon's top and bottom to the text's top and bottom centres the
                // fixed-height icon vertically on the text row. For example, a 100 tall text
                // leaves 15 above and 15 below the 70 icon.
                constraintSet.connect(
                    R.id.iv_guide_start_face, ConstraintSet.TOP
                    , R.id.tv_guide_start_face, ConstraintSet.TOP
                )
                constraintSet.connect(
                    R.id.iv_guide_start_face, ConstraintSet.BOTTOM
                    , R.id.tv_guide_start_face, ConstraintSet.BOTTOM
                )

                //Object_tracking
                constraintSet.clear(R.id.tv_guide_object_tracking)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.tv_guide_object_tracking, 0f)
                constraintSet.constrainWidth(R.id.tv_guide_object_tracking, FileUtils.dp2px(context, 180f))
                constraintSet.constrainHeight(R.id.tv_guide_object_tracking, ConstraintSet.WRAP_CONTENT)
                // This TOP margin of 30 pairs with the TOP-to-BOTTOM connection below, so this
                // text starts 30 under the start_face text.
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.TOP, FileUtils.dp2px(context, 30f))
                constraintSet.connect(
                    R.id.tv_guide_object_tracking, ConstraintSet.TOP
                    , R.id.tv_guide_start_face, ConstraintSet.BOTTOM
                )
                // The LEFT edge is tied to start_face's left, so this text inherits the 30 left
                // inset without repeating it.
                constraintSet.connect(
                    R.id.tv_guide_object_tracking, ConstraintSet.LEFT
                    , R.id.tv_guide_start_face, ConstraintSet.LEFT
                )

                //Object_tracking icon
                constraintSet.clear(R.id.iv_guide_object_tracking)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_object_tracking, 0f)
                constraintSet.constrainWidth(R.id.iv_guide_object_tracking, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_object_tracking, FileUtils.dp2px(context, 70f))
                // Centred on the object_tracking text row, the same way the start icon is centred
                // on its text.
                constraintSet.connect(
                    R.id.iv_guide_object_tracking, ConstraintSet.TOP
                    , R.id.tv_guide_object_tracking, ConstraintSet.TOP
                )
                constraintSet.connect(
                    R.id.iv_guide_object_tracking, ConstraintSet.BOTTOM
                    , R.id.tv_guide_object_tracking, ConstraintSet.BOTTOM
                )
                // END is tied to the start icon's END, so in a left-to-right layout this icon sits
                // on the same 30 right inset.
                constraintSet.connect(
                    R.id.iv_guide_object_tracking, ConstraintSet.END
                    ,R.id.iv_guide_start_face, ConstraintSet.END
                )

                //face_tracking
                constraintSet.clear(R.id.tv_guide_face_tracking)
                // This block zeroes the RIGHT and LEFT margins where the others zero END and
                // START. In ConstraintSet these are separate fields, and the clear above has
                // already emptied both kinds.
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.RIGHT, 0)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.LEFT, 0)
                constraintSet.setRotation(R.id.tv_guide_face_tracking, 0f)
                constraintSet.constrainWidth(R.id.tv_guide_face_tracking, FileUtils.dp2px(context, 180f))
                constraintSet.constrainHeight(R.id.tv_guide_face_tracking, ConstraintSet.WRAP_CONTENT)
                // Gap of 40 under object_tracking, larger than the 30 used between the first two
                // rows.
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.TOP, FileUtils.dp2px(context, 40f))
                constraintSet.connect(
                    R.id.tv_guide_face_tracking, ConstraintSet.TOP
                    , R.id.tv_guide_object_tracking, ConstraintSet.BOTTOM
                )
                // Keeps the left edge of the column shared by chaining LEFT through
                // object_tracking back to start_face.
                constraintSet.connect(
                    R.id.tv_guide_face_tracking, ConstraintSet.LEFT
                    , R.id.tv_guide_object_tracking, ConstraintSet.LEFT
                )

                //face_tracking icon
                constraintSet.clear(R.id.iv_guide_face_tracking)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_face_tracking, 0f)
                constraintSet.constrainWidth(R.id.iv_guide_face_tracking, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_face_tracking, FileUtils.dp2px(context, 70f))
                constraintSet.connect(
                    R.id.iv_guide_face_tracking, ConstraintSet.TOP
                    ,R.id.tv_guide_face_tracking, ConstraintSet.TOP
                )
                constraintSet.connect(
                    R.id.iv_guide_face_tracking, ConstraintSet.BOTTOM
                    ,R.id.tv_guide_face_tracking, ConstraintSet.BOTTOM
                )
                // Chains END through the object icon to the start icon, so all three icons so far
                // share one right edge.
                constraintSet.connect(
                    R.id.iv_guide_face_tracking, ConstraintSet.END
                    ,R.id.iv_guide_object_tracking, ConstraintSet.END
                )

                //clear_track
                constraintSet.clear(R.id.tv_guide_clear_track)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.RIGHT, 0)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.LEFT, 0)
                constraintSet.setRotation(R.id.tv_guide_clear_track, 0f)
                constraintSet.constrainWidth(R.id.tv_guide_clear_track, FileUtils.dp2px(context, 180f))
                constraintSet.constrainHeight(R.id.tv_guide_clear_track, ConstraintSet.WRAP_CONTENT)
                // 40 below face_tracking, the last text gap before the button's 20.
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.TOP, FileUtils.dp2px(context, 40f))
                constraintSet.connect(
                    R.id.tv_guide_clear_track, ConstraintSet.TOP
                    ,R.id.tv_guide_face_tracking, ConstraintSet.BOTTOM
                )
                // Uses START rather than LEFT. In a left-to-right layout this is the same edge as
                // the LEFT links above.
                constraintSet.connect(
                    R.id.tv_guide_clear_track, ConstraintSet.START
                    ,R.id.tv_guide_face_tracking, ConstraintSet.START
                )

                //clear_track icon
                constraintSet.clear(R.id.iv_guide_clear_track)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_clear_track, 0f)
                constraintSet.constrainWidth(R.id.iv_guide_clear_track, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_clear_track, FileUtils.dp2px(context, 70f))
                constraintSet.connect(
                    R.id.iv_guide_clear_track, ConstraintSet.TOP
                    ,R.id.tv_guide_clear_track, ConstraintSet.TOP
                )
                constraintSet.connect(
                    R.id.iv_guide_clear_track, ConstraintSet.BOTTOM
                    ,R.id.tv_guide_clear_track, ConstraintSet.BOTTOM
                )
                // Completes the icon column. All four icons line up through END links that lead
                // back to the start icon.
                constraintSet.connect(
                    R.id.iv_guide_clear_track, ConstraintSet.END
                    ,R.id.iv_guide_face_tracking, ConstraintSet.END
                )

                //btIKnow
                constraintSet.clear(R.id.btIKnow)
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.btIKnow, 0f)
                // Sized 120 by 36 for the upright and upside-down cases. The 90 and 270 degree
                // branches use 180 by 36.
                constraintSet.constrainWidth(R.id.btIKnow, FileUtils.dp2px(context, 120f))
                constraintSet.constrainHeight(R.id.btIKnow, FileUtils.dp2px(context, 36f))
                // Places the button 20 under the clear_track text. The margin is kept because the
                // TOP connect below uses the four-argument form.
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.TOP, FileUtils.dp2px(context, 20f))
                constraintSet.connect(
                    R.id.btIKnow, ConstraintSet.TOP
                    ,R.id.tv_guide_clear_track, ConstraintSet.BOTTOM
                )
                // The button's START follows the clear_track text's START, so it lines up with the
                // text column.
                constraintSet.connect(
                    R.id.btIKnow, ConstraintSet.START
                    ,R.id.tv_guide_clear_track, ConstraintSet.START
                )

                //ckNONONO
                constraintSet.clear(R.id.ckNONONO)
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.ckNONONO, 0f)
                // Sized to its content at 0 and 180 degrees. The 90 degree branch fixes its width
                // at 180.
                constraintSet.constrainWidth(R.id.ckNONONO, ConstraintSet.WRAP_CONTENT)
                constraintSet.constrainHeight(R.id.ckNONONO, ConstraintSet.WRAP_CONTENT)
                // Tying both the bottom and top to the button's bottom and top centres the check
                // box on the button's row.
                constraintSet.connect(
                    R.id.ckNONONO, ConstraintSet.BOTTOM
                    ,R.id.btIKnow, ConstraintSet.BOTTOM
                )
                constraintSet.connect(
                    R.id.ckNONONO, ConstraintSet.TOP
                    ,R.id.btIKnow, ConstraintSet.TOP
                )
                // Its END lines up with the clear_track icon and thus with the whole icon column,
                // opposite the button on the same row.
                constraintSet.connect(
                    R.id.ckNONONO, ConstraintSet.END
                    ,R.id.iv_guide_clear_track, ConstraintSet.END
                )

                // Applies all edits at once. Until this call the views keep their previous
                // positions. Children still in the set from the clone get their cloned constraints
                // again.
                constraintSet.applyTo(constraintLayout)

            }
            // Quarter-turn case. Every view is drawn at 90 degrees. The start text is pinned to
            // the top-right with its icon below it, the object pair sits at the bottom, and the
            // face and clear pairs form a second column to the left of them.
            90 -> {

                //Start_face
                constraintSet.clear(R.id.tv_guide_start_face)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.START, 0)
                // 220 wide here versus 180 at 0 degrees. The solver still reserves 220
                // horizontally and the wrapped upright height, even though the text is drawn
                // turned.
                constraintSet.setRotation(R.id.tv_guide_start_face, 90f)
                constraintSet.constrainWidth(R.id.tv_guide_start_face, FileUtils.dp2px(context, 220f))
                constraintSet.constrainHeight(R.id.tv_guide_start_face, ConstraintSet.WRAP_CONTENT)
                // This TOP margin of 100 survives the four-argument TOP connect below, so the
                // text's upright box starts 100 from the parent top.
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.TOP, FileUtils.dp2px(context, 100f))
                // RIGHT is flush with the parent's right, with no margin, and there is no LEFT or
                // BOTTOM link. The text is fixed by these two edges alone.
                constraintSet.connect(
                    R.id.tv_guide_start_face, ConstraintSet.RIGHT
                    , ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
                )
                constraintSet.connect(
                    R.id.tv_guide_start_face, ConstraintSet.TOP
                    , ConstraintSet.PARENT_ID, ConstraintSet.TOP
                )

                //Start_face icon
                constraintSet.clear(R.id.iv_guide_start_face)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_start_face, 90f)
                constraintSet.constrainWidth(R.id.iv_guide_start_face, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_start_face, FileUtils.dp2px(context, 70f))
                // With both LEFT and RIGHT tied to the text's sides, the 70 wide icon is centred
                // under the 220 wide text, with 75 of slack on each side.
                constraintSet.connect(
                    R.id.iv_guide_start_face, ConstraintSet.RIGHT
                    , R.id.tv_guide_start_face, ConstraintSet.RIGHT
                )
                constraintSet.connect(
                    R.id.iv_guide_start_face, ConstraintSet.LEFT
                    , R.id.tv_guide_start_face, ConstraintSet.LEFT
                )
                // The icon's top sits 70 below the text's bottom edge. Because the text box is its
                // upright height, this gap is measured from the unrotated text.
                constraintSet.connect(
                    R.id.iv_guide_start_face, ConstraintSet.TOP
                    , R.id.tv_guide_start_face, ConstraintSet.BOTTOM
                    ,FileUtils.dp2px(context, 70f)
                )

                //Object_tracking
                constraintSet.clear(R.id.tv_guide_object_tracking)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.tv_guide_object_tracking, 90f)
                constraintSet.constrainWidth(R.id.tv_guide_object_tracking, FileUtils.dp2px(context, 250f))
                constraintSet.constrainHeight(R.id.tv_guide_object_tracking, ConstraintSet.WRAP_CONTENT)
                // Links to iv_guide_object_tracking before that icon's own record is cleared and
                // rebuilt below. clear removes only the icon's record, so this link stored in the
                // text's record survives.
                constraintSet.connect(
                    R.id.tv_guide_object_tracking, ConstraintSet.LEFT
                    , R.id.iv_guide_object_tracking, ConstraintSet.LEFT
                )
                constraintSet.connect(
                    R.id.tv_guide_object_tracking, ConstraintSet.RIGHT
                    , R.id.iv_guide_object_tracking, ConstraintSet.RIGHT
                )
                // The text's bottom sits 70 above the icon's top, so this text is placed above its
                // icon, which is pinned near the parent bottom.
                constraintSet.connect(
                    R.id.tv_guide_object_tracking, ConstraintSet.BOTTOM
                    , R.id.iv_guide_object_tracking, ConstraintSet.TOP
                    , FileUtils.dp2px(context, 70f)
                )

                //Object_tracking icon
                constraintSet.clear(R.id.iv_guide_object_tracking)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_object_tracking, 90f)
                constraintSet.constrainWidth(R.id.iv_guide_object_tracking, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_object_tracking, FileUtils.dp2px(context, 70f))
                // Horizontal centring follows the start icon. Because that icon is centred on the
                // start text, the object pair shares the start text's centre line.
                constraintSet.connect(
                    R.id.iv_guide_object_tracking, ConstraintSet.LEFT
                    , R.id.iv_guide_start_face, ConstraintSet.LEFT
                )
                constraintSet.connect(
                    R.id.iv_guide_object_tracking, ConstraintSet.RIGHT
                    , R.id.iv_guide_start_face, ConstraintSet.RIGHT
                )
                // Sits 30 up from the parent bottom. This anchor puts the object pair at the far
                // end of the screen from the start pair.
                constraintSet.connect(
                    R.id.iv_guide_object_tracking, ConstraintSet.BOTTOM
                    , ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
                    , FileUtils.dp2px(context, 30f)
                )

                //face_tracking
                constraintSet.clear(R.id.tv_guide_face_tracking)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.tv_guide_face_tracking, 90f)
                // 200 wide, between the 220 of start and clear and the 250 of object_tracking in
                // this rotation.
                constraintSet.constrainWidth(R.id.tv_guide_face_tracking, FileUtils.dp2px(context, 200f))
                constraintSet.constrainHeight(R.id.tv_guide_face_tracking, ConstraintSet.WRAP_CONTENT)
                // The top is 20 below the start_face text's top. With start_face at 100 from the
                // parent top, this text starts 120 from it.
                constraintSet.connect(
                    R.id.tv_guide_face_tracking, ConstraintSet.TOP
                    , R.id.tv_guide_start_face, ConstraintSet.TOP
                    , FileUtils.dp2px(context, 20f)
                )
                // 120 in from the parent's right, which places this text to the left of the start
                // column.
                constraintSet.connect(
                    R.id.tv_guide_face_tracking, ConstraintSet.RIGHT
                    , ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
                    , FileUtils.dp2px(context, 120f)
                )

                //face_tracking icon
                constraintSet.clear(R.id.iv_guide_face_tracking)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_face_tracking, 90f)
                constraintSet.constrainWidth(R.id.iv_guide_face_tracking, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_face_tracking, FileUtils.dp2px(context, 70f))
                // Centres the icon horizontally under the face text, using the same LEFT and RIGHT
                // pairing as the start icon.
                constraintSet.connect(
                    R.id.iv_guide_face_tracking, ConstraintSet.LEFT
                    ,R.id.tv_guide_face_tracking, ConstraintSet.LEFT
                )
                constraintSet.connect(
                    R.id.iv_guide_face_tracking, ConstraintSet.RIGHT
                    ,R.id.tv_guide_face_tracking, ConstraintSet.RIGHT
                )
                // The bottom is aligned with the start icon's bottom, so the start and face icons
                // share one line across the screen.
                constraintSet.connect(
                    R.id.iv_guide_face_tracking, ConstraintSet.BOTTOM
                    ,R.id.iv_guide_start_face, ConstraintSet.BOTTOM
                )

                //clear_track
                constraintSet.clear(R.id.tv_guide_clear_track)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.tv_guide_clear_track, 90f)
                constraintSet.constrainWidth(R.id.tv_guide_clear_track, FileUtils.dp2px(context, 220f))
                constraintSet.constrainHeight(R.id.tv_guide_clear_track, ConstraintSet.WRAP_CONTENT)
                // This BOTTOM margin of 100 is set before the BOTTOM connect to the icon's top,
                // and the four-argument connect keeps it. The text ends 100 above the clear icon.
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.BOTTOM, FileUtils.dp2px(context, 100f))
                // Both sides follow the clear icon, centring this 220 wide text on it. The icon
                // itself is centred on the face icon.
                constraintSet.connect(
                    R.id.tv_guide_clear_track, ConstraintSet.RIGHT
                    ,R.id.iv_guide_clear_track, ConstraintSet.RIGHT
                )
                constraintSet.connect(
                    R.id.tv_guide_clear_track, ConstraintSet.LEFT
                    ,R.id.iv_guide_clear_track, ConstraintSet.LEFT
                )
                constraintSet.connect(
                    R.id.tv_guide_clear_track, ConstraintSet.BOTTOM
                    ,R.id.iv_guide_clear_track, ConstraintSet.TOP
                )

                //clear_track icon
                constraintSet.clear(R.id.iv_guide_clear_track)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_clear_track, 90f)
                constraintSet.constrainWidth(R.id.iv_guide_clear_track, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_clear_track, FileUtils.dp2px(context, 70f))
                // This bottom margin of 40 is kept by the four-argument connect to the parent
                // bottom below, so the clear icon sits 40 up from the bottom edge.
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.BOTTOM, FileUtils.dp2px(context, 40f))
                // LEFT and RIGHT tied to the face icon put the clear pair on the face column.
                constraintSet.connect(
                    R.id.iv_guide_clear_track, ConstraintSet.RIGHT
                    ,R.id.iv_guide_face_tracking, ConstraintSet.RIGHT
                )
                constraintSet.connect(
                    R.id.iv_guide_clear_track, ConstraintSet.LEFT
                    ,R.id.iv_guide_face_tracking, ConstraintSet.LEFT
                )
                constraintSet.connect(
                    R.id.iv_guide_clear_track, ConstraintSet.BOTTOM
                    ,ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
                )

                //btIKnow
                constraintSet.clear(R.id.btIKnow)
                // Only TOP and LEFT are zeroed here. The clear above already left the record
                // without margins, and TOP is set again to 160 a few lines down.
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.LEFT, 0)
                constraintSet.setRotation(R.id.btIKnow, 90f)
                // 180 by 36 at this rotation. The solver lays out the upright 180 wide box while
                // the button is drawn turned.
                constraintSet.constrainWidth(R.id.btIKnow, FileUtils.dp2px(context, 180f))
                constraintSet.constrainHeight(R.id.btIKnow, FileUtils.dp2px(context, 36f))
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.TOP, FileUtils.dp2px(context, 160f))
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.RIGHT, FileUtils.dp2px(context, 140f))
                // Tied to the parent's LEFT with no margin, and to the TOP below, where the 160
                // margin set above applies.
                constraintSet.connect(
                    R.id.btIKnow, ConstraintSet.LEFT
                    ,ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                )
                constraintSet.connect(
                    R.id.btIKnow, ConstraintSet.TOP
                    ,ConstraintSet.PARENT_ID, ConstraintSet.TOP
                )

                //ckNONONO
                constraintSet.clear(R.id.ckNONONO)
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.LEFT, 0)
                constraintSet.setRotation(R.id.ckNONONO, 90f)
                // A fixed width of 180 here, where the 0, 180 and 270 degree branches wrap the
                // content.
                constraintSet.constrainWidth(R.id.ckNONONO, FileUtils.dp2px(context, 180f))
                constraintSet.constrainHeight(R.id.ckNONONO, ConstraintSet.WRAP_CONTENT)
                // This BOTTOM margin of 80 is kept by the four-argument connect to the clear
                // icon's top below, leaving 80 between the check box and that icon.
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.BOTTOM, FileUtils.dp2px(context, 80f))
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.RIGHT, FileUtils.dp2px(context, 100f))
                // The check box's horizontal anchor is the parent's LEFT, the same side the button
                // uses in this rotation.
                constraintSet.connect(
                    R.id.ckNONONO, ConstraintSet.LEFT
                    ,ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                )
                constraintSet.connect(
                    R.id.ckNONONO, ConstraintSet.BOTTOM
                    ,R.id.iv_guide_clear_track, ConstraintSet.TOP
                )

                // Applies the quarter-turn layout. Nothing moves on screen before this call.
                constraintSet.applyTo(constraintLayout)
            }
            // Upside-down mirror of the 0 degree case. Each TOP becomes BOTTOM and LEFT or RIGHT
            // becomes END or START, so the column starts 80 up from the parent bottom and grows
            // upward, with the icons 30 in from START.
            180 -> {

                //Start_face
                constraintSet.clear(R.id.tv_guide_start_face)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.START, 0)
                // Half a turn. The box sizes below match the upright case, because a 180 degree
                // rotation does not change the drawn extent.
                constraintSet.setRotation(R.id.tv_guide_start_face, 180f)
                constraintSet.constrainWidth(R.id.tv_guide_start_face, FileUtils.dp2px(context, 180f))
                constraintSet.constrainHeight(R.id.tv_guide_start_face, ConstraintSet.WRAP_CONTENT)
                // This BOTTOM margin of 80 is kept by the four-argument BOTTOM connect below,
                // mirroring the 80 TOP margin at 0 degrees.
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.BOTTOM, FileUtils.dp2px(context, 80f))
                // END is 30 from the parent's end. In a left-to-right layout, this and the bottom
                // anchor put the first text in the corner opposite its 0 degree position.
                constraintSet.connect(
                    R.id.tv_guide_start_face, ConstraintSet.END
                    , ConstraintSet.PARENT_ID, ConstraintSet.END
                    ,FileUtils.dp2px(context, 30f)
                )
                constraintSet.connect(
                    R.id.tv_guide_start_face, ConstraintSet.BOTTOM
                    , ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
                )

                //Start_face icon
                constraintSet.clear(R.id.iv_guide_start_face)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_start_face, 180f)
                constraintSet.constrainWidth(R.id.iv_guide_start_face, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_start_face, FileUtils.dp2px(context, 70f))
                // START is 30 from the parent start, mirroring the 0 degree RIGHT inset of 30. The
                // later icons align their START to this one.
                constraintSet.connect(
                    R.id.iv_guide_start_face, ConstraintSet.START
                    , ConstraintSet.PARENT_ID, ConstraintSet.START
                    ,FileUtils.dp2px(context, 30f)
                )
                // Bottom and top are pinned to the text's, centring the icon on the text row as in
                // the upright case.
                constraintSet.connect(
                    R.id.iv_guide_start_face, ConstraintSet.BOTTOM
                    , R.id.tv_guide_start_face, ConstraintSet.BOTTOM
                )
                constraintSet.connect(
                    R.id.iv_guide_start_face, ConstraintSet.TOP
                    , R.id.tv_guide_start_face, ConstraintSet.TOP
                )

                //Object_tracking
                constraintSet.clear(R.id.tv_guide_object_tracking)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.tv_guide_object_tracking, 180f)
                constraintSet.constrainWidth(R.id.tv_guide_object_tracking, FileUtils.dp2px(context, 180f))
                constraintSet.constrainHeight(R.id.tv_guide_object_tracking, ConstraintSet.WRAP_CONTENT)
                // This BOTTOM margin of 30 pairs with the BOTTOM-to-TOP link below, so the stack
                // runs upward. The gaps from the parent bottom are 80, 30, 40, 40 and 20, the same
                // numbers as at 0 degrees.
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.BOTTOM, FileUtils.dp2px(context, 30f))
                constraintSet.connect(
                    R.id.tv_guide_object_tracking, ConstraintSet.BOTTOM
                    , R.id.tv_guide_start_face, ConstraintSet.TOP
                )
                // END follows start_face's END, so the text column shares its 30 end inset.
                constraintSet.connect(
                    R.id.tv_guide_object_tracking, ConstraintSet.END
                    , R.id.tv_guide_start_face, ConstraintSet.END
                )

                //Object_tracking icon
                constraintSet.clear(R.id.iv_guide_object_tracking)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_object_tracking, 180f)
                constraintSet.constrainWidth(R.id.iv_guide_object_tracking, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_object_tracking, FileUtils.dp2px(context, 70f))
                constraintSet.connect(
                    R.id.iv_guide_object_tracking, ConstraintSet.TOP
                    , R.id.tv_guide_object_tracking, ConstraintSet.TOP
                )
                constraintSet.connect(
                    R.id.iv_guide_object_tracking, ConstraintSet.BOTTOM
                    , R.id.tv_guide_object_tracking, ConstraintSet.BOTTOM
                )
                // START follows the start icon's START, keeping the icons on one side.
                constraintSet.connect(
                    R.id.iv_guide_object_tracking, ConstraintSet.START
                    ,R.id.iv_guide_start_face, ConstraintSet.START
                )

                //face_tracking
                constraintSet.clear(R.id.tv_guide_face_tracking)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.RIGHT, 0)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.LEFT, 0)
                constraintSet.setRotation(R.id.tv_guide_face_tracking, 180f)
                constraintSet.constrainWidth(R.id.tv_guide_face_tracking, FileUtils.dp2px(context, 180f))
                constraintSet.constrainHeight(R.id.tv_guide_face_tracking, ConstraintSet.WRAP_CONTENT)
                // A 40 gap above object_tracking, mirroring the 40 below it at 0 degrees.
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.BOTTOM, FileUtils.dp2px(context, 40f))
                constraintSet.connect(
                    R.id.tv_guide_face_tracking, ConstraintSet.BOTTOM
                    , R.id.tv_guide_object_tracking, ConstraintSet.TOP
                )
                // Keeps the text column aligned by chaining END through object_tracking back to
                // start_face.
                constraintSet.connect(
                    R.id.tv_guide_face_tracking, ConstraintSet.END
                    , R.id.tv_guide_object_tracking, ConstraintSet.END
                )

                //face_tracking icon
                constraintSet.clear(R.id.iv_guide_face_tracking)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_face_tracking, 180f)
                constraintSet.constrainWidth(R.id.iv_guide_face_tracking, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_face_tracking, FileUtils.dp2px(context, 70f))
                constraintSet.connect(
                    R.id.iv_guide_face_tracking, ConstraintSet.BOTTOM
                    ,R.id.tv_guide_face_tracking, ConstraintSet.BOTTOM
                )
                constraintSet.connect(
                    R.id.iv_guide_face_tracking, ConstraintSet.TOP
                    ,R.id.tv_guide_face_tracking, ConstraintSet.TOP
                )
                // Chains START through the object icon back to the start icon.
                constraintSet.connect(
                    R.id.iv_guide_face_tracking, ConstraintSet.START
                    ,R.id.iv_guide_object_tracking, ConstraintSet.START
                )

                //clear_track
                constraintSet.clear(R.id.tv_guide_clear_track)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.RIGHT, 0)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.LEFT, 0)
                constraintSet.setRotation(R.id.tv_guide_clear_track, 180f)
                constraintSet.constrainWidth(R.id.tv_guide_clear_track, FileUtils.dp2px(context, 180f))
                constraintSet.constrainHeight(R.id.tv_guide_clear_track, ConstraintSet.WRAP_CONTENT)
                // The last text gap of 40 before the button's 20.
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.BOTTOM, FileUtils.dp2px(context, 40f))
                constraintSet.connect(
                    R.id.tv_guide_clear_track, ConstraintSet.BOTTOM
                    ,R.id.tv_guide_face_tracking, ConstraintSet.TOP
                )
                // END alignment again, so all four texts share the end edge inset 30 from the
                // parent.
                constraintSet.connect(
                    R.id.tv_guide_clear_track, ConstraintSet.END
                    ,R.id.tv_guide_face_tracking, ConstraintSet.END
                )

                //clear_track icon
                constraintSet.clear(R.id.iv_guide_clear_track)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_clear_track, 180f)
                constraintSet.constrainWidth(R.id.iv_guide_clear_track, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_clear_track, FileUtils.dp2px(context, 70f))
                constraintSet.connect(
                    R.id.iv_guide_clear_track, ConstraintSet.TOP
                    ,R.id.tv_guide_clear_track, ConstraintSet.TOP
                )
                constraintSet.connect(
                    R.id.iv_guide_clear_track, ConstraintSet.BOTTOM
                    ,R.id.tv_guide_clear_track, ConstraintSet.BOTTOM
                )
                // Completes the mirrored icon column, with every icon START traced back to the
                // start icon's 30 inset.
                constraintSet.connect(
                    R.id.iv_guide_clear_track, ConstraintSet.START
                    ,R.id.iv_guide_face_tracking, ConstraintSet.START
                )

                //btIKnow
                constraintSet.clear(R.id.btIKnow)
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.btIKnow, 180f)
                constraintSet.constrainWidth(R.id.btIKnow, FileUtils.dp2px(context, 120f))
                constraintSet.constrainHeight(R.id.btIKnow, FileUtils.dp2px(context, 36f))
                // This BOTTOM margin of 20 is kept by the four-argument connect below, so the
                // button ends 20 above the clear_track text.
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.BOTTOM, FileUtils.dp2px(context, 20f))
                // END-aligned with the clear_track text, mirroring the START alignment at 0
                // degrees.
                constraintSet.connect(
                    R.id.btIKnow, ConstraintSet.END
                    ,R.id.tv_guide_clear_track, ConstraintSet.END
                )
                constraintSet.connect(
                    R.id.btIKnow, ConstraintSet.BOTTOM
                    ,R.id.tv_guide_clear_track, ConstraintSet.TOP
                )

                //ckNONONO
                constraintSet.clear(R.id.ckNONONO)
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.ckNONONO, 180f)
                constraintSet.constrainWidth(R.id.ckNONONO, ConstraintSet.WRAP_CONTENT)
                constraintSet.constrainHeight(R.id.ckNONONO, ConstraintSet.WRAP_CONTENT)
                // Tying top and bottom to the button's centres the check box on the button's row.
                constraintSet.connect(
                    R.id.ckNONONO, ConstraintSet.TOP
                    ,R.id.btIKnow, ConstraintSet.TOP
                )
                constraintSet.connect(
                    R.id.ckNONONO, ConstraintSet.BOTTOM
                    ,R.id.btIKnow, ConstraintSet.BOTTOM
                )
                // START follows the clear_track icon, placing the check box on the icon side of
                // that row.
                constraintSet.connect(
                    R.id.ckNONONO, ConstraintSet.START
                    ,R.id.iv_guide_clear_track, ConstraintSet.START
                )

                // Applies the upside-down layout.
                constraintSet.applyTo(constraintLayout)
            }
            // Mirror of the 90 degree layout. The start text sits at the parent start, 100 up from
            // the bottom, with its icon above it. The object icon is 30 from the top with its text
            // below it, and the button and check box are on the end side.
            270 -> {

                //Start_face
                constraintSet.clear(R.id.tv_guide_start_face)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.tv_guide_start_face, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.tv_guide_start_face, 270f)
                // 220 wide, as in the quarter-turn case. The solver uses the upright box, not the
                // drawn orientation.
                constraintSet.constrainWidth(R.id.tv_guide_start_face, FileUtils.dp2px(context, 220f))
                constraintSet.constrainHeight(R.id.tv_guide_start_face, ConstraintSet.WRAP_CONTENT)
                // START is flush with the parent start and has no TOP link, so the bottom anchor
                // below fixes the height position.
                constraintSet.connect(
                    R.id.tv_guide_start_face, ConstraintSet.START
                    , ConstraintSet.PARENT_ID, ConstraintSet.START
                )
                // The five-argument connect sets a BOTTOM margin of 100, mirroring the 90 degree
                // TOP margin of 100.
                constraintSet.connect(
                    R.id.tv_guide_start_face, ConstraintSet.BOTTOM
                    , ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
                    , FileUtils.dp2px(context, 100f)
                )

                //Start_face icon
                constraintSet.clear(R.id.iv_guide_start_face)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_start_face, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_start_face, 270f)
                constraintSet.constrainWidth(R.id.iv_guide_start_face, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_start_face, FileUtils.dp2px(context, 70f))
                // LEFT and RIGHT tied to the text centre the 70 wide icon over the 220 wide text,
                // with 75 of slack on each side.
                constraintSet.connect(
                    R.id.iv_guide_start_face, ConstraintSet.LEFT
                    , R.id.tv_guide_start_face, ConstraintSet.LEFT
                )
                constraintSet.connect(
                    R.id.iv_guide_start_face, ConstraintSet.RIGHT
                    , R.id.tv_guide_start_face, ConstraintSet.RIGHT
                )
                // The icon's bottom is 70 above the text's top, so the icon sits above its text,
                // the reverse of the 90 degree case.
                constraintSet.connect(
                    R.id.iv_guide_start_face, ConstraintSet.BOTTOM
                    , R.id.tv_guide_start_face, ConstraintSet.TOP
                    ,FileUtils.dp2px(context, 70f)
                )

                //Object_tracking
                constraintSet.clear(R.id.tv_guide_object_tracking)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.tv_guide_object_tracking, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.tv_guide_object_tracking, 270f)
                constraintSet.constrainWidth(R.id.tv_guide_object_tracking, FileUtils.dp2px(context, 250f))
                constraintSet.constrainHeight(R.id.tv_guide_object_tracking, ConstraintSet.WRAP_CONTENT)
                // Refers to the object icon before that icon is rebuilt. The link lives in this
                // text's record, so it remains after the icon is cleared below.
                constraintSet.connect(
                    R.id.tv_guide_object_tracking, ConstraintSet.RIGHT
                    , R.id.iv_guide_object_tracking, ConstraintSet.RIGHT
                )
                constraintSet.connect(
                    R.id.tv_guide_object_tracking, ConstraintSet.LEFT
                    , R.id.iv_guide_object_tracking, ConstraintSet.LEFT
                )
                // The text's top is 70 below the icon's bottom, placing this text under its icon
                // near the top of the screen.
                constraintSet.connect(
                    R.id.tv_guide_object_tracking, ConstraintSet.TOP
                    , R.id.iv_guide_object_tracking, ConstraintSet.BOTTOM
                    , FileUtils.dp2px(context, 70f)
                )

                //Object_tracking icon
                constraintSet.clear(R.id.iv_guide_object_tracking)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_object_tracking, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_object_tracking, 270f)
                constraintSet.constrainWidth(R.id.iv_guide_object_tracking, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_object_tracking, FileUtils.dp2px(context, 70f))
                constraintSet.connect(
                    R.id.iv_guide_object_tracking, ConstraintSet.LEFT
                    , R.id.iv_guide_start_face, ConstraintSet.LEFT
                )
                constraintSet.connect(
                    R.id.iv_guide_object_tracking, ConstraintSet.RIGHT
                    , R.id.iv_guide_start_face, ConstraintSet.RIGHT
                )
                // 30 down from the parent top, mirroring the 90 degree BOTTOM inset of 30.
                constraintSet.connect(
                    R.id.iv_guide_object_tracking, ConstraintSet.TOP
                    , ConstraintSet.PARENT_ID, ConstraintSet.TOP
                    , FileUtils.dp2px(context, 30f)
                )

                //face_tracking
                constraintSet.clear(R.id.tv_guide_face_tracking)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.tv_guide_face_tracking, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.tv_guide_face_tracking, 270f)
                constraintSet.constrainWidth(R.id.tv_guide_face_tracking, FileUtils.dp2px(context, 200f))
                constraintSet.constrainHeight(R.id.tv_guide_face_tracking, ConstraintSet.WRAP_CONTENT)
                // The bottom is 20 above the start_face text's bottom. With start_face ending 100
                // up from the parent bottom, this text ends 120 up.
                constraintSet.connect(
                    R.id.tv_guide_face_tracking, ConstraintSet.BOTTOM
                    , R.id.tv_guide_start_face, ConstraintSet.BOTTOM
                    , FileUtils.dp2px(context, 20f)
                )
                // START is 120 in from the parent start, mirroring the 90 degree RIGHT inset of
                // 120.
                constraintSet.connect(
                    R.id.tv_guide_face_tracking, ConstraintSet.START
                    , ConstraintSet.PARENT_ID, ConstraintSet.START
                    , FileUtils.dp2px(context, 120f)
                )

                //face_tracking icon
                constraintSet.clear(R.id.iv_guide_face_tracking)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_face_tracking, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_face_tracking, 270f)
                constraintSet.constrainWidth(R.id.iv_guide_face_tracking, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_face_tracking, FileUtils.dp2px(context, 70f))
                constraintSet.connect(
                    R.id.iv_guide_face_tracking, ConstraintSet.RIGHT
                    ,R.id.tv_guide_face_tracking, ConstraintSet.RIGHT
                )
                constraintSet.connect(
                    R.id.iv_guide_face_tracking, ConstraintSet.LEFT
                    ,R.id.tv_guide_face_tracking, ConstraintSet.LEFT
                )
                // The top is aligned with the start icon's top, so the start and face icons share
                // one line.
                constraintSet.connect(
                    R.id.iv_guide_face_tracking, ConstraintSet.TOP
                    ,R.id.iv_guide_start_face, ConstraintSet.TOP
                )

                //clear_track
                constraintSet.clear(R.id.tv_guide_clear_track)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.tv_guide_clear_track, 270f)
                constraintSet.constrainWidth(R.id.tv_guide_clear_track, FileUtils.dp2px(context, 220f))
                constraintSet.constrainHeight(R.id.tv_guide_clear_track, ConstraintSet.WRAP_CONTENT)
                // This TOP margin of 100 is kept by the four-argument TOP connect below, so the
                // text starts 100 below the clear icon.
                constraintSet.setMargin(R.id.tv_guide_clear_track, ConstraintSet.TOP, FileUtils.dp2px(context, 100f))
                constraintSet.connect(
                    R.id.tv_guide_clear_track, ConstraintSet.RIGHT
                    ,R.id.iv_guide_clear_track, ConstraintSet.RIGHT
                )
                constraintSet.connect(
                    R.id.tv_guide_clear_track, ConstraintSet.LEFT
                    ,R.id.iv_guide_clear_track, ConstraintSet.LEFT
                )
                constraintSet.connect(
                    R.id.tv_guide_clear_track, ConstraintSet.TOP
                    ,R.id.iv_guide_clear_track, ConstraintSet.BOTTOM
                )

                //clear_track icon
                constraintSet.clear(R.id.iv_guide_clear_track)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.iv_guide_clear_track, 270f)
                constraintSet.constrainWidth(R.id.iv_guide_clear_track, FileUtils.dp2px(context, 70f))
                constraintSet.constrainHeight(R.id.iv_guide_clear_track, FileUtils.dp2px(context, 70f))
                // This TOP margin of 40 is kept by the four-argument connect to the parent top,
                // mirroring the 90 degree BOTTOM margin of 40.
                constraintSet.setMargin(R.id.iv_guide_clear_track, ConstraintSet.TOP, FileUtils.dp2px(context, 40f))
                // LEFT and RIGHT tied to the face icon put the clear pair on the face column.
                constraintSet.connect(
                    R.id.iv_guide_clear_track, ConstraintSet.RIGHT
                    ,R.id.iv_guide_face_tracking, ConstraintSet.RIGHT
                )
                constraintSet.connect(
                    R.id.iv_guide_clear_track, ConstraintSet.LEFT
                    ,R.id.iv_guide_face_tracking, ConstraintSet.LEFT
                )
                constraintSet.connect(
                    R.id.iv_guide_clear_track, ConstraintSet.TOP
                    ,ConstraintSet.PARENT_ID, ConstraintSet.TOP
                )

                //btIKnow
                constraintSet.clear(R.id.btIKnow)
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.btIKnow, 270f)
                // 180 by 36, as at 90 degrees.
                constraintSet.constrainWidth(R.id.btIKnow, FileUtils.dp2px(context, 180f))
                constraintSet.constrainHeight(R.id.btIKnow, FileUtils.dp2px(context, 36f))
                // This BOTTOM margin of 160 is kept by the four-argument BOTTOM connect below,
                // mirroring the 90 degree TOP margin of 160.
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.BOTTOM, FileUtils.dp2px(context, 160f))
                constraintSet.setMargin(R.id.btIKnow, ConstraintSet.START, FileUtils.dp2px(context, 100f))
                // END is flush with the parent end and BOTTOM is tied to the parent bottom, fixing
                // the button by those two edges.
                constraintSet.connect(
                    R.id.btIKnow, ConstraintSet.END
                    ,ConstraintSet.PARENT_ID, ConstraintSet.END
                )
                constraintSet.connect(
                    R.id.btIKnow, ConstraintSet.BOTTOM
                    ,ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
                )

                //ckNONONO
                constraintSet.clear(R.id.ckNONONO)
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.TOP, 0)
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.END, 0)
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.START, 0)
                constraintSet.setRotation(R.id.ckNONONO, 270f)
                constraintSet.constrainWidth(R.id.ckNONONO, ConstraintSet.WRAP_CONTENT)
                constraintSet.constrainHeight(R.id.ckNONONO, ConstraintSet.WRAP_CONTENT)
                // This TOP margin of 80 is kept by the four-argument connect to the clear icon's
                // bottom, leaving 80 between that icon and the check box.
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.TOP, FileUtils.dp2px(context, 80f))
                constraintSet.setMargin(R.id.ckNONONO, ConstraintSet.START, FileUtils.dp2px(context, 100f))
                // Anchored to the parent's END, the same side as the button in this rotation.
                constraintSet.connect(
                    R.id.ckNONONO, ConstraintSet.END
                    ,ConstraintSet.PARENT_ID, ConstraintSet.END
                )
                constraintSet.connect(
                    R.id.ckNONONO, ConstraintSet.TOP
                    ,R.id.iv_guide_clear_track, ConstraintSet.BOTTOM
                )

                // The final apply for this rotation. As in the other branches, nothing changes on
                // screen before this call.
                constraintSet.applyTo(constraintLayout)
            }
        }
    }

}
