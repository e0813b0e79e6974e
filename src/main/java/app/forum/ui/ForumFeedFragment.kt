/*
 * Forum feed screen. onCreateView fetches a ForumViewModel scoped to the host activity and
 * inflates the data-bound layout; onViewCreated then builds playback, the adapter, click and
 * scroll listeners and LiveData observers, each handed this fragment. Those listener and observer
 * objects reach back into the public viewModel, binding, adapter and listener fields, so the
 * fields must be set in this order before they run. Reading any lateinit field before its
 * assignment throws UninitializedPropertyAccessException.
 */
package app.forum.ui

import androidx.lifecycle.ViewModelProviders
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.packages.getDisplayMetrics
import app.forum.feed2.ForumViewModel
import app.forum.adapter.ForumFeedListAdapter
import app.media.playback.ListVideoPlayback
import app.widget.ScrollTargetFinder
import app.ui.binding.FragmentForumFeedBinding
import com.uc.vidchat.model.entity.ForumEntity
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import kotlin.math.max
import unnamed.ItemClickListener

/**
 * 论坛页面
 */
class ForumFeedFragment : DaggerFragment() {

    // 定义延迟初始化的变量，这是ForumViewModel。
    // 这里之所以是延迟初始化是因为，这个ForumViewModel的创建事放在了onCreateView中。
    lateinit var viewModel: ForumViewModel

    /**
     * DaggerFragment injects this field during onAttach, so it is ready before onCreateView reads
     * it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    // 论坛的适配器
    lateinit var adapter: ForumFeedListAdapter
        /**
         * Outside code can read this field, but only this fragment assigns it, in onViewCreated.
         */
        private set

    lateinit var listVideoPlayback: ListVideoPlayback
        private set

    // 论坛滚动监听器
    lateinit var targetFinderListener: ScrollTargetFinder
        private set
    /**
     * Nothing in this class assigns currentEntity, so it stays unset until other code writes it.
     */
    lateinit var currentEntity: ForumEntity
    lateinit var binding: FragmentForumFeedBinding
        private set


