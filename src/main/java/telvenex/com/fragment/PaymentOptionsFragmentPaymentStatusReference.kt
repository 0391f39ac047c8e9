/*
 * Property reference to payment_status on one PaymentOptionsFragment instance, built on
 * MutablePropertyReference0 so the property can be read and written as a KMutableProperty0.
 */
package telvenex.com.fragment

import telvenex.com.pojo.PaymentStatusModel
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class PaymentOptionsFragmentPaymentStatusReference(receiver: PaymentOptionsFragment) : MutablePropertyReference0(receiver) {

        override fun getOwner(): KDeclarationContainer {
            return Reflection.getOrCreateKotlinClass(PaymentOptionsFragment::class.java)
        }

        override val name: String
            get() = "payment_status"

        /**
         * Getter name and JVM descriptor; it must match the fragment's payment_status getter.
         */
        override fun getSignature(): String {
            return "getPayment_status()Ltelvenex/com/pojo/PaymentStatusModel;"
        }

        override fun get(): Any? {
            return (receiver as PaymentOptionsFragment).payment_status
        }

        /**
         * Accepts only a non-null PaymentStatusModel; any other value fails the cast.
         */
        override fun set(value: Any?) {
            (receiver as PaymentOptionsFragment).payment_status = value as PaymentStatusModel
        }
    }
