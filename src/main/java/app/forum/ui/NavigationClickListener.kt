package app.forum.ui

import android.view.View
import app.forum.feed2.PageSelectionListener

class NavigationClickListener(private val forumFeedFragment: ForumFeedFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        // This throws if the host activity does not implement PageSelectionListener. Otherwise it
        // switches the host to index 0.
        val pageSelectionListener = forumFeedFragment.requireActivity() as PageSelectionListener
        pageSelectionListener.onIndexChanged(0)
    }
}
