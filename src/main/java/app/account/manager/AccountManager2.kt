/*
 * Keeps the signed-in account and the visitor account, caching each in memory after reading it
 * back from preferences or the local database. The login flag is set at construction from whether
 * the encrypted account entry in preferences is non-empty, and accountInfo loads only while that
 * flag is set. persistAccount encrypts ucid and service ticket on a clone before writing, and the
 * getters decrypt them on read, so cached objects hold plain values while stored ones hold
 * encrypted values. updateAccountStatus switches between states and publishes each change on
 * accountRelay, and network calls run on the io scheduler through the login client's API service.
 */
package app.account.manager

import android.text.TextUtils
import android.text.format.DateUtils
import app.account.db.AccountDao
import app.account.db.AccountDaoImpl
import account.login.listener.AccountChangeListener
import account.login.flow.AccountManager2 as LoginClientImpl
import app.account.request.UserProfile
import app.account.login.service.UserDataExtractor
import app.account.login.service.UserProfileMapper
import f.r.e.holder.SharedClientHolder
import app.account.login.service.UserProfileMapper as VisitorInfoMapper
import io.reactivex.functions.Function
import app.prefs2.AppPreferences
import app.security2.SecureCipher
import com.jakewharton.rxrelay2.PublishRelay
import com.uc.vidchat.business.account.core.data.entity.ClassifiedUserData
import com.uc.vidchat.business.account.core.data.entity.UCLoginResult
import com.uc.vidchat.business.account.core.data.source.local.AccountDatabase
import com.uc.vidchat.business.account.core.data.source.local.AccountInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AccountManager2(marker: Any?) : AccountChangeListener {
    private val loginClient: AccountCallback by lazy(ApiServiceSupplier(this))
    /**
     * Receives every account passed to updateAccountStatus, whether login or logout, after the
     * cached state has already been updated.
     */
    @JvmField
    val accountRelay: PublishRelay<AccountInfo> = PublishRelay.create()
    private val accountDao: AccountDao by lazy(DatabaseSupplier.INSTANCE)
    /**
     * Volatile because updateAccountStatus writes it while io-scheduler chains such as
     * uploadUserData read it.
     */
    @Volatile
    @JvmField
    var loggedIn: Boolean = false
    /**
     * Holds decrypted ucid and service ticket; null means not loaded yet or logged out.
     */
    private var cachedLoginAccount: AccountInfo? = null

    val isLoggedIn: Boolean
        get() = loggedIn

    companion object {
        val loginClient: AccountCallback
            get() = instance.loginClient

        /**
         * Synchronized lazy, so concurrent first accesses still build a single manager.
         */
        @JvmStatic
        val instance: AccountManager2 by lazy(LazyThreadSafetyMode.SYNCHRONIZED, AccountManagerSupplier.INSTANCE)

        @JvmStatic
        fun getLoginClient(instance: AccountManager2): AccountCallback = instance.loginClient

        /**
         * Requires the login client to be the LoginClientImpl, since the cast has no fallback.
         */
        @JvmStatic
        fun resetLoginClient(instance: AccountManager2) {
            (instance.loginClient as LoginClientImpl).loadAccount(null)
        }

        /**
         * Only non-null profile fields overwrite the account, so a null nickName keeps the old
         * one. accountInfo returns the cached object itself, so these edits also update the cache.
         * The !! requires a logged-in state, because accountInfo is null otherwise.
         */
        @JvmStatic
        fun applyProfile(instance: AccountManager2, user: UserProfile): AccountInfo {
            val account = instance.accountInfo!!
            user.avatarUrl?.let { account.avatarUrl = it }
            user.nickName?.let { account.nickName = it }
            user.description?.let { account.description = it }
            user.gender?.let { account.gender = it }
            user.serviceTicket?.let { account.serviceTicket = it }
            instance.persistAccount(account)
            return account
        }

        /**
         * Replaces the cache only; nothing is written to preferences or the database.
         */
        @JvmStatic
        fun setLoginAccount(instance: AccountManager2, account: AccountInfo) {
            instance.cachedLoginAccount = account
        }

        @JvmStatic
        fun setVisitorAccount(instance: AccountManager2, account: AccountInfo) {
            instance.cachedVisitorAccount = account
        }

        /**
         * The mapper turns the response into an Observable of user data, which BaseInfoSubscriber
         * handles on an io thread.
         */
        @JvmStatic
        fun fetchUserProfile(instance: AccountManager2) {
            (instance.loginClient as LoginClientImpl).ticketStore.apiService.getProfile(388)
                .subscribeOn(Schedulers.io())
                .flatMap(UserProfileMapper.INSTANCE as Function<UCLoginResult<ClassifiedUserData>, Observable<ClassifiedUserData>>)
                .observeOn(Schedulers.io())
                .subscribe(BaseInfoSubscriber(instance))
        }
    }

    init {
        // updateAccountStatus blanks this entry on logout, so the next launch starts logged out.
        loggedIn = !TextUtils.isEmpty(AppPreferences.getStringOrDefault("a573307d7f533e161601522b69d7a405", ""))
    }

    val accountInfo: AccountInfo?
        get() {
            // Never touches storage while logged out, even if a row remains in the database.
            if (!loggedIn) return null
            if (cachedLoginAccount == null) {
                var account: AccountInfo? = null
                val serial = AppPreferences.getString("a573307d7f533e161601522b69d7a405")
                if (!TextUtils.isEmpty(serial)) {
                    // A decryption or parse failure yields null, which falls through to the
                    // database lookup below.
                    account = try {
                        SharedClientHolder.client.fromJson(
                            SecureCipher.Codec.decryptFromBase64(serial),
                            AccountInfo::class.java
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                if (account == null) {
                    // The database row was written by persistAccount with encrypted fields.
                    // Copying it back into preferences keeps the same format and lets the next
                    // cold start read from preferences.
                    account = (accountDao as AccountDaoImpl).userAccount
                    if (account != null) {
                        val json = SharedClientHolder.client.toJson(account)
                        AppPreferences.Companion.putString(
                            "a573307d7f533e161601522b69d7a405",
                            SecureCipher.Codec.encryptToBase64(json)!!
                        )
                    }
                }
                // Both sources keep ucid and ticket encrypted, so they are decrypted once here
                // before caching.
                if (account != null) {
                    if (!TextUtils.isEmpty(account.ucid)) account.ucid = SecureCipher.Codec.decryptFromBase64(account.ucid!!)
                    if (!TextUtils.isEmpty(account.serviceTicket)) account.serviceTicket = SecureCipher.Codec.decryptFromBase64(account.serviceTicket!!)
                }
                // A null result is cached as null, so the next call tries both sources again.
                cachedLoginAccount = account
            }
            return cachedLoginAccount
        }

    /**
     * Example: status giving isLogin false clears the preference, drops the cache, emits on the
     * relay, then starts loading the visitor account. A login instead caches the account and
     * stores its userId, which must be non-null.
     */
    fun updateAccountStatus(status: Int, account: AccountInfo) {
        account.status = status
        loggedIn = account.isLogin
        if (!loggedIn) {
            AppPreferences.Companion.putString("a573307d7f533e161601522b69d7a405", "")
        }
        cachedLoginAccount = if (account.isLogin) account else null
        accountRelay.accept(account)
        if (account.isLogin) {
            AppPreferences.Companion.putString("baafac10c461b60667cc82faeef6b117S", account.userId!!)
        } else {
            // The visitor account is loaded on an io thread, and the result goes to
            // AccountInfoSubscriber.
            observeVisitorAccount().subscribeOn(Schedulers.io()).subscribe(AccountInfoSubscriber())
        }
    }

    // Stores a copy with ucid and service ticket encrypted; visitors are not written to preferences.
    fun persistAccount(account: AccountInfo) {
        val persisted: AccountInfo
        val dao: AccountDao?
        try {
            // Encrypts a clone, so the caller's object, often the cached one, keeps plain values.
            persisted = account.clone() as AccountInfo
            dao = accountDao
            persisted.ucid = if (TextUtils.isEmpty(account.ucid)) null else SecureCipher.Codec.encryptToBase64(account.ucid!!)
            persisted.serviceTicket = if (TextUtils.isEmpty(account.serviceTicket)) null else SecureCipher.Codec.encryptToBase64(account.serviceTicket!!)
            // Visitor accounts go only to the database, where visitorInfo reads them.
            if (!account.isVisitor) {
                val serialized = SharedClientHolder.client.toJson(persisted)
                AppPreferences.Companion.putString(
                    "a573307d7f533e161601522b69d7a405",
                    SecureCipher.Codec.encryptToBase64(serialized)!!
                )
            }
        } catch (exception: Exception) {
            // Any failure before this point skips the database write as well.
            exception.printStackTrace()
            return
        }

        // A separate try, so a failed insert does not undo the preference write already done.
        try {
            (dao as AccountDaoImpl).insert(persisted)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private var cachedVisitorAccount: AccountInfo? = null

    /**
     * Unlike accountInfo, this does not check the login flag. With no stored row it returns null
     * and queries the database again on the next call.
     */
    val visitorInfo: AccountInfo?
        get() {
            if (cachedVisitorAccount == null) {
                val stored = (accountDao as AccountDaoImpl).visitorAccount
                if (stored != null) {
                    stored.ucid = if (TextUtils.isEmpty(stored.ucid)) null else SecureCipher.Codec.decryptFromBase64(stored.ucid!!)
                    stored.serviceTicket = if (TextUtils.isEmpty(stored.serviceTicket)) null else SecureCipher.Codec.decryptFromBase64(stored.serviceTicket!!)
                    cachedVisitorAccount = stored
                }
            }
            return cachedVisitorAccount
        }

    fun observeLoginAccount(): Observable<AccountInfo> {
        // The emitter is given this manager, and subscription happens on an io thread.
        return Observable.create(UserInfoEmitter<AccountInfo>(this))
            .subscribeOn(Schedulers.io())
    }

    val userId: String
        get() = AppPreferences.getString("baafac10c461b60667cc82faeef6b117S")

    fun observeUserProfile(): Observable<UserProfile> {
        // Skipped when the stored timestamp falls on today; the default of 0 is never today, so
        // the first call always proceeds. The profile is saved before the hop to the main thread,
        // where Room refuses to write.
        return if (DateUtils.isToday(AppPreferences.Companion.getLong("3c09812cd85c72145af9d3c0f15f0c8a", 0L))) {
            // Completes without emitting anything.
            Observable.empty()
        } else observeLoginAccount()
            .flatMap(TicketRefreshMapper<AccountInfo, Observable<UserProfile>>(this) as Function<AccountInfo, Observable<UserProfile>>, false, Int.MAX_VALUE)
            .doOnNext(UserDataConsumer<UserProfile>(this) as io.reactivex.functions.Consumer<UserProfile>)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(ErrorHandler<Throwable>(this) as io.reactivex.functions.Consumer<Throwable>)
    }

    fun observeVisitorAccount(): Observable<AccountInfo> {
        // Emission is built by LocalAccountEmitter from this manager on an io thread.
        return Observable.create(LocalAccountEmitter<AccountInfo>(this)).subscribeOn(Schedulers.io())
    }

    fun fetchVisitorInfo() {
        (loginClient as LoginClientImpl).ticketStore.apiService.getVisitorInfo(System.currentTimeMillis(), 388)
            .subscribeOn(Schedulers.io())
            .flatMap(VisitorInfoMapper.INSTANCE as Function<UCLoginResult<ClassifiedUserData>, Observable<ClassifiedUserData>>, false, Int.MAX_VALUE)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(GuestLoginSubscriber(this))
    }

    fun uploadUserData(profile: UserProfile): Observable<ClassifiedUserData>? {
        // Returns null rather than an error when logged out, so callers must check before
        // subscribing. Nothing is sent until subscription, and each extracted result goes with the
        // submitted profile to StatusConsumer.
        return if (!loggedIn) null else (loginClient as LoginClientImpl).ticketStore.apiService.updateUserProfile(System.currentTimeMillis(), 388, null, profile)
            .map(UserDataExtractor.INSTANCE as Function<UCLoginResult<ClassifiedUserData>, ClassifiedUserData>)
            .doOnNext(StatusConsumer<ClassifiedUserData>(this, profile) as io.reactivex.functions.Consumer<ClassifiedUserData>)

    }
}
