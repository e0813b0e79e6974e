/*
 * Builds the app's dependency graph. The constructor creates providers shared by the whole app:
 * the three network APIs, a Gson instance, the database, a video DAO, the context and two system
 * services. It also stores one builder provider for each of eleven activity classes.
 * inject(VidchatApp) gives the app a DispatchingAndroidInjector whose map routes each of those
 * activity classes to its stored provider. Each builder class rejects a null target and returns a
 * subcomponent whose inject() sets the activity's or fragment's fields. The MainActivity and
 * DebugActivity subcomponents add their own fragment entries to that map, so their fragments are
 * injected through the activity's subcomponent.
 */
package app.di;

import android.content.Context;
import android.media.AudioManager;
import android.view.WindowManager;

import app.api.LbsApi;
import app.api.UploadApi;
import app.api.VideoApi;
import app.comment.feed.AudioCommentRepository;
import app.comment.feed.AudioCommentRepositoryFactory;
import app.comment.feed.AudioCommentViewModel;
import app.comment.feed.AudioCommentViewModelFactory;
import app.core.base.AppExecutors;
import app.core.base.AppExecutorsProvider;
import app.data.VideoProductSource;
import app.debug.DebugViewModel;
import app.debug.DebugViewModelFactory;
import app.detail.DetailViewModel;
import app.detail.DetailViewModelFactory;
import app.detail.RepositoryFactory;
import app.detail.VideoDetailRepository;
import app.feed.recommend.RecommendFeedRepository;
import app.feed.recommend.RecommendFeedRepositoryFactory;
import app.feed.holder.VideoFeedViewModel;
import app.feed.holder.VideoFeedViewModelFactory;
import app.forum.ui.ForumFeedRepository;
import app.forum.ui.ForumFeedRepositoryFactory;
import app.forum.feed.ForumViewModel;
import app.forum.feed.ForumViewModelFactory;
import app.forum.feed2.FeedCallbacks;
import app.forum.feed2.FeedCallbackSource;
import app.feed.recommend.VideoFeedFragment;
import app.forum.ui.ForumFeedFragment;
import app.media.playback.AudioRecordManager;
import app.launch.ProjectManagerFactory;
import app.reader.state.ReaderViewModel;
import app.reader.state.ReaderViewModelFactory;
import app.packages.CommonUtils;
import com.google.common.collect.ImmutableMap;
import com.uc.vidchat.VidchatApp;
import com.uc.vidchat.business.boot.LaunchActivity;
import com.uc.vidchat.business.debug.DebugActivity;
import com.uc.vidchat.business.debug.DebugFragment;
import com.uc.vidchat.business.debug.DebugInfoFragment;
import com.uc.vidchat.business.detail.DetailActivity;
import com.uc.vidchat.business.feedback.FeedbackActivity;
import com.uc.vidchat.business.forum.ForumVideoFeedActivity;
import com.uc.vidchat.business.main.MainActivity;
import com.uc.vidchat.business.main.WebHomeActivity;
import com.uc.vidchat.business.privacyprolicy.PrivacyPolicyActivity;
import com.uc.vidchat.business.reader.ReaderActivity;
import com.uc.vidchat.business.recommend.RecommendVideoFeedActivity;
import com.uc.vidchat.business.thirdup.InvokeActivity;
import com.uc.vidchat.model.db.VidchatDb;
import g.a.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import java.util.Map;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;

/**
 * Application component: wires the activity and fragment injectors of the app.
 */
public final class VidchatComponent implements VidchatAppInjector {
  /**
   * The app instance handed in at construction; getContext() asks appModule for the context of
   * exactly this object on every call.
   */
  public final VidchatApp app;
  
  /**
   * Module used to get the application context and, through the providers built in the
   * constructor, the AudioManager and WindowManager.
   */
  public final SystemServiceProvider appModule;
  
  /**
   * Module whose provideAudioController is called by provideAudioRecordManager each time an
   * activity that needs an AudioRecordManager is injected.
   */
  public final AudioControllerModule audioControllerModule;
  
  /**
   * This field and the ten below are the values of the root injector map built by getInjectorMap,
   * one per activity class. Each is assigned once in the constructor and copied into every map
   * built afterwards, including the maps of the Main and Debug subcomponents.
   */
  public Provider<LaunchActivityInjector.Builder> launchActivityBuilderProvider;
  
  public Provider<MainActivityInjector.Builder> mainActivityBuilderProvider;
  
  public Provider<RecommendVideoFeedActivityInjector.Builder> recommendVideoFeedActivityBuilderProvider;
  
  public Provider<ForumVideoFeedActivityInjector.Builder> forumVideoFeedActivityBuilderProvider;
  
  public Provider<FeedbackActivityInjector.Builder> feedbackActivityBuilderProvider;
  
  public Provider<WebHomeActivityInjector.Builder> webHomeActivityBuilderProvider;
  
  public Provider<PrivacyPolicyActivityInjector.Builder> privacyPolicyActivityBuilderProvider;
  
  public Provider<InvokeActivityInjector.Builder> invokeActivityBuilderProvider;
  
  public Provider<ReaderActivityInjector.Builder> readerActivityBuilderProvider;
  
  public Provider<DebugActivityInjector.Builder> debugActivityBuilderProvider;
  