    /**
     * Because the ViewModel is scoped to the activity, the same instance survives recreation of
     * this fragment's view and is shared with other fragments of that activity. requireActivity
     * throws if the fragment is not attached.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        // 先通过使用ViewModelProviders的工具类进行ViewModel创建，
        // 参数1是获取当前Fragment依附的“activity”
        // 参数2是ViewModelFactory,可以自定义创建ViewModel的逻辑工程。
        // get() 方法返回的就是一个ViewModel的子类实例。这里要注意dagger和ViewModel的关系。
        viewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(ForumViewModel::class.java)
        // 通过数据绑定类获取视图绑定。
        binding = FragmentForumFeedBinding.inflate(inflater, container, false)
        // 设置binding的生命周期所有者。
        binding.setLifecycleOwner(this)
        // 将viewModel和binding进行绑定。
        binding.viewModel = viewModel
        // 返回绑定好的View，此处只获取了对应的View。
        return binding.root
    }

    /**
     * Only delegates to the superclass; no view references are cleared here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Logs the pause under the class name tag and adds no other behaviour.
     */
    override fun onPause() {
        super.onPause()
        Log.d("ForumFeedFragment", "onPause")
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Runs after onCreateView, so binding and viewModel are already set when this method uses
     * them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Playback is tied to the fragment lifecycle, not viewLifecycleOwner, and is attached to
        // the feed list.
        listVideoPlayback = ListVideoPlayback(requireContext(), lifecycle, binding.forumFeedList)


        // The adapter gets its player from the ViewModel, so player state lives with the
        // activity-scoped ViewModel.
        adapter = ForumFeedListAdapter(viewModel.getForumPlayer())
        // 给界面的帖子列表设置适配器。
        binding.forumFeedList.adapter = adapter

        // 给界面上的应用栏，即上面一半的东西，添加偏移监听。
        binding.appBar.addOnOffsetChangedListener(ForumAppBarOffsetListener(binding, this))
        // 给界面上的返回按钮，添加点击监听。
        binding.backButton.setOnClickListener(NavigationClickListener(this))
        // 给展开状态的加入按钮，添加点击监听器。
        binding.forumJoinButtonExpand.setOnClickListener(ItemClickListener(0, binding, this))
        // 启用展开状态的加入按钮。
        binding.forumJoinButtonExpand.setEnabled(true)
        // 展开状态的加入按钮设为不透明。
        binding.forumJoinButtonExpand.setAlpha(1.0f)
        // 给收起状态的加入按钮，添加点击监听器。
        binding.forumJoinButtonCollapse.setOnClickListener(ItemClickListener(1, binding, this))
        // 收起状态的加入按钮设为透明。
        binding.forumJoinButtonCollapse.setAlpha(0.0f)
        // 禁用收起状态的加入按钮。
        binding.forumJoinButtonCollapse.setEnabled(false)
        // 获取帖子列表。
        val postListView = binding.forumFeedList
        // 界面中帖子列表的线性布局管理器
        val loadMoreLayoutManager: LinearLayoutManager = postListView.layoutManager as LinearLayoutManager
        // This uses the same LinearLayoutManager that the target-finder listener receives below.
        // The cast throws if the list has another layout manager type.
        val onScrollListener: RecyclerView.OnScrollListener = ForumLoadMoreListener(postListView, 3, loadMoreLayoutManager, binding, this)
        // 添加加载更多的滚动监听。
        postListView.addOnScrollListener(onScrollListener)
        // The screen metrics come from a shared helper rather than from this fragment's context.
        val displayMetrics = getDisplayMetrics()
        // 取屏幕高与宽之间的较大值，然后乘以0.5f。表示取屏幕宽或高其中较大值的一半。
        val targetOffset: Int = (max(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.5f).toInt()

        // 获取帖子列表的管理器。
        val targetLayoutManager: LinearLayoutManager = postListView.layoutManager as LinearLayoutManager
        // targetOffset is half the longer screen side whatever the orientation. For example, a
        // 1080x2340 display gives 2340 * 0.5 = 1170.
        targetFinderListener = ForumScrollListener(postListView, targetOffset, targetLayoutManager, binding, this)
        // 给帖子列表添加目标查找的滚动监听器。
        postListView.addOnScrollListener(targetFinderListener)
        // 观察当前选中的论坛
        viewModel.getSelectedForum().observe(viewLifecycleOwner, ForumEntityObserver<Any>(this))
        // 获取ViewModel中的论坛结果。将其放在this上，并传入自定义的Observer接口。
        viewModel.getForumResult().observe(viewLifecycleOwner, ForumVideoListObserver<Any>(this))
        // 获取帖子分页
        viewModel.getPageIndexLive().observe(viewLifecycleOwner, ForumFeedCountObserver<Any>(this))
    }

    // 根据论坛的加入状态刷新收起和展开两个加入按钮。
    fun updateJoinButtons(entity: ForumEntity) {
        // Both buttons always receive the same values. For example, joinInFlag 1 gives selected
        // with state 2, while 0 or any other value gives unselected with state 0, so the expanded
        // and collapsed bars agree.
        binding.forumJoinButtonCollapse.setSelected(entity.joinInFlag == 1)
        binding.forumJoinButtonCollapse.setState(if (entity.joinInFlag == 1) 2 else 0)
        binding.forumJoinButtonExpand.setSelected(entity.joinInFlag == 1)
        binding.forumJoinButtonExpand.setState(if (entity.joinInFlag == 1) 2 else 0)
    }

    // 加载当前选中论坛的下一页帖子。
    fun joinSelectedForum() {
        // With no forum selected yet, nothing happens and no page is asked.
        viewModel.getSelectedForum().value?.let {
            // Only the selected forum's id goes to the ViewModel's subscribeForum.
            viewModel.subscribeForum(it.id)
        }
    }

    /**
     * newInstance takes no arguments and sets no argument Bundle.
     */
    companion object {

        // 创建当前对象。
        @JvmStatic
        fun newInstance(): ForumFeedFragment = ForumFeedFragment()
    }

}
