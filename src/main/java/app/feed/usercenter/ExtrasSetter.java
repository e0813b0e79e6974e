package app.feed.usercenter;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import io.reactivex.functions.Consumer;

/** Attaches an empty extras object to each account info. */
public final class ExtrasSetter implements Consumer<AccountInfo> {
    /**
     * Stateless, so one shared instance serves every stream.
     */
    public static final ExtrasSetter INSTANCE = new ExtrasSetter();

    @Override
    public void accept(AccountInfo accountInfo) {
        // Mutates the emitted object in place and replaces any existing extras.
        accountInfo.setExtras(new Object());
    }
}