  public Provider<DetailActivityInjector.Builder> detailActivityBuilderProvider;
  
  /**
   * The provider fields from here on are shared by every subcomponent. Subcomponents capture these
   * provider objects in their own factories rather than copying values, so they must be assigned
   * before any subcomponent is created.
   */
  public Provider<VideoApi> videoApiProvider;
  
  public Provider<UploadApi> uploadApiProvider;
  
  public Provider<LbsApi> lbsApiProvider;
  
  public Provider<com.google.gson.Gson> gsonProvider;
  
  /**
   * Backs databaseProvider and contextProvider; InstanceFactory hands back the same app object on
   * every get().
   */
  public Provider<VidchatApp> appProvider;
  
  public Provider<VidchatDb> databaseProvider;
  
  public Provider<VideoProductSource> videoDaoProvider;
  
  /**
   * Unlike its neighbours this one is not wrapped in DoubleCheck, so each get() goes through
   * ContextProvider again. The AudioManager and WindowManager providers still call it at most once
   * each because their own results are cached.
   */
  public Provider<Context> contextProvider;
  
  public Provider<AudioManager> audioManagerProvider;
  
  public Provider<WindowManager> windowManagerProvider;
  
  /**
   * The network and database modules are used only here, to build the cached providers. They are
   * not kept as fields, so nothing added later can reach them except through those providers.
   */
  public VidchatComponent(SystemServiceProvider appModule, NetworkModule networkModule, DatabaseModule databaseModule, AudioControllerModule audioControllerModule, VidchatApp app, WebHomeActivityProvider ignored) {
    this.app = app;
    this.appModule = appModule;
    this.audioControllerModule = audioControllerModule;
    // Each builder provider receives this component so it can reach the outer instance. These
    // assignments do not depend on the shared providers below, because they only store a reference
    // until get() is called.
    this.launchActivityBuilderProvider = new WebHomeActivityProvider(this);
    this.mainActivityBuilderProvider = new MainActivityProvider(this);
    this.recommendVideoFeedActivityBuilderProvider = new FeedbackActivitySubcomponentProvider(this);
    this.forumVideoFeedActivityBuilderProvider = new MainActivitySubcomponentProvider(this);
    this.feedbackActivityBuilderProvider = new InvokeActivitySubcomponentProvider(this);
    this.webHomeActivityBuilderProvider = new MainActivityBuilderProvider(this);
    this.privacyPolicyActivityBuilderProvider = new ContextSubcomponentProvider(this);
    this.invokeActivityBuilderProvider = new ReaderActivitySubcomponentProvider(this);
    this.readerActivityBuilderProvider = new AudioControllerSubcomponentProvider(this);
    this.debugActivityBuilderProvider = new ReaderActivityBuilderProvider(this);
    this.detailActivityBuilderProvider = new FeedbackActivityBuilderProviderAlt(this);
    // DoubleCheck keeps the first result. Each API, the gsonProvider value, the database, the
    // video DAO and both system services are therefore created once per component and shared by
    // every activity subcomponent.
    this.videoApiProvider = DoubleCheck.provider(new IFlowServerProvider(networkModule));
    this.uploadApiProvider = DoubleCheck.provider(new UploadServerProvider(networkModule));
    this.lbsApiProvider = DoubleCheck.provider(new LbsServerProvider(networkModule));
    this.gsonProvider = DoubleCheck.provider(new GsonProvider(networkModule));
    // Must precede databaseProvider and contextProvider, which both take appProvider at
    // construction.
    this.appProvider = InstanceFactory.create(app);
    // This line must come after appProvider is assigned, because the factory keeps the provider it
    // is handed and would otherwise get null. For the same reason videoDaoProvider must
    // follow databaseProvider, and both system-service providers must follow contextProvider.
    this.databaseProvider = DoubleCheck.provider(new DatabaseProvider(databaseModule, this.appProvider));
    this.videoDaoProvider = DoubleCheck.provider(new VideoDaoProvider(databaseModule, this.databaseProvider));
    // Created before the two system-service providers that take it as an argument.
    this.contextProvider = new ContextProvider(appModule, this.appProvider);
    this.audioManagerProvider = DoubleCheck.provider(new AudioManagerProvider(appModule, this.contextProvider));
    this.windowManagerProvider = DoubleCheck.provider(new WindowManagerProvider(appModule, this.contextProvider));
  }
  
  /**
   * Static so that subcomponents can pass in their enclosing component. No caching happens here:
   * every injection of a Detail or RecommendVideoFeed activity calls provideAudioController again
   * with the current context and the cached AudioManager. A null from the module becomes a
   * NullPointerException carrying the message below, failing that injection.
   */
  public static AudioRecordManager provideAudioRecordManager(VidchatComponent component) {
    AudioRecordManager audioRecordManager = component.audioControllerModule.provideAudioController(component.getContext(), component.audioManagerProvider.get());
    dagger.internal.Preconditions.checkNotNull(audioRecordManager, "Cannot return null from a non-@Nullable @Provides method");
    return audioRecordManager;
  }
  
