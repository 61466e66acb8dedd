/*
 * Builds the product list screen. A header holding the tvEnter and tvMore buttons is inflated on
 * its own and added to the ListView, and then the ListView is passed to ProductListAdapter.
 */
package com.telnevia.gimbalCamera.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.telnevia.gimbalCamera.R
import com.telnevia.gimbalCamera.ui.adapter.ProductListAdapter
import com.snail.widget.textview.RoundTextView

class SkillFragment : Fragment() {


    private var tvEnter: RoundTextView? = null
    private var tvMore: RoundTextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_skill, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The header is inflated with no parent because ListView supplies its own layout params
        // when it is added as a header.
        val headerView = View.inflate(activity, R.layout.skill_header_view, null)
        tvEnter = headerView.findViewById(R.id.tvEnter)
        headerView.findViewById<View>(R.id.layoutMore)
        tvMore = headerView.findViewById(R.id.tvMore)

        // The false flag makes the header unselectable, so taps on it are not reported as list
        // item clicks. It is added before the adapter is created, which older ListView versions
        // require.
        requireView().findViewById<ListView>(R.id.lvProduct).addHeaderView(headerView, null, false)


        // The adapter is built with the ListView and the hosting activity, which must not be null
        // here; no reference to it is kept.
        ProductListAdapter(activity!!, requireView().findViewById(R.id.lvProduct))
    }


}
