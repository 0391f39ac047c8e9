/*
 * The factory builds and returns a FoodOrderTabsFragment, not this class, with the business and
 * customer ids in its arguments.
 */
package telvenex.com.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class FoodOrderCategorisFragment : Fragment() {
    companion object {
        fun newInstance(businessId: String, customerId: String): FoodOrderTabsFragment {
            val myFragment = FoodOrderTabsFragment()

            val args = Bundle()
            args.putString("business_id", businessId)
            args.putString("customer_id", customerId)
            myFragment.setArguments(args)

            return myFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This defers to the base Fragment, which returns no view because no layout id is passed
        // to its constructor.
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