  /**
   * Builds a new map on every call; builderWithExpectedSize(11) only sizes it for the eleven
   * activity entries. The raw Map cast lets the typed ImmutableMap fit the factory's wildcard
   * parameter. The string-keyed map is empty, so lookup is by class alone. No fragment classes
   * appear here, so fragments can only be dispatched through the Main and Debug subcomponent maps.
   */
  public final DispatchingAndroidInjector<Object> getInjectorMap() {
    return DispatchingAndroidInjector_Factory.newInstance((Map) ImmutableMap.builderWithExpectedSize(11).put(LaunchActivity.class, this.launchActivityBuilderProvider).put(MainActivity.class, this.mainActivityBuilderProvider).put(RecommendVideoFeedActivity.class, this.recommendVideoFeedActivityBuilderProvider).put(ForumVideoFeedActivity.class, this.forumVideoFeedActivityBuilderProvider).put(FeedbackActivity.class, this.feedbackActivityBuilderProvider).put(WebHomeActivity.class, this.webHomeActivityBuilderProvider).put(PrivacyPolicyActivity.class, this.privacyPolicyActivityBuilderProvider).put(InvokeActivity.class, this.invokeActivityBuilderProvider).put(ReaderActivity.class, this.readerActivityBuilderProvider).put(DebugActivity.class, this.debugActivityBuilderProvider).put(DetailActivity.class, this.detailActivityBuilderProvider).build(), ImmutableMap.of());
  }
  
  @Override
  public void inject(VidchatApp app) {
    // Until this runs app.injector is unset, so nothing can be dispatched to any activity builder
    // before the app is injected.
    app.injector = getInjectorMap();
  }
  
  /**
   * Not cached: appModule.getAppContext runs on each call, including each LaunchActivity and
   * InvokeActivity injection and each AudioRecordManager request. A null result throws
   * NullPointerException here instead of reaching the caller.
   */
  public final Context getContext() {
    Context context = this.appModule.getAppContext(this.app);
    dagger.internal.Preconditions.checkNotNull(context, "Cannot return null from a non-@Nullable @Provides method");
    return context;
  }
  
  /**
   * Holds the per-activity providers for DetailActivity; the activity passed to the constructor is
   * not stored. Repository and view-model providers are built fresh for each subcomponent, while
   * the APIs and Gson behind them come from the outer component's cached providers.
   */
  private final class DetailActivitySubcomponent implements DetailActivityInjector {
    public Provider<VideoDetailRepository> videoDetailRepositoryProvider;
    
    public Provider<DetailViewModel> detailViewModelProvider;
    
    public Provider<AudioCommentRepository> audioCommentRepositoryProvider;
    
    public Provider<AudioCommentViewModel> audioCommentViewModelProvider;
    
    public DetailActivitySubcomponent(DetailActivity activity, WebHomeActivityProvider ignored) {
      // AppExecutorsProvider.INSTANCE supplies the executors, and the four outer providers are
      // passed as provider objects, so the API instances are fetched lazily when the repository is
      // built.
      this.videoDetailRepositoryProvider = RepositoryFactory.create(AppExecutorsProvider.INSTANCE, VidchatComponent.this.videoApiProvider, VidchatComponent.this.uploadApiProvider, VidchatComponent.this.lbsApiProvider, VidchatComponent.this.gsonProvider);
      // Takes the repository provider built on the line above, so the two assignments cannot swap
      // order without passing null.
      this.detailViewModelProvider = new DetailViewModelFactory(VidchatComponent.this.videoApiProvider, this.videoDetailRepositoryProvider);
      this.audioCommentRepositoryProvider = AudioCommentRepositoryFactory.create(AppExecutorsProvider.INSTANCE, VidchatComponent.this.videoApiProvider);
      // Depends on the audio-comment repository provider assigned just before it; the same
      // ordering holds in RecommendVideoFeedActivitySubcomponent.
      this.audioCommentViewModelProvider = AudioCommentViewModelFactory.create(this.audioCommentRepositoryProvider);
    }
    
    @Override
    public void inject(DetailActivity activity) {
      // The generic bridge's cast throws ClassCastException if this injector is handed any type
      // other than the one it was built for. The same holds for every inject method in this file.
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(activity, VidchatComponent.this.getInjectorMap());
      // The activity receives a map from view-model class to provider, with DetailViewModel and
      // AudioCommentViewModel as the keys. A class not in this map cannot be obtained from this
      // factory.
      activity.viewModelFactory = new ViewModelFactory(ImmutableMap.of(DetailViewModel.class, this.detailViewModelProvider, AudioCommentViewModel.class, this.audioCommentViewModelProvider));
      // A new AppExecutors object is created on every injection rather than taken from
      // AppExecutorsProvider.
      activity.scheduler = new AppExecutors();
      // Passes the outer component explicitly because provideAudioRecordManager is static.
      activity.audioRecordManager = VidchatComponent.provideAudioRecordManager(VidchatComponent.this);
    }
  }
  
  /**
   * Builds one DetailActivitySubcomponent per call; the constructor argument is not kept, and null
   * is passed on to the subcomponent in its place.
   */
  final class DetailActivitySubcomponentBuilder implements DetailActivityInjector.Builder {
    public DetailActivitySubcomponentBuilder(WebHomeActivityProvider ignored) {}
    
