/*
 * Shows the recommended video feed in a pager whose data comes from a ForumViewModel scoped to the
 * activity. onCreateView must run first, because it gets the view model and inflates the binding
 * that onViewCreated uses. onViewCreated then builds the page playback helper and hooks a cover
 * loader onto the pager's inner RecyclerView. It also installs the adapter and a page-change
 * callback, starts observing the product list, and asks the view model to fetch the feed.
 */
package app.feed.recommend

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.forum.adapter.VideoFeedAdapter
import app.forum.feed2.ForumViewModel
import app.forum.feed2.PageSelectionListener
import app.media.playback.PageVideoPlayback
import app.ui.binding.HomePagerBinding
import app.video.cover.VideoCoverLoader
import dagger.android.support.DaggerFragment
import javax.inject.Inject

class VideoFeedFragment : DaggerFragment() {

    lateinit var binding: HomePagerBinding
    lateinit var viewModel: ForumViewModel
    lateinit var adapter: VideoFeedAdapter
    lateinit var pageVideoPlayback: PageVideoPlayback

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoping to the activity means this fragment shares one ForumViewModel instance with the
        // activity and with any fragment that requests it the same way.
        viewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(
            ForumViewModel::class.java
        )
        binding = HomePagerBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = this@VideoFeedFragment
            viewModel = this@VideoFeedFragment.viewModel
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        Log.d("RF.Fragment", "onPause")
    }

    override fun onResume() {
        super.onResume()
        Log.d("RF.Fragment", "onResume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pageVideoPlayback = PageVideoPlayback(requireContext(), this.lifecycle)
        // hard code brutally
        val loader = try {
            // ViewPager2 has no public getter for its RecyclerView, so the private field is read
            // by reflection. If any step fails, loader becomes null and the adapter is built
            // without a cover loader.
            val field = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            field.isAccessible = true
            val innerRv = field.get(binding.pager) as RecyclerView
            VideoCoverLoader(requireContext()).also {
                innerRv.addOnScrollListener(it.createLoader())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        // The hosting activity must implement PageSelectionListener, or this cast throws.
        adapter = VideoFeedAdapter(loader, this.requireActivity() as PageSelectionListener, viewModel.getRecommendPlayer(), pageVideoPlayback)
        binding.pager.adapter = adapter

        binding.pager.registerOnPageChangeCallback(FeedPageChangeCallback(this))

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not stack observers.
        viewModel.getProductsLive().observe(viewLifecycleOwner, FeedDataObserver<Any>(this))
        viewModel.fetchRecommendFeed()
    }

    companion object {
        @JvmStatic
        fun newInstance(): VideoFeedFragment {
            return VideoFeedFragment()
        }
    }
}
