/*
 * Builds a tabbed category browser: it inflates a layout holding a TabLayout and a ViewPager,
 * links them, and fills the pager with one FoodOrderCategorisFragment page per entry of the shared
 * FoodOrderFragment.categerioslist, titled with that category's cat_name. Data flows from that
 * static list through setupViewPager into the inner Adapter, whose two parallel lists supply page
 * fragments and tab titles by position. setupViewPager must run after onCreateView has set
 * rootView, because it finds the pager through it. When the shared list is empty, a toast is shown
 * and the pager gets no adapter.
 */
package telvenex.com.fragment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import telvenex.com.R
import telvenex.com.pojo.Category
import telvenex.com.pojo.MenuListData
import telvenex.com.services.CustomToastMessage

class FoodOrderTabsFragment : Fragment() {
    var rootView: View? = null
    var fragment: Fragment? = null
    var menuCategory: MenuListData? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frg_food_menu_tabs, container, false)

        val tabLayout = rootView!!.findViewById<TabLayout>(R.id.categories_tabs)
        // The pager is linked before it has an adapter. TabLayout keeps listening for adapter
        // changes on the pager, so the tabs are built once setupViewPager assigns one.
        tabLayout.setupWithViewPager(rootView!!.findViewById(R.id.viewpager))

        //Thin grey divider between the tabs
        val root = tabLayout.getChildAt(0) as LinearLayout
        // Child 0 of a TabLayout is the strip that holds the tab views, so dividers set on it fall
        // between tabs. The 1x1 size gives the drawable a one-pixel intrinsic width, and a padding
        // of 10 insets it at both ends.
        root.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        val drawable = GradientDrawable()
        drawable.setColor(Color.GRAY)
        drawable.setSize(1, 1)
        root.dividerPadding = 10
        root.dividerDrawable = drawable

        // The static list is read once at inflation, and the adapter is built from that snapshot.
        if (FoodOrderFragment.categerioslist.size == 0) {
            CustomToastMessage().toastMessage(activity!!,"No Categories Avilable")
        } else {
            //setting categories on Viewpager object by using adapter
            setupViewPager(FoodOrderFragment.categerioslist)
        }//if end ..!
        return rootView
    }

    //Categories tabs viewpager adapter

    inner class Adapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
        /**
         * These two lists stay parallel: addFragment appends to both, so index i gives page i and
         * its tab title, and getCount follows the fragment list.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }

    private fun setupViewPager(categoriesList: List<Category>) {
        // childFragmentManager is used because the pages are nested inside this fragment.
        val adapter = Adapter(childFragmentManager)
        if (categoriesList.isNotEmpty()) {
            for (i in categoriesList.indices) {
                //adding categories name in tabs object
                adapter.addFragment(
                    FoodOrderCategorisFragment.newInstance("",""),
                    "${categoriesList[i].cat_name}"

                )

            }//for end..!
        }//if end..!
        val viewPager = rootView!!.findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = adapter
    }//function setupViewPager close..!


    companion object {


        /**
         * Stores both ids in the fragment's arguments under the keys business_id and customer_id.
         */
        fun newInstance(businessId: String,customerId:String): FoodOrderTabsFragment {
            val myFragment = FoodOrderTabsFragment()

            val args = Bundle()
            args.putString("business_id", businessId)
            args.putString("customer_id", customerId)
            myFragment.arguments = args

            return myFragment
        }
    }
}//class close..!
