/*
 * Shows the profile header screen and routes taps on it. onCreateView gets a fragment-scoped
 * UserCenterViewModel and inflates the data-bound layout bound to it. onViewCreated registers this
 * fragment as click listener and observes account info with an AccountInfoObserver that is given
 * the fragment. The companion's static helpers let classes holding the fragment reach its binding,
 * view model, tracking and updateLoginState. updateLoginState swaps between signed-in and
 * signed-out views, fills name, description and avatar, and may show a one-time avatar tip.
 * onResume and onPause report the page to UT analytics, and trackEvent sends click hits.
 */
package com.uc.vidchat.business.usercenter

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.uc.vidchat.R
import com.uc.vidchat.business.account.core.data.source.local.AccountInfo
import com.uc.vidchat.business.feedback.FeedbackActivity
import com.uc.vidchat.business.usercenter.login.LoginActivity
import com.uc.vidchat.business.usercenter.profile.ProfileEditActivity
import com.ut.mini.UTAnalytics
import com.ut.mini.UTHitBuilders
import app.display.DensityUtils
import app.packages.buildDefaultKey
import app.packages.concatStrings
import app.feed.usercenter.AccountInfoObserver
import app.feed.usercenter.AvatarObserver
import app.feed.usercenter.BackClickListener
import app.feed.usercenter.BottomDialogFragment
import app.feed.usercenter.LogoutConfirmCallback
import app.feed.usercenter.UserCenterViewModel
import app.feed.usercenter.UserProfileOpener
import app.ui.binding.ProfileHeaderBaseBinding
import app.dialog.ConfirmDialogFragment
import app.account.manager.AccountManager2
import app.prefs2.AppPreferences

class UserCenterFragment : Fragment(), View.OnClickListener {

    /**
     * Null until onCreateView runs; updateLoginState returns early while it is null, and onClick
     * dereferences it with !!.
     */
    var binding: ProfileHeaderBaseBinding? = null
    /**
     * Set in onCreateView; onViewCreated, onClick and updateLoginState's signed-out branch use it
     * with !!, so they must run after that.
     */
    var viewModel: UserCenterViewModel? = null

