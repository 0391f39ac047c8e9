// Stand-in for the view accessors that the Gradle-only kotlin-android-extensions plugin generated for
// layout fragment_payment (import kotlinx.android.synthetic.main.fragment_payment.view.*). Only the ones
// PaymentFragment uses; each looks up its id on the receiver view (at runtime the frg_payment root).
package kotlinx.android.synthetic.main.fragment_payment.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import telvenex.com.R

val View.rrMain: RelativeLayout
    get() = findViewById<RelativeLayout>(R.id.rrMain)

val View.llGenerateBill: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llGenerateBill)

val View.llTipAmount: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llTipAmount)

val View.llManualBilling: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llManualBilling)

val View.edt_promocode: EditText
    get() = findViewById<EditText>(R.id.edt_promocode)

val View.btnApplyPromoCode: Button
    get() = findViewById<Button>(R.id.btnApplyPromoCode)

val View.switch_use_promocode: Switch
    get() = findViewById<Switch>(R.id.switch_use_promocode)

val View.btnContinue: Button
    get() = findViewById<Button>(R.id.btnContinue)

val View.ll_rewardsview: LinearLayout
    get() = findViewById<LinearLayout>(R.id.ll_rewardsview)
