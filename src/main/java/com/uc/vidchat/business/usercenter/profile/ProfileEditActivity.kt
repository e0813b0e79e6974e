/*
 * Edits the user's nickname, description and avatar. onCreate wires the clicks and text watchers
 * and disables Done; updateSaveEnabled then writes into uploadingLive whether a change is worth
 * saving, and DoneButtonObserver observes that value. The form is filled from the stored account
 * by updateProfileFields. Done builds a UserProfile that holds only the changed fields, reports
 * which parts changed to analytics and calls uploadAvatar. If nothing changed, it just finishes.
 * Server failures come back through errorCodeLive and are shown by showErrorForCode, which
 * highlights the rejected field and shows a toast.
 */
package com.uc.vidchat.business.usercenter.profile

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import app.base.toast.ToastUtil
import app.packages.buildDefaultKey
import app.packages.concatStrings
import app.account.request.UserProfile
import app.profile.avatar.AvatarViewModel
import app.profile.avatar.BackClickListener
import app.profile.avatar.DoneButtonObserver
import app.profile.avatar.ProfileEditInitializer
import app.profile.avatar.ProfileNameObserver
import app.main.vidchat.business.usercenter.profile.ProfileTextWatcher
import app.profile.avatar.UploadResultObserver
import app.dialog.MessageDialogFragment
import app.ui.binding.ProfileEditBindingBase
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.uc.vidchat.R
import com.uc.vidchat.business.account.core.data.source.local.AccountInfo
import com.ut.mini.UTAnalytics
import com.ut.mini.UTHitBuilders
import com.bumptech.glide.Glide

class ProfileEditActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var binding: ProfileEditBindingBase
    /**
     * Non-null only between showProgress(true) and showProgress(false).
     */
    var loadingDialog: MessageDialogFragment? = null
    lateinit var viewModel: AvatarViewModel


    /**
     * Set once updateProfileFields has run, even when the account was null.
     */
    var  profileLoaded = false

    /**
     * A flat profile_avatar_background colour fills the view while Glide loads the image.
     */
    fun loadAvatar(path: String?) {
        Glide.with(binding.avatar).load(path).placeholder(ColorDrawable(ResourcesCompat.getColor(resources, R.color.profile_avatar_background, theme))).into(binding.avatar)
    }

    fun showProgress(show: Boolean) {
        if (show) {
            // Creates and shows a new dialog and keeps it, so a later showProgress(false) can
            // dismiss it.
            loadingDialog = MessageDialogFragment()
            loadingDialog?.show(supportFragmentManager)
        } else {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    override fun onClick(itemView: View?) {

        if (itemView == binding.nameDelete) {
            binding.nameEdit.setText("")
        } else if (itemView == binding.descDelete) {
            binding.descEdit.setText("")
        } else if (itemView == binding.avatar) {
            // The avatarPath observer is registered before the gallery opens. The picked path
            // comes back through onActivityResult and onGalleryResult.
            viewModel.avatarPath.observe(this, ProfileNameObserver(this))
            viewModel.launchGallery(this)
        } else if (itemView == binding.done) {
            showProgress(true)

            // The InputMethodManager is looked up on the first Done click only. After that, the
            // keyboard is hidden from the root view's window.
            if (!this::inputMethodManager.isInitialized)
                inputMethodManager = (applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            inputMethodManager.hideSoftInputFromWindow(binding.root.windowToken, 0)
            val accountInfo = viewModel.accountInfo.value

            // The request is null when no account is loaded or nothing differs. A new avatar alone
            // still gives a request with neither nickName nor description set.
            val request = if (accountInfo == null) null else {
                val req = UserProfile()
                var uploadInfo = viewModel.avatarPath.value != null

                val newName = binding.nameEdit.text.toString()
                if (newName != accountInfo.nickName) {
                    req.nickName = newName
                    uploadInfo = true
                }
                val description = binding.descEdit.text.toString()
                // orEmpty makes a null stored description equal an empty field, so leaving the
                // field blank is not counted as a change.
                if (description != accountInfo.description.orEmpty()) {
                    req.description = description
                    uploadInfo = true
                }
                if (uploadInfo) req else null
            }


            // Without a request, the code finishes without uploading.
            if (request != null) {

                val builder = UTHitBuilders.UTControlHitBuilder("page_vidchat_edit", "done") as UTHitBuilders.UTHitBuilder

                builder.setProperty("spm", concatStrings("edit", "ru"))

                builder.setProperty("ev_ct", "me")

                // Changed parts: 1 avatar, 2 name, 3 description
                var list  = ""

                if (viewModel.avatarPath.value != null){
                    list += "1"
                }
                if (request.nickName != null){
                    list += "2"
                }
                if (request.description != null){
                    list += "3"
                }


                if (list.endsWith(",") && list.endsWith(",")){
                    list = list.substring(0,list.length-",".length)
                }


                builder.setProperty("list", list)

                UTAnalytics.getInstance().defaultTracker.send(builder.build())

                // The outcome arrives later through errorCodeLive.
                viewModel.uploadAvatar(request)
            } else
                finish()
        }
    }

    // Highlights the field the server rejected and shows the matching message
    fun showErrorForCode(errorCode: Long) {

        // Stays null for unknown codes, so the toast at the end falls back to save_profile_failed.
        val msgRes: Int?
        var selectAccount = false
        var selectDesc = false


        // 44400 and 44444 both select the name field; 44401 selects the description field.
        when (errorCode) {
            44400L -> {
                msgRes = R.string.profile_name_failed
                selectAccount = true
            }
            44401L -> {
                msgRes = R.string.profile_bio_failed
                selectDesc = true
            }
            44444L -> {
                msgRes = R.string.profile_upload_failed
                selectAccount = true
            }else -> {
            msgRes = null
        }
        }

        // Selection is set on both fields every time, so a field highlighted by an earlier error
        // is cleared.
        binding.nameDelete.isSelected = selectAccount
        binding.nameEdit.isSelected = selectAccount

        binding.descEdit.isSelected = selectDesc
        binding.descDelete.isSelected = selectDesc

        // Each delete icon shows while its field is selected or focused.
        binding.nameDelete.visibility = if (selectAccount or binding.nameEdit.isFocused) View.VISIBLE else View.GONE
        binding.descDelete.visibility = if (selectDesc or binding.descEdit.isFocused) View.VISIBLE else View.GONE

        // Focus moves to the rejected field, and the name field wins if both were selected.
        if (selectAccount) {
            binding.nameEdit.requestFocus()
        } else if (selectDesc) {
            binding.descEdit.requestFocus()
        }

        ToastUtil.show(msgRes ?: R.string.save_profile_failed)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is fetched before the layout is bound. It stays the same for this
        // activity across configuration changes.
        viewModel = ViewModelProviders.of(this, null as ViewModelProvider.Factory?).get(AvatarViewModel::class.java)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile_edit)
        binding.toolbar.setNavigationOnClickListener(BackClickListener(this))
        binding.nameDelete.setOnClickListener(this)
        binding.descDelete.setOnClickListener(this)
        binding.avatar.setOnClickListener(this)
        binding.done.setOnClickListener(this)
        // Done stays disabled until updateSaveEnabled finds a change.
        binding.done.isEnabled = false
        viewModel.uploadingLive.observe(this, DoneButtonObserver(this))
        viewModel.errorCodeLive.observe(this, UploadResultObserver(this))
        // post runs the initializer on the main thread after onCreate has returned.
        binding.nameEdit.post(ProfileEditInitializer(binding, this))
        // One watcher serves both fields.
        val textWatcher = ProfileTextWatcher(this)
        binding.nameEdit.addTextChangedListener(textWatcher)
        binding.descEdit.addTextChangedListener(textWatcher)
    }

    /**
     * A null account leaves the fields untouched.
     */
    fun updateProfileFields(value: AccountInfo?) {

        if (value != null) {
            binding.nameEdit.setText(value.nickName)
            // A null or blank description leaves the field as it is instead of writing an empty
            // value.
            if (!value.description.isNullOrBlank())
                binding.descEdit.setText(value.description)
            loadAvatar(value.avatarUrl)
        }
        profileLoaded = true

    }


    // Saving is allowed only with a non-empty name and at least one changed field
    fun updateSaveEnabled() {
        // Example: stored name "Ann", field "Ann", no new avatar, empty description field and null
        // stored description gives false. An empty name field always gives false.
        val accountInfo = viewModel.accountInfo.value
        val newValue = if (accountInfo != null) {
            val newName = binding.nameEdit.text.toString()
            if (!TextUtils.isEmpty(newName)) {
                newName != accountInfo.nickName || viewModel.avatarPath.value != null || binding.descEdit.text.toString() != accountInfo.description.orEmpty()
            } else false
        } else false
        // Writes the result into uploadingLive, which onCreate observes with DoneButtonObserver.
        viewModel.uploadingLive.value = newValue
    }

    override fun onPause() {
        super.onPause()
        UTAnalytics.getInstance().defaultTracker.pageDisAppear(this)
    }

    override fun onResume() {
        super.onResume()
        // onStart runs before this, so the page name and properties are already set when the page
        // appears.
        UTAnalytics.getInstance().defaultTracker.pageAppear(this)
    }

    override fun onStart() {
        super.onStart()
        UTAnalytics.getInstance().defaultTracker.updatePageName(this, "page_vidchat_edit")
        val properties =  HashMap<String, String>()

        properties["spm-cnt"] = buildDefaultKey("edit")
        properties["spm"] =  buildDefaultKey("edit")

        properties["ev_ct"] = "me"


        UTAnalytics.getInstance().defaultTracker.updatePageProperties(this, properties)
    }

    /**
     * Assigned lazily in onClick on the first Done press.
     */
    lateinit var inputMethodManager: InputMethodManager

    companion object {
        @JvmStatic
        fun getBinding(activity: ProfileEditActivity): ProfileEditBindingBase = activity.binding

        @JvmStatic
        fun getViewModel(activity: ProfileEditActivity): AvatarViewModel = activity.viewModel

        /**
         * A newly picked avatar is shown, and may enable saving.
         */
        @JvmStatic
        fun onAvatarUrlChanged(activity: ProfileEditActivity, path: String?) {
            activity.loadAvatar(path)
            activity.updateSaveEnabled()
        }

        @JvmStatic
        fun setProgressVisible(activity: ProfileEditActivity, show: Boolean) = activity.showProgress(show)

        /**
         * Passes an upload error code to showErrorForCode.
         */
        @JvmStatic
        fun showUpdateError(activity: ProfileEditActivity, errorCode: Long) = activity.showErrorForCode(errorCode)

        @JvmStatic
        fun updateProfileFields(activity: ProfileEditActivity, value: AccountInfo?) = activity.updateProfileFields(value)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The activity is passed along with the gallery result so the view model can act on this
        // screen.
        viewModel.onGalleryResult(this, requestCode, resultCode, data)
    }
}