    override
    fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        // With a null factory ViewModelProviders uses its default one, and the view model is
        // stored in this fragment's ViewModelStore, so it outlives recreated views.
        this.viewModel = ViewModelProviders.of(this, null as ViewModelProvider.Factory?).get(UserCenterViewModel::class.java)
        this.binding = DataBindingUtil.inflate(layoutInflater, R.layout.profile_header_base, viewGroup, false)
        // Without a lifecycle owner, LiveData used in the layout's binding expressions would not
        // refresh the views.
        this.binding!!.setLifecycleOwner(this)
        this.binding!!.setUserModel(viewModel)
        return this.binding!!.root
    }

    override
    fun onViewCreated(view: View, bundle: Bundle?) {
        val dataBinding = this.binding
        if (dataBinding != null) {
            (activity as AppCompatActivity).setSupportActionBar(dataBinding.toolbar)
            dataBinding.signIn.setOnClickListener(this)
            dataBinding.postCount.setOnClickListener(this)
            dataBinding.likeCount.setOnClickListener(this)
            dataBinding.followerCount.setOnClickListener(this)
            dataBinding.subtitle.setOnClickListener(this)
            dataBinding.logoutEntry.setOnClickListener(this)
            dataBinding.toolbar.setNavigationOnClickListener(BackClickListener(this))
        }
        // The view is the lifecycle owner, so updates stop once it is destroyed.
        this.viewModel!!.getAccountInfo().observe(viewLifecycleOwner, AccountInfoObserver(this))
    }

    /**
     * Each control is matched by identity, and a click hit is sent before acting. Actions differ
     * from the control names: likeCount shows BottomDialogFragment, followerCount opens
     * FeedbackActivity, and postCount opens the user's own profile or login.
     */
    override fun onClick(view: View?) {
        val intent: Intent
        if (view === this.binding!!.subtitle) {
            trackEvent("edit", "ru")
            // Editing needs a signed-in user; otherwise the view model's login flow opens and no
            // edit screen starts.
            if (!AccountManager2.instance.isLoggedIn) {
                viewModel!!.openLogin(context!!)
                return
            }
            intent = Intent(activity, ProfileEditActivity::class.java)
            startActivity(intent)
        } else if (view === this.binding!!.signIn) {
            trackEvent("signin", "profile")
            viewModel!!.openLogin(context!!)
        } else if (view === this.binding!!.likeCount) {
            trackEvent("privacy", "entrance")
            val bottomDialogFragment = BottomDialogFragment()
            bottomDialogFragment.show(this.fragmentManager)
        } else if (view === this.binding!!.followerCount) {
            trackEvent("feedback", "entrance")
            intent = Intent(activity, FeedbackActivity::class.java)
            startActivity(intent)
        } else if (view === this.binding!!.logoutEntry) {
            trackEvent("signout", "entrance")
            val content = resources.getString(R.string.logout_confirm_content)
            val confirmText = resources.getString(R.string.logout_confirm_ok)
            val cancelText = resources.getString(R.string.logout_confirm_cancel)
            val confirmDialogFragment = ConfirmDialogFragment()
            confirmDialogFragment.canceledOnTouchOutside = true
            // The dialog sits at the bottom of the screen.
            confirmDialogFragment.gravity = Gravity.BOTTOM
            val bundle = Bundle()
            // title is stored as null, so only the content and the two button labels carry text.
            bundle.putString("title", null)
            bundle.putString("content", content)
            bundle.putString("confirm_button_text", confirmText)
            bundle.putString("concel_button_text", cancelText)
            confirmDialogFragment.setArguments(bundle)
            confirmDialogFragment.mListener = LogoutConfirmCallback(this)
            confirmDialogFragment.show(this.fragmentManager)
        } else if (view === this.binding!!.postCount) {
            trackEvent("me", "entrance")
            // A signed-in user's own profile opens by user id. Otherwise LoginActivity starts
            // directly, and only while the fragment still has a context.
            if (AccountManager2.instance.isLoggedIn) {
                UserProfileOpener.openUserProfile(AccountManager2.instance.userId)
                return
            }
            val loginIntent = Intent(context, LoginActivity::class.java)
            if (context != null) {
                context!!.startActivity(loginIntent)
            }
        }
    }

    override
    fun onDestroyView() {
        super.onDestroyView()
    }

    override
    fun onPause() {
        super.onPause()
        // Closes the page view that onResume recorded.
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(activity)
    }

    override
    fun onResume() {
        super.onResume()
        // The page name is set first, then the appearance is recorded and the properties are
        // attached to that page.
        UTAnalytics.getInstance().getDefaultTracker().updatePageName(activity, "page_vidchat_me")
        val properties: MutableMap<String, String> = HashMap()
        properties["spm-cnt"] = buildDefaultKey("me")
        properties["spm"] = buildDefaultKey("me")
        // Sampled at every resume: "1" when signed in, "0" otherwise.
        properties["status"] = if (AccountManager2.instance.isLoggedIn) "1" else "0"
        properties.put("ev_ct", "me")
        UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(activity)
        UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(activity, properties)
    }

    /**
     * Sends a click event for page_vidchat_me. control names the control and spm is the spm segment
     * under "me".
     */
    fun trackEvent(control: String, spm: String) {
        // Each call builds and sends a fresh hit. For example, a logout tap sends control signout
        // with spm built from "me" and "entrance".
        val builder: UTHitBuilders.UTControlHitBuilder = UTHitBuilders.UTControlHitBuilder("page_vidchat_me", control)
        builder.setProperty("spm", concatStrings("me", spm))
        builder.setProperty("ev_ct", "me")
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build())
    }

    companion object {
        @JvmStatic
        fun getBinding(userCenterFragment: UserCenterFragment): ProfileHeaderBaseBinding? = userCenterFragment.binding

        @JvmStatic
        fun getViewModel(userCenterFragment: UserCenterFragment): UserCenterViewModel? = userCenterFragment.viewModel

        @JvmStatic
        fun trackClick(userCenterFragment: UserCenterFragment, control: String, spm: String) = userCenterFragment.trackEvent(control, spm)

        @JvmStatic
        fun updateLoginState(userCenterFragment: UserCenterFragment, accountInfo: AccountInfo?) {
            val dataBinding = userCenterFragment.binding
            if (dataBinding == null) {
                return
            }
            val loggedIn = accountInfo != null && accountInfo.isLogin
            if (loggedIn) {
                dataBinding.signIn.visibility = View.GONE
                dataBinding.userName.visibility = View.VISIBLE
                dataBinding.userDesc.visibility = View.VISIBLE
                dataBinding.logoutEntry.visibility = View.VISIBLE
                dataBinding.userName.text = accountInfo!!.getNickName()
                val description: String? = accountInfo.getDescription()
                var desc: String? = description
                // A null or blank description falls back to the default text resource. For
                // example, "  " shows user_center_description_default_text; otherwise
                // getDescription() is read again and shown.
                if (description == null || desc!!.isBlank()) {
                    desc = userCenterFragment.resources.getString(R.string.user_center_description_default_text)
                } else {
                    desc = accountInfo.getDescription()
                }
                dataBinding.userDesc.text = desc
                // Until the image loads, a solid defaultAvatarBg color is shown; the color is
                // resolved with no theme when the fragment has no context.
                Glide.with(dataBinding.avatar).load(accountInfo.getAvatarUrl()).placeholder(
                        ColorDrawable(ResourcesCompat.getColor(
                                userCenterFragment.resources, R.color.defaultAvatarBg,
                                if (userCenterFragment.context != null) userCenterFragment.context!!.getTheme() else null)))
                        .into(dataBinding.avatar)
                // Show the avatar tip only once
                if (accountInfo.getExtras() == null && accountInfo.getStatus() == 1 && !AppPreferences.getBoolean("fcd7e62f555fdf08e8db91ecec0f6107", false)) {
                    // The tip shows only with no extras, status 1 and the preference flag unset.
                    // The flag is written true right after showing, so later calls skip the tip.
                    val context = userCenterFragment.binding!!.root.context
                    val textView = TextView(context)
                    textView.setPadding(DensityUtils.dpToPx(12.0f), DensityUtils.dpToPx(12.0f), DensityUtils.dpToPx(12.0f), DensityUtils.dpToPx(12.0f))
                    textView.gravity = Gravity.CENTER_VERTICAL
                    textView.setBackgroundResource(R.drawable.recommend_tips_bg)
                    textView.setText(R.string.profile_avatar_tip)
                    textView.minHeight = DensityUtils.dpToPx(40.0f)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
                    textView.setTextColor(Color.WHITE)
                    // setFocusable(true) below overrides the constructor's false. The transparent
                    // background together with setOutsideTouchable lets a tap outside dismiss the
                    // popup.
                    val popupWindow = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
                    popupWindow.setOutsideTouchable(true)
                    popupWindow.setFocusable(true)
                    popupWindow.setTouchable(true)
                    popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    popupWindow.setContentView(textView)
                    // Placed from the root's top-end corner, 30 dp in from the end edge and 15 dp
                    // below the toolbar's bottom; getBottom() is 0 until the toolbar has been laid
                    // out.
                    popupWindow.showAtLocation(userCenterFragment.binding!!.root, Gravity.TOP or Gravity.END, DensityUtils.dpToPx(30.0f), userCenterFragment.binding!!.toolbar.getBottom() + DensityUtils.dpToPx(15.0f))
                    AppPreferences.setBoolean("fcd7e62f555fdf08e8db91ecec0f6107", true)
                }
            } else {
                dataBinding.signIn.visibility = View.VISIBLE
                dataBinding.userName.visibility = View.GONE
                dataBinding.userDesc.visibility = View.GONE
                dataBinding.logoutEntry.visibility = View.GONE
                // Signed out: the avatar URL comes from loadAvatarUrl and goes to AvatarObserver,
                // observed with the fragment itself as owner rather than viewLifecycleOwner.
                userCenterFragment.viewModel!!.loadAvatarUrl().observe(userCenterFragment, AvatarObserver(userCenterFragment))
            }
        }
    }
}
