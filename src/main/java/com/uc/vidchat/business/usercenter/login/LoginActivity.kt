/*
 * Runs the sign-in screen. onCreate lays the window out behind a transparent status bar, binds the
 * layout, gets a LoginViewModel and wires the two buttons to Facebook and Google sign-in through
 * it. LiveData from the view model drives the screen through the observer classes: login state,
 * account info and Google Play availability. Activity results go back to the view model so a
 * sign-in started in onClick can finish. Page views and each button click are reported to the
 * analytics tracker.
 */
package com.uc.vidchat.business.usercenter.login

import androidx.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.packages.buildDefaultKey
import app.packages.concatStrings
import app.feed.usercenter.LinkTextHelper
import app.usercenter.login.model.AccountInfoObserver
import app.usercenter.login.model.CloseClickListener
import app.usercenter.login.model.GoogleButtonVisibilityObserver
import app.usercenter.login.model.LoginButtonObserver
import app.usercenter.login.model.LoginViewModel
import app.ui.binding.SignInBaseBinding
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.uc.vidchat.R
import com.uc.vidchat.business.account.core.data.source.local.AccountInfo
import com.ut.mini.UTAnalytics
import com.ut.mini.UTHitBuilders

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var binding: SignInBaseBinding
    lateinit var viewModel: LoginViewModel


    /**
     * Sends one control hit on page "page_vidchat_login", named by type ("facebook" or "google"
     * from onClick), with spm built from "login" and "signin" and ev_ct "me".
     */
    fun trackLoginClick(type:String){
        val builder = UTHitBuilders.UTControlHitBuilder("page_vidchat_login", type) as UTHitBuilders.UTHitBuilder

        builder.setProperty("spm", concatStrings("login", "signin"))

        builder.setProperty("ev_ct", "me")

        UTAnalytics.getInstance().defaultTracker.send(builder.build())

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Draw the layout behind a transparent status bar
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The stable and fullscreen layout flags let the content draw under the status bar.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
            // The transparent statusBarColor only takes effect once FLAG_TRANSLUCENT_STATUS is
            // cleared.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        // A null factory means the default one is used, so the same LoginViewModel is returned for
        // this activity across configuration changes.
        viewModel = ViewModelProviders.of(this, null as ViewModelProvider.Factory?).get(LoginViewModel::class.java)
        // Setting a lifecycle owner lets LiveData bound in the layout update the views.
        binding.lifecycleOwner = this
        binding.signInButton.setOnClickListener(this)
        binding.signUpButton.setOnClickListener(this)
        binding.toolbar.setNavigationOnClickListener(CloseClickListener(this))
        LinkTextHelper.applyLinkText(binding.privacy, R.string.privacy_alt)
        viewModel.loginState.observe(this, LoginButtonObserver(this))
        viewModel.accountInfo.observe(this, AccountInfoObserver(this))
        viewModel.checkGooglePlayAvailable().observe(this, GoogleButtonVisibilityObserver(this))
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the page-appear call in onResume, so each visible period is tracked
        // separately.
        UTAnalytics.getInstance().defaultTracker.pageDisAppear(this)
    }

    override fun onResume() {
        super.onResume()
        UTAnalytics.getInstance().defaultTracker.updatePageName(this, "page_vidchat_login")
        val properties =  HashMap<String, String>()

        properties["spm-cnt"] = buildDefaultKey("login")
        properties["spm"] =  buildDefaultKey("login")

        properties["ev_ct"] = "me"
        // The page is marked as appeared first, and the properties built above are attached after
        // that.
        UTAnalytics.getInstance().defaultTracker.pageAppearDonotSkip(this)

        UTAnalytics.getInstance().defaultTracker.updatePageProperties(this, properties)


    }

    /**
     * Any non-null account closes the screen. With null, the user stays on it.
     */
    fun finishIfAccount(info: AccountInfo?) {
        if (info != null)
            finish()
    }

    companion object {
        @JvmStatic
        fun getBinding(activity: LoginActivity): SignInBaseBinding = activity.binding

        @JvmStatic
        fun observeAccount(activity: LoginActivity, info: AccountInfo?) = activity.finishIfAccount(info)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The view model needs these results to finish the sign-in flows started from onClick.
        viewModel.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        // Views are matched by reference. Clicks from any other view are ignored.
        if (v == binding.signInButton){
            trackLoginClick("facebook")
            viewModel.signInFacebook(this)
        }else if (v == binding.signUpButton){
            trackLoginClick("google")
            viewModel.signInGoogle(this)
        }
    }
}
