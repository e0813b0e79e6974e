package app.di;

import com.uc.vidchat.VidchatApp;

/**
 * Adds nothing beyond g.a.a_2 typed to VidchatApp, and has no Builder.
 */
public interface VidchatAppInjector
    extends g.a.a_2<VidchatApp>
{

}
