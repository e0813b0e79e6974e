package app.di;

import com.uc.vidchat.VidchatApp;

/**
 * Adds nothing beyond g.a.AndroidInjector typed to VidchatApp, and has no Builder.
 */
public interface VidchatAppInjector
    extends g.a.AndroidInjector<VidchatApp>
{

}
