/*
 * Runs account refresh and an exit-state report from process visibility events. When hidden, a
 * logged-out user gets a login-state subscription and a visitor-account fetch. A logged-in user
 * instead has the service ticket verified, turned into a boolean by LoginSuccessMapper and passed
 * to LoginResultSubscriber; then one analytics sample about the last exit is recorded.
 * setActive(true) adds an accountRelay subscription through subscribeAccount, while
 * setActive(false) disposes the shared CompositeDisposable and clears the field so the next
 * subscribeAccount builds a new one. LoginStateConsumer calls back into onLogin and onLogout.
 */
package app.account;

import com.alibaba.analytics.core.model.LogField;
import com.uc.datawings.DataWings;
import com.ut.mini.UTAnalytics;

import app.account.login.service.LoginSuccessMapper;
import app.account.manager.AccountManager2;
import app.account.manager.LoginResultSubscriber;
import app.core.base.ProcessEventHandler;
import app.crash.CrashReporter;
import app.ipc.message.ProcessManagerBase;
import app.observer.SafeObserver;
import app.perf.PerfEventReporter;
import com.uc.datawings.DataWings.Builder;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

public final class AccountPresenter extends ProcessEventHandler {
    /**
     * Holds the accountRelay subscriptions; it is null before the first subscribeAccount and again
     * after setActive(false) disposes it.
     */
    public CompositeDisposable disposable;

    @Override
    public void onHidden() {
        // Logged-out path: each hidden event adds another relay subscription, and AccountObserver
        // turns an error on the visitor stream into fetchVisitorInfo.
        if (!AccountManager2.Companion.getInstance().loggedIn) {
            subscribeAccount();
            AccountManager2.Companion.getInstance().observeVisitorAccount().subscribeOn(Schedulers.io()).subscribe(new AccountObserver());
        } else {
            AccountManager2 accountManager = AccountManager2.Companion.getInstance();
            // The ticket check runs on the io scheduler; LoginResultSubscriber then resets the
            // login client on false or fetches the user profile on true.
            Observable verification = ((account.login.flow.AccountManager2) AccountManager2.getLoginClient(accountManager)).ticketStore.apiService.verifyServiceTicket(System.currentTimeMillis(), 388).subscribeOn(Schedulers.io()).map(LoginSuccessMapper.INSTANCE);
            Intrinsics.checkExpressionValueIsNotNull(verification, "mApiService.verifyTicket\u2026ucLoginResult.isSuccess }");
            verification.subscribe(new LoginResultSubscriber(accountManager));
        }
        Builder eventParams = new Builder();
        eventParams.build("ev_ct", "perf");
        eventParams.build("ev_ac", "crash");
        // lastExitState stays -1 unless isLastExitAnr gives 0 or, only when that is false,
        // isLastExitFatal gives 1.
        int lastExitState = -1;
        int lastExitType;
        // the last exit is only inspected once per process
        if (!PerfEventReporter.debugEnabled) {
            if (CrashReporter.isLastExitAnr()) {
                lastExitState = 0;
            } else {
                if (CrashReporter.isLastExitFatal()) {
                    lastExitState = 1;
                }
            }
            lastExitType = CrashReporter.getCrashApi().getLastExitType();
            PerfEventReporter.debugEnabled = true;
        } else {
            // Later calls in the same process report state -1 and type 1 without querying
            // CrashReporter again.
            lastExitType = 1;
        }
        eventParams.build("state", String.valueOf(lastExitState));
        eventParams.build("type", String.valueOf(lastExitType));
        // One sample of value 1 is recorded, with the lt and event id fields and the ev_ct, ev_ac,
        // state and type parameters merged into one builder.
        DataWings.getInstance(UTAnalytics.getDataWingsInstanceName()).record(3600000, new DataWings.Sample("value", 1L, 1), new DataWings.Builder().build("lt", "ut").build(LogField.EVENTID.toString(), "65500").build(eventParams));
    }

    public final void subscribeAccount() {
        // Each call adds a new subscription to accountRelay, and to the composite, which is created
        // only when none exists yet.
        Disposable subscription = AccountManager2.Companion.getInstance().accountRelay.subscribe(new LoginStateConsumer(this));
        if (this.disposable == null) {
            this.disposable = new CompositeDisposable();
        }
        CompositeDisposable compositeDisposable = this.disposable;
        if (compositeDisposable != null) {
            compositeDisposable.add(subscription);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Left empty; LoginStateConsumer calls it when the relay reports a logged-in account, before
     * the ticket is stored.
     */
    public final void onLogin() {
    }

    /**
     * Left empty; LoginStateConsumer calls it after overwriting the stored ticket.
     */
    public final void onLogout() {
    }

    @Override
    public void onShown() {
        // Subscribes a default SafeObserver, and nothing here keeps a handle to it, so
        // setActive(false) does not cancel this subscription.
        AccountManager2.Companion.getInstance().observeUserProfile().subscribe(new SafeObserver());
    }

    @Override
    public void setActive(boolean active) {
        if (active) {
            subscribeAccount();
            return;
        }
        // Deactivation disposes the composite only when it is not yet disposed, then sets the
        // field to null so a later activation starts a new composite.
        CompositeDisposable compositeDisposable = this.disposable;
        if (compositeDisposable != null) {
            if (compositeDisposable == null) {
                Intrinsics.throwNpe();
                throw null;
            } else if (!compositeDisposable.isDisposed())
 {
                CompositeDisposable toDispose = this.disposable;
                if (toDispose != null) {
                    toDispose.dispose();
                    this.disposable = null;
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    public AccountPresenter(ProcessManagerBase processManagerBase) {
        super(processManagerBase);
        // A null process manager throws from the Kotlin null check, after the superclass
        // constructor has already run.
        if (processManagerBase == null) {
            Intrinsics.checkNotNullParameter(processManagerBase, "process");
            throw null;
        }
    }
}
