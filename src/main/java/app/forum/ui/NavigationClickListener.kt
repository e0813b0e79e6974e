package app.forum.ui

import android.view.View
import com.uc.vidchat.business.main.INavigationFragment

class NavigationClickListener(private val forumFeedFragment: ForumFeedFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        // This throws if the host activity does not implement INavigationFragment. Otherwise it
        // switches the host to index 0.
        val pageSelectionListener = forumFeedFragment.requireActivity() as INavigationFragment
        pageSelectionListener.onIndexChanged(0)
    }
}
