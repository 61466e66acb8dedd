/*
 * Runs when the user confirms the update dialog. It switches the update screen into its progress
 * state, then starts the update through the owner's activity presenter using the type, mode, path
 * and local file path held by the owning StartUpdateClickListener.
 */
package com.telnevia.gimbal.ui.activity

import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.telnevia.gimbal.R
import com.snail.widget.textview.RoundTextView

class ShowProgressClickListener(private val owner:StartUpdateClickListener):View.OnClickListener{
    override fun onClick(view:View){
        owner.activity.findViewById<RelativeLayout>(R.id.layoutProgress).visibility=View.VISIBLE
        owner.activity.findViewById<TextView>(R.id.tvCurrent).visibility=View.GONE
        owner.activity.findViewById<TextView>(R.id.tvNew).visibility=View.GONE
        owner.activity.findViewById<TextView>(R.id.tvUpdateContent).visibility=View.GONE
        // Disabling the upgrade button and the checkbox keeps them from being used while progress
        // is shown.
        owner.activity.findViewById<RoundTextView>(R.id.btnUpgrade).isEnabled=false
        owner.activity.findViewById<CheckBox>(R.id.chkGotIt).isEnabled=false
        // The scroll to the top is posted so it runs after the visibility changes above have been
        // laid out.
        owner.activity.findViewById<ScrollView>(R.id.scrollView).post{
            owner.activity.findViewById<ScrollView>(R.id.scrollView).fullScroll(View.FOCUS_UP)
        }
        owner.activity.presenter.start(owner.type,owner.mode,owner.path,owner.info.localPath)
    }
}
