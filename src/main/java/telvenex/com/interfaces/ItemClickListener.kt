package telvenex.com.interfaces

// Click callback carrying the tab name and the clicked position.
interface ItemClickListener {
    fun onItemClick(tabName: String, position: Int)
}
