package app.account.defaults;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * describe：默认访客信息
 */
public final class VisitorDefaults {
    public static final KProperty[] propertyDelegates;

    static {
        // Slot 0 describes the avatar property and slot 1 the nickname.
        KProperty[] properties = new KProperty[2];
        PropertyReference1Impl avatarProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VisitorDefaults.class),
                "VISITOR_AVATAR", "getVISITOR_AVATAR()Ljava/lang/String;");
        Reflection.property1(avatarProperty);
        properties[0] = avatarProperty;
        PropertyReference1Impl nickNameProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VisitorDefaults.class),
                "VISITOR_NICK_NAME", "getVISITOR_NICK_NAME()Ljava/lang/String;");
        Reflection.property1(nickNameProperty);
        properties[1] = nickNameProperty;
        propertyDelegates = properties;
    }

    public static final VisitorDefaults INSTANCE
            = new VisitorDefaults();

    public VisitorDefaults() {
    }

    /**
     * Each default is computed on the first getValue call and reused after that, as the
     * kotlin.Lazy contract states. Nothing is computed at class load.
     */
    public static final Lazy visitorAvatarLazy =
            LazyKt.lazy(DefaultAvatarUrl.INSTANCE);

    public final String getVisitorAvatar() {
        return (String) visitorAvatarLazy.getValue();
    }


    public static final Lazy visitorNickNameLazy =
            LazyKt.lazy(DefaultNickName.INSTANCE);

    public final String getVisitorNickName() {
        return (String) visitorNickNameLazy.getValue();
    }
}
