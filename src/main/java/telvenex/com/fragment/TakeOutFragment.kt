package telvenex.com.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.utils.Constant

/**
 * Takeout orders: pickup (tab 0) and delivery (tab 1), each shown only when the business offers
 * it. The "tabIndex" argument picks the tab to open on.
 */
class TakeOutFragment : Fragment() {

    var rootView: View? = null
    var tabIndex: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.frg_takeout, container, false)
        (activity!! as MainActivity).EnableDisableBackButton(false)
        MainActivity.headerTitle_.text = activity!!.resources.getString(R.string.TakeoutString)
        MainActivity.footer_.visibility = View.VISIBLE
        (activity!! as MainActivity).HideShowToolbarSearch(false, "")
        (activity!! as MainActivity).manageBotttomView(true)

        val mbundle = arguments
        if (mbundle != null) {
            tabIndex = mbundle.getInt("tabIndex")
        }

        // Each tab's tag is its order type: 0 pickup, 1 delivery.
        val tabLayout = rootView!!.findViewById<TabLayout>(R.id.takeout_tabs)
        if (Constant.pickUpTabVisible) {
            tabLayout.addTab(tabLayout.newTab().setText("Pickup").setTag(0), false)
        }
        if (Constant.deliveryTabVisible) {
            tabLayout.addTab(tabLayout.newTab().setText("Delivery").setTag(1), false)
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A list kept from before (back from an order) is not loaded a second time.
                val shown = childFragmentManager.findFragmentById(R.id.takeoutContainer)
                if (tab.tag == 0 && shown !is PickUpandTackawayFragment) {
                    childFragmentManager.beginTransaction().replace(R.id.takeoutContainer, PickUpandTackawayFragment()).commit()
                } else if (tab.tag == 1 && shown !is DeliveryFragment) {
                    childFragmentManager.beginTransaction().replace(R.id.takeoutContainer, DeliveryFragment()).commit()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        for (i in 0 until tabLayout.tabCount) {
            if (tabLayout.getTabAt(i)!!.tag == tabIndex) {
                tabLayout.getTabAt(i)!!.select()
            }
        }
        // The asked-for tab is not offered: the first one shown opens.
        if (tabLayout.selectedTabPosition == -1 && tabLayout.tabCount > 0) {
            tabLayout.getTabAt(0)!!.select()
        }
        return rootView
    }
}