    @Override
    public AndroidInjector create(DetailActivity activity) {
      // The generic bridge's cast lets null through, so this explicit check is what rejects a null
      // activity before a subcomponent is built. Every builder below follows the same rule.
      if (activity == null)
        throw new NullPointerException(); 
      return new DetailActivitySubcomponent(activity, null);
    }
  }
  
  /**
   * Unlike the plain activity subcomponents, this one owns two fragment builder providers. They
   * are created in field initializers, which run before the empty constructor body and receive
   * this subcomponent as their outer reference.
   */
  final class DebugActivitySubcomponent implements DebugActivityInjector {
    public Provider<DebugFragmentBinder.Builder> debugFragmentBuilderProvider = new DetailActivityBuilderProvider(this);
    
    public Provider<DebugInfoFragmentBinder.Builder> debugInfoFragmentBuilderProvider = new FeedbackActivityBuilderProvider(this);
    
    public DebugActivitySubcomponent(DebugActivity activity, WebHomeActivityProvider ignored) {}
    
    /**
     * Repeats the eleven root activity entries and adds DebugFragment and DebugInfoFragment,
     * giving thirteen keys. Any change to the root map in VidchatComponent.getInjectorMap must be
     * made here as well, or activities reached from inside this map will no longer be found.
     */
    public final DispatchingAndroidInjector<Object> getInjectorMap() {
      return DispatchingAndroidInjector_Factory.newInstance((Map) ImmutableMap.builderWithExpectedSize(13).put(LaunchActivity.class, VidchatComponent.this.launchActivityBuilderProvider).put(MainActivity.class, VidchatComponent.this.mainActivityBuilderProvider).put(RecommendVideoFeedActivity.class, VidchatComponent.this.recommendVideoFeedActivityBuilderProvider).put(ForumVideoFeedActivity.class, VidchatComponent.this.forumVideoFeedActivityBuilderProvider).put(FeedbackActivity.class, VidchatComponent.this.feedbackActivityBuilderProvider).put(WebHomeActivity.class, VidchatComponent.this.webHomeActivityBuilderProvider).put(PrivacyPolicyActivity.class, VidchatComponent.this.privacyPolicyActivityBuilderProvider).put(InvokeActivity.class, VidchatComponent.this.invokeActivityBuilderProvider).put(ReaderActivity.class, VidchatComponent.this.readerActivityBuilderProvider).put(DebugActivity.class, VidchatComponent.this.debugActivityBuilderProvider).put(DetailActivity.class, VidchatComponent.this.detailActivityBuilderProvider).put(DebugFragment.class, this.debugFragmentBuilderProvider).put(DebugInfoFragment.class, this.debugInfoFragmentBuilderProvider).build(), ImmutableMap.of());
    }
    
    /**
     * The only view model offered is DebugViewModel, backed by the single
     * DebugViewModelFactory.INSTANCE provider; a new ViewModelFactory wrapper is returned on every
     * call.
     */
    public final ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(ImmutableMap.<Class<? extends androidx.lifecycle.ViewModel>, Provider<? extends androidx.lifecycle.ViewModel>>of(DebugViewModel.class, DebugViewModelFactory.INSTANCE));
    }
    
    @Override
    public void inject(DebugActivity activity) {
      // The activity itself receives only the extended injector; its fragments are what need the
      // thirteen-entry map.
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(activity, getInjectorMap());
    }
    
    /**
     * Injects DebugInfoFragment; the fragment passed to the constructor is not stored.
     */
    private final class DebugInfoFragmentSubcomponent implements DebugInfoFragmentBinder {
      public DebugInfoFragmentSubcomponent(DebugInfoFragment fragment, WebHomeActivityProvider ignored) {}
      
      @Override
      public void inject(DebugInfoFragment fragment) {
        // Uses the enclosing activity subcomponent's map, so fragments created inside this
        // fragment resolve against the same thirteen entries.
        DaggerFragment_MembersInjector.injectAndroidInjector(fragment, DebugActivitySubcomponent.this.getInjectorMap());
      }
    }
    
    final class DebugInfoFragmentSubcomponentBuilder implements DebugInfoFragmentBinder.Builder {
      public DebugInfoFragmentSubcomponentBuilder(WebHomeActivityProvider ignored) {}
      
      @Override
      public AndroidInjector create(DebugInfoFragment fragment) {
        if (fragment == null)
          throw new NullPointerException(); 
        return new DebugInfoFragmentSubcomponent(fragment, null);
      }
    }
    
    private final class DebugFragmentSubcomponent implements DebugFragmentBinder {
      public DebugFragmentSubcomponent(DebugFragment fragment, WebHomeActivityProvider ignored) {}
      
      @Override
      public void inject(DebugFragment fragment) {
        DaggerFragment_MembersInjector.injectAndroidInjector(fragment, DebugActivitySubcomponent.this.getInjectorMap());
        // DebugFragment, unlike DebugInfoFragment, also receives a ViewModelFactory, built anew
        // for each injection.
        fragment.viewModelFactory = DebugActivitySubcomponent.this.getViewModelFactory();
      }
    }
    
    /**
     * Same contract as the other builders: a null fragment is rejected before any subcomponent is
     * created.
     */
    final class DebugFragmentSubcomponentBuilder implements DebugFragmentBinder.Builder {
      public DebugFragmentSubcomponentBuilder(WebHomeActivityProvider ignored) {}
      
