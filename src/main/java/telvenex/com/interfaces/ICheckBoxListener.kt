package telvenex.com.interfaces

// Callback for the VIP checkbox state.
interface ICheckBoxListener {
    fun onVIP(is_vip: String)
}
