/*
 * Callbacks through which the web clients report errors, titles and progress.
 */
package elravex.web

interface WebViewListener {

    fun onPageError(errorCode: Int, description: String?, failingUrl: String?)

    fun onTitleReceived(title: String?)

    fun onProgressChanged(progress: Int)

}