      @Override
      public AndroidInjector create(DebugFragment fragment) {
        if (fragment == null)
          throw new NullPointerException(); 
        return new DebugFragmentSubcomponent(fragment, null);
      }
    }
  }
  
  /**
   * Each DebugActivity gets a new subcomponent, and so new fragment builder providers as well.
   */
  final class DebugActivitySubcomponentBuilder implements DebugActivityInjector.Builder {
    public DebugActivitySubcomponentBuilder(WebHomeActivityProvider ignored) {}
    
    @Override
    public AndroidInjector create(DebugActivity activity) {
      if (activity == null)
        throw new NullPointerException(); 
      return new DebugActivitySubcomponent(activity, null);
    }
  }
  
  /**
   * Carries no providers of its own; everything ReaderActivity needs is built inside inject().
   */
  private final class ReaderActivitySubcomponent implements ReaderActivityInjector {
    public ReaderActivitySubcomponent(ReaderActivity activity, WebHomeActivityProvider ignored) {}
    
    @Override
    public void inject(ReaderActivity activity) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(activity, VidchatComponent.this.getInjectorMap());
      // ReaderViewModelFactory.create() runs on every injection, and the view-model factory is set
      // through CommonUtils.setReaderCallback rather than by assigning a field.
      CommonUtils.setReaderCallback(activity, new ViewModelFactory(ImmutableMap.of(ReaderViewModel.class, ReaderViewModelFactory.create())));
    }
  }
  
  /**
   * Returns a fresh ReaderActivitySubcomponent for every non-null activity.
   */
  final class ReaderActivitySubcomponentBuilder implements ReaderActivityInjector.Builder {
    public ReaderActivitySubcomponentBuilder(WebHomeActivityProvider ignored) {}
    
    @Override
    public AndroidInjector create(ReaderActivity activity) {
      if (activity == null)
        throw new NullPointerException(); 
      return new ReaderActivitySubcomponent(activity, null);
    }
  }
  
  /**
   * Keeps the ProjectManagerFactory supplied by its builder for use on every injection.
   */
  private final class InvokeActivitySubcomponent implements InvokeActivityInjector {
    public final ProjectManagerFactory projectRouter;
    
    public InvokeActivitySubcomponent(ProjectManagerFactory projectRouter, InvokeActivity activity, WebHomeActivityProvider ignored) {
      this.projectRouter = projectRouter;
    }
    
    @Override
    public void inject(InvokeActivity activity) {
      // The injector is set first, before bootConfig is assigned.
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(activity, VidchatComponent.this.getInjectorMap());
      // The router is built on every injection from this subcomponent's ProjectManagerFactory and the app
      // context.
      activity.bootConfig = CommonUtils.provideNonNull(this.projectRouter, VidchatComponent.this.getContext());
    }
  }
  
  /**
   * The builder for InvokeActivity; its constructor argument is not kept.
   */
  final class InvokeActivitySubcomponentBuilder implements InvokeActivityInjector.Builder {
    public InvokeActivitySubcomponentBuilder(WebHomeActivityProvider ignored) {}
    
    @Override
    public AndroidInjector create(InvokeActivity activity) {
      if (activity == null)
        throw new NullPointerException(); 
      // Each subcomponent gets its own ProjectManagerFactory, created here by the builder.
      return new InvokeActivitySubcomponent(new ProjectManagerFactory(), activity, null);
    }
  }
  
  /**
   * PrivacyPolicyActivity needs only the dispatching injector, so the subcomponent holds no
   * providers.
   */
  private final class PrivacyPolicyActivitySubcomponent implements PrivacyPolicyActivityInjector {
    public PrivacyPolicyActivitySubcomponent(PrivacyPolicyActivity activity, WebHomeActivityProvider ignored) {}
    
    @Override
    public void inject(PrivacyPolicyActivity activity) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(activity, VidchatComponent.this.getInjectorMap());
    }
  }
  
  /**
   * Same null check and one-subcomponent-per-call pattern as the other builders.
   */
  final class PrivacyPolicyActivitySubcomponentBuilder implements PrivacyPolicyActivityInjector.Builder {
    public PrivacyPolicyActivitySubcomponentBuilder(WebHomeActivityProvider ignored) {}
    
    @Override
    public AndroidInjector create(PrivacyPolicyActivity activity) {
      if (activity == null)
        throw new NullPointerException(); 
      return new PrivacyPolicyActivitySubcomponent(activity, null);
    }
  }
  
  /**
   * Set up exactly like ReaderActivitySubcomponent: no providers are held and the ReaderViewModel
   * factory is rebuilt on each injection.
   */
  private final class WebHomeActivitySubcomponent implements WebHomeActivityInjector {
    public WebHomeActivitySubcomponent(WebHomeActivity activity, WebHomeActivityProvider ignored) {}
    
    @Override
    public void inject(WebHomeActivity activity) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(activity, VidchatComponent.this.getInjectorMap());
      // Uses CommonUtils.setReaderCallback rather than assigning a field, the same way
      // ReaderActivity is handled.
      CommonUtils.setReaderCallback(activity, new ViewModelFactory(ImmutableMap.of(ReaderViewModel.class, ReaderViewModelFactory.create())));
    }
  }
  
  /**
   * Builder for WebHomeActivity; it creates a new subcomponent per call.
   */
  final class WebHomeActivitySubcomponentBuilder implements WebHomeActivityInjector.Builder {
    public WebHomeActivitySubcomponentBuilder(WebHomeActivityProvider ignored) {}
    
    @Override
    public AndroidInjector create(WebHomeActivity activity) {
      if (activity == null)
        throw new NullPointerException(); 
      return new WebHomeActivitySubcomponent(activity, null);
    }
  }
  
  /**
   * FeedbackActivity receives only the root injector.
   */
  private final class FeedbackActivitySubcomponent implements FeedbackActivityInjector {
    public FeedbackActivitySubcomponent(FeedbackActivity activity, WebHomeActivityProvider ignored) {}
    
    @Override
    public void inject(FeedbackActivity activity) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(activity, VidchatComponent.this.getInjectorMap());
    }
  }
  
  /**
   * Null-checks the activity, then creates a subcomponent that does not keep it.
   */
  final class FeedbackActivitySubcomponentBuilder implements FeedbackActivityInjector.Builder {
    public FeedbackActivitySubcomponentBuilder(WebHomeActivityProvider ignored) {}
    
    @Override
    public AndroidInjector create(FeedbackActivity activity) {
      if (activity == null)
        throw new NullPointerException(); 
      return new FeedbackActivitySubcomponent(activity, null);
    }
  }
  
  /**
   * Builds the forum feed providers per activity subcomponent. These are the app.forum.feed types,
   * not the app.forum.feed2 ones used by MainActivity.
   */
  private final class ForumVideoFeedActivitySubcomponent implements ForumVideoFeedActivityInjector {
    public Provider<app.forum.feed.VideoFeedRepository> forumFeedRepositoryProvider;
    
    public Provider<ForumViewModel> forumViewModelProvider;
    
    public ForumVideoFeedActivitySubcomponent(ForumVideoFeedActivity activity, WebHomeActivityProvider ignored) {
      // Receives only videoApiProvider, so this repository draws on just the shared video API.
      this.forumFeedRepositoryProvider = new app.forum.feed.VideoFeedRepositoryFactory(VidchatComponent.this.videoApiProvider);
      // Depends on forumFeedRepositoryProvider already being set on the line above.
      this.forumViewModelProvider = new ForumViewModelFactory(VidchatComponent.this.videoApiProvider, this.forumFeedRepositoryProvider);
    }
    
    @Override
    public void inject(ForumVideoFeedActivity activity) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(activity, VidchatComponent.this.getInjectorMap());
      activity.viewModelFactory = new ViewModelFactory(ImmutableMap.of(ForumViewModel.class, this.forumViewModelProvider));
      // Drawn from the outer cached provider, so every ForumVideoFeedActivity receives the same
      // WindowManager instance.
      activity.windowManager = VidchatComponent.this.windowManagerProvider.get();
      // As in the Detail and Recommend subcomponents, a new AppExecutors object is created on
      // every injection.
      activity.scheduler = new AppExecutors();
    }
  }
  
  /**
   * Rejects a null activity, then builds a new ForumVideoFeedActivitySubcomponent.
   */
  final class ForumVideoFeedActivitySubcomponentBuilder implements ForumVideoFeedActivityInjector.Builder {
    public ForumVideoFeedActivitySubcomponentBuilder(WebHomeActivityProvider ignored) {}
    
    @Override
    public AndroidInjector create(ForumVideoFeedActivity activity) {
      if (activity == null)
        throw new NullPointerException(); 
      return new ForumVideoFeedActivitySubcomponent(activity, null);
    }
  }
  
  /**
   * Holds the providers for the recommended feed and its audio comments, using the app.feed.holder
   * repository types.
   */
  private final class RecommendVideoFeedActivitySubcomponent implements RecommendVideoFeedActivityInjector {
    public Provider<app.feed.holder.VideoFeedRepository> recommendFeedRepositoryProvider;
    
    public Provider<VideoFeedViewModel> recommendViewModelProvider;
    
    public Provider<AudioCommentRepository> audioCommentRepositoryProvider;
    
    public Provider<AudioCommentViewModel> audioCommentViewModelProvider;
    
    public RecommendVideoFeedActivitySubcomponent(RecommendVideoFeedActivity activity, WebHomeActivityProvider ignored) {
      // The repository draws on the cached database, video DAO and APIs, so only the factory
      // wrapping them is new per subcomponent.
      this.recommendFeedRepositoryProvider = new app.feed.holder.VideoFeedRepositoryFactory(AppExecutorsProvider.INSTANCE, VidchatComponent.this.databaseProvider, VidchatComponent.this.videoDaoProvider, VidchatComponent.this.videoApiProvider, VidchatComponent.this.uploadApiProvider, VidchatComponent.this.lbsApiProvider, VidchatComponent.this.gsonProvider);
      // Must follow the repository provider assignment that it takes as an argument.
      this.recommendViewModelProvider = new VideoFeedViewModelFactory(VidchatComponent.this.videoApiProvider, this.recommendFeedRepositoryProvider);
      this.audioCommentRepositoryProvider = AudioCommentRepositoryFactory.create(AppExecutorsProvider.INSTANCE, VidchatComponent.this.videoApiProvider);
      this.audioCommentViewModelProvider = AudioCommentViewModelFactory.create(this.audioCommentRepositoryProvider);
    }
    
    @Override
    public void inject(RecommendVideoFeedActivity activity) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(activity, VidchatComponent.this.getInjectorMap());
      // Offers exactly two view models, VideoFeedViewModel and AudioCommentViewModel, each backed
      // by a provider owned by this subcomponent.
      activity.viewModelFactory = new ViewModelFactory(ImmutableMap.of(VideoFeedViewModel.class, this.recommendViewModelProvider, AudioCommentViewModel.class, this.audioCommentViewModelProvider));
      activity.scheduler = new AppExecutors();
      activity.audioRecordManager = VidchatComponent.provideAudioRecordManager(VidchatComponent.this);
    }
  }
  
  /**
   * Builder for RecommendVideoFeedActivity; null input throws before construction.
   */
  final class RecommendVideoFeedActivitySubcomponentBuilder implements RecommendVideoFeedActivityInjector.Builder {
    public RecommendVideoFeedActivitySubcomponentBuilder(WebHomeActivityProvider ignored) {}
    
    @Override
    public AndroidInjector create(RecommendVideoFeedActivity activity) {
      if (activity == null)
        throw new NullPointerException(); 
      return new RecommendVideoFeedActivitySubcomponent(activity, null);
    }
  }
  
  /**
   * The subcomponent for MainActivity and its two fragments. The fragment builder providers are
   * field initializers that capture this subcomponent, so fragments reach its view-model provider
   * rather than creating their own.
   */
  final class MainActivitySubcomponent implements MainActivityInjector {
    public Provider<FeedCallbackSource.FeedCallbackSourceListener> videoFeedFragmentBuilderProvider = new DetailActivityProvider(this);
    
    public Provider<FeedCallbacks.FeedCallbacksListener> forumFeedFragmentBuilderProvider = new FeedbackActivityProvider(this);
    
    /**
     * Three repository providers feed mainViewModelProvider, and all of them are assigned in the
     * constructor before it.
     */
    public Provider<RecommendFeedRepository> videoFeedRepositoryProvider;
    
    public Provider<ForumFeedRepository> forumTabRepositoryProvider;
    
    public Provider<VideoDetailRepository> videoDetailRepositoryProvider;
    
    public Provider<app.forum.feed2.ForumViewModel> mainViewModelProvider;
    
    public MainActivitySubcomponent(MainActivity activity, WebHomeActivityProvider ignored) {
      // Both feed repositories draw only on the shared video API provider.
      this.videoFeedRepositoryProvider = new RecommendFeedRepositoryFactory(VidchatComponent.this.videoApiProvider);
      this.forumTabRepositoryProvider = new ForumFeedRepositoryFactory(VidchatComponent.this.videoApiProvider);
      // Built the same way as in DetailActivitySubcomponent, but as a separate provider object
      // owned by this subcomponent.
      this.videoDetailRepositoryProvider = RepositoryFactory.create(AppExecutorsProvider.INSTANCE, VidchatComponent.this.videoApiProvider, VidchatComponent.this.uploadApiProvider, VidchatComponent.this.lbsApiProvider, VidchatComponent.this.gsonProvider);
      // Takes the three repository providers above and must stay after them; moving it earlier
      // would pass nulls into the factory.
      this.mainViewModelProvider = new app.forum.feed2.ForumViewModelFactory(VidchatComponent.this.videoApiProvider, this.videoFeedRepositoryProvider, this.forumTabRepositoryProvider, this.videoDetailRepositoryProvider);
    }
    
    /**
     * Adds VideoFeedFragment and ForumFeedFragment to the eleven root entries, for thirteen keys
     * in total. Like the Debug map, it has to be kept in step with the root map by hand.
     */
    public final DispatchingAndroidInjector<Object> getInjectorMap() {
      return DispatchingAndroidInjector_Factory.newInstance((Map) ImmutableMap.builderWithExpectedSize(13).put(LaunchActivity.class, VidchatComponent.this.launchActivityBuilderProvider).put(MainActivity.class, VidchatComponent.this.mainActivityBuilderProvider).put(RecommendVideoFeedActivity.class, VidchatComponent.this.recommendVideoFeedActivityBuilderProvider).put(ForumVideoFeedActivity.class, VidchatComponent.this.forumVideoFeedActivityBuilderProvider).put(FeedbackActivity.class, VidchatComponent.this.feedbackActivityBuilderProvider).put(WebHomeActivity.class, VidchatComponent.this.webHomeActivityBuilderProvider).put(PrivacyPolicyActivity.class, VidchatComponent.this.privacyPolicyActivityBuilderProvider).put(InvokeActivity.class, VidchatComponent.this.invokeActivityBuilderProvider).put(ReaderActivity.class, VidchatComponent.this.readerActivityBuilderProvider).put(DebugActivity.class, VidchatComponent.this.debugActivityBuilderProvider).put(DetailActivity.class, VidchatComponent.this.detailActivityBuilderProvider).put(VideoFeedFragment.class, this.videoFeedFragmentBuilderProvider).put(ForumFeedFragment.class, this.forumFeedFragmentBuilderProvider).build(), ImmutableMap.of());
    }
    
    public final ViewModelFactory getViewModelFactory() {
      // Each call returns a new factory, but all of them wrap the same mainViewModelProvider. The
      // activity and both fragments therefore resolve app.forum.feed2.ForumViewModel through one provider.
      return new ViewModelFactory(ImmutableMap.of(app.forum.feed2.ForumViewModel.class, this.mainViewModelProvider));
    }
    
    @Override
    public void inject(MainActivity activity) {
      // Uses this subcomponent's map instead of the root one, which is what lets the activity's
      // fragments be dispatched.
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(activity, getInjectorMap());
      activity.viewModelFactory = getViewModelFactory();
    }
    
    /**
     * Despite its declared interface type, this class injects ForumFeedFragment; the fragment
     * given to the constructor is not stored.
     */
    private final class ForumFeedFragmentSubcomponent implements FeedCallbacks {
      public ForumFeedFragmentSubcomponent(ForumFeedFragment fragment, WebHomeActivityProvider ignored) {}
      
      @Override
      public void inject(ForumFeedFragment fragment) {
        // Resolves through MainActivitySubcomponent's map, so nested fragments see the same
        // fragment entries.
        DaggerFragment_MembersInjector.injectAndroidInjector(fragment, MainActivitySubcomponent.this.getInjectorMap());
        fragment.viewModelFactory = MainActivitySubcomponent.this.getViewModelFactory();
      }
    }
    
    /**
     * Builds ForumFeedFragmentSubcomponent instances; a null fragment is rejected first.
     */
    final class ForumFeedFragmentSubcomponentBuilder implements FeedCallbacks.FeedCallbacksListener {
      public ForumFeedFragmentSubcomponentBuilder(WebHomeActivityProvider ignored) {}
      
      @Override
      public AndroidInjector create(ForumFeedFragment fragment) {
        if (fragment == null)
          throw new NullPointerException(); 
        return new ForumFeedFragmentSubcomponent(fragment, null);
      }
    }
    
    /**
     * Injects VideoFeedFragment the same way as ForumFeedFragmentSubcomponent: injector first,
     * then a view-model factory backed by the shared provider.
     */
    private final class VideoFeedFragmentSubcomponent implements FeedCallbackSource {
      public VideoFeedFragmentSubcomponent(VideoFeedFragment fragment, WebHomeActivityProvider ignored) {}
      
      @Override
      public void inject(VideoFeedFragment fragment) {
        DaggerFragment_MembersInjector.injectAndroidInjector(fragment, MainActivitySubcomponent.this.getInjectorMap());
        fragment.viewModelFactory = MainActivitySubcomponent.this.getViewModelFactory();
      }
    }
    
    /**
     * Builder for VideoFeedFragment; it null-checks the fragment and creates a new subcomponent
     * per call.
     */
    final class VideoFeedFragmentSubcomponentBuilder implements FeedCallbackSource.FeedCallbackSourceListener {
      public VideoFeedFragmentSubcomponentBuilder(WebHomeActivityProvider ignored) {}
      
      @Override
      public AndroidInjector create(VideoFeedFragment fragment) {
        if (fragment == null)
          throw new NullPointerException(); 
        return new VideoFeedFragmentSubcomponent(fragment, null);
      }
    }
  }
  
  /**
   * Each MainActivity gets its own subcomponent, and with it new repository and view-model
   * providers.
   */
  final class MainActivitySubcomponentBuilder implements MainActivityInjector.Builder {
    public MainActivitySubcomponentBuilder(WebHomeActivityProvider ignored) {}
    
    @Override
    public AndroidInjector create(MainActivity activity) {
      if (activity == null)
        throw new NullPointerException(); 
      return new MainActivitySubcomponent(activity, null);
    }
  }
  
  /**
   * Holds the ProjectManagerFactory created by its builder and reuses it on every injection of the
   * activity.
   */
  private final class LaunchActivitySubcomponent implements LaunchActivityInjector {
    public final ProjectManagerFactory projectRouter;
    
    public LaunchActivitySubcomponent(ProjectManagerFactory projectRouter, LaunchActivity activity, WebHomeActivityProvider ignored) {
      this.projectRouter = projectRouter;
    }
    
    @Override
    public void inject(LaunchActivity activity) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(activity, VidchatComponent.this.getInjectorMap());
      // The router is built on every injection from this subcomponent's ProjectManagerFactory and the app
      // context, the same way as for InvokeActivity.
      activity.bootConfig = CommonUtils.provideNonNull(this.projectRouter, VidchatComponent.this.getContext());
    }
  }
  
  /**
   * Builder for LaunchActivity. Like InvokeActivitySubcomponentBuilder, it passes a new
   * ProjectManagerFactory into the subcomponent after the null check.
   */
  final class LaunchActivitySubcomponentBuilder implements LaunchActivityInjector.Builder {
    public LaunchActivitySubcomponentBuilder(WebHomeActivityProvider ignored) {}
    
    @Override
    public AndroidInjector create(LaunchActivity activity) {
      if (activity == null)
        throw new NullPointerException(); 
      // Each LaunchActivity subcomponent gets its own ProjectManagerFactory, created here by the builder.
      return new LaunchActivitySubcomponent(new ProjectManagerFactory(), activity, null);
    }
  }
}
