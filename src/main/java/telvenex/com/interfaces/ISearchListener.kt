package telvenex.com.interfaces

// Callbacks for search input and search cancellation.
interface ISearchListener {
    fun onSearch(search_string: String)

    fun onSearchCancel()
}
