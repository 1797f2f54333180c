/*
 * Main screen of the player: loads the server list into a grid, shows a loading, error or empty
 * panel in its place, and displays a configurable banner and a chain of prompts (support, update,
 * information, trial). Configuration readiness drives most of it: onStart registers configListener
 * and may request the config, and refreshBanner applies each new config revision and then calls
 * showPendingPrompt. The field dialog allows at most one prompt at a time, and activePrompt is
 * saved across recreation so an open prompt comes back as pendingPrompt. A ten-second retry
 * deadline drives a countdown on the refresh menu item and the retry button, re-posted every
 * second through handler while the activity is resumed.
 */
package com.soldalio.newplayer;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import network.ApiClient;

import network.RequestParams;

import app.core.ActionClickListener;
import app.core.ActivityRunnable;
import app.core.ApiCallback;
import app.core.BackCallback;
import app.core.AppConfig;
import app.core.AppConfig2;
import app.core.BannerLoadListener;
import app.core.DialogClickListener;
import app.core.DialogDismissListener;
import app.core.FocusOnShowListener;
import app.core.LayoutChangeListener;
import app.core.MenuClickListener;
import app.core.RequestSigner;
import core.RetryDeadline;
import core.SearchExpandListener;
import app.core.ServerAdapter;
import app.core.SpacingDecoration;
import app.core.SupportDialogShowListener;

import image.CacheEntry;
import image.ImageRequest;
import image.ImageRequestBuilder;
import image.ImageUtils;
import image.ImageViewAction;
import image.LoaderDrawable;
import image.LoaderStats;
import image.ImageLoader;
import image.RequestData;

import ui.ThemeUtils;

import androidx.core.view.MenuItemCompat;

import androidx.core.internal.view.SupportMenuItem;

public class MainActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE = 0;
    /**
     * True only when the config is ready and the support URL is non-null and not blank; the
     * support dialog's positive button is enabled from this.
     */
    public static boolean hasSupportUrl() {
        return AppConfig.ready && AppConfig2.supportUrl != null && !AppConfig2.supportUrl.trim().isEmpty();
    }
    public ImageView adsImage;
    public String searchQuery = "";
    public int versionCode;
    public ArrayList items;
    public ServerAdapter adapter;
    public ProgressBar progressBar;
    public View stateContainer;
    public ImageView stateIcon;
    public TextView stateTitle;
    public TextView stateMessage;
    public MaterialButton stateAction;
    public boolean loading = true;
    public TVGridView gridView;
    public SearchView searchView;
    /**
     * When set, keeps the banner frame hidden and stops updateStateViews from moving focus into
     * the grid.
     */
    public boolean suppressed;
    public boolean failed;
    public boolean informationHandled;
    public boolean resumed, destroyed;
    /**
     * pendingPrompt names a prompt still to show and is restored from the saved activePrompt;
     * activePrompt names the prompt currently held in dialog.
     */
    public String pendingPrompt, activePrompt;
    /**
     * Starts at -1 so the first ready config is always applied; refreshBanner then skips the
     * banner work until AppConfig.revision changes.
     */
    public long appliedRevision = -1;
    public AlertDialog dialog;
    /**
     * Banner width-to-height ratio; while it is zero or negative, resizeBanner does nothing.
     */
    public float aspectRatio;
    /**
     * Config version for which the update prompt was already shown; it is saved in the instance
     * state so the prompt is not repeated after recreation.
     */
    public int handledUpdateVersion = -1;
    public final ActivityRunnable configListener = new ActivityRunnable(this, DEFAULT_MODE);
    /**
     * Its expiresAt is an elapsedRealtime timestamp that updateRefreshCountdown counts down to.
     */
    public final RetryDeadline retryDeadline = new RetryDeadline(DEFAULT_MODE);
    public MenuItem refreshItem;
    public Drawable refreshIcon;
    /**
     * Main-thread handler; countdownTick is posted on it once a second and removed in onPause and
     * onDestroy.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ActivityRunnable countdownTick = new ActivityRunnable(this,1);
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called early so the first-launch timestamp used by the trial check is stored even if no
        // prompt ever runs.
        recordLaunchDate();
        getOnBackPressedDispatcher().addCallback(this, new BackCallback(this));
        setContentView(R.layout.activity_main);
        ThemeUtils.applyInsets(this, findViewById(R.id.mainRoot));
        // Restored before the menu is built, so onCreateOptionsMenu can expand the search view
        // with the saved text.
        if (savedInstanceState != null) searchQuery = savedInstanceState.getString("search_query", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTouchscreenBlocksFocus(false);
        // Installs the toolbar as the activity's action bar.
        setSupportActionBar(toolbar);
        findViewById(R.id.catalogueHeader).setVisibility(
                getResources().getBoolean(R.bool.show_catalogue_intro) ? View.VISIBLE : View.GONE);
        adsImage = findViewById(R.id.imageAds);
        findViewById(R.id.bannerFrame).setClipToOutline(true);
        Log.d("OlaConfig", "Main created at " + SystemClock.elapsedRealtime()
                + "; ready=" + AppConfig.ready);
        findViewById(R.id.mainRoot).addOnLayoutChangeListener(new LayoutChangeListener(DEFAULT_MODE,this));
        if (savedInstanceState != null) {
            handledUpdateVersion = savedInstanceState.getInt("handled_update_version", -1);
            // The prompt that was open when state was saved becomes pending and is reopened by
            // showPendingPrompt once the activity resumes.
            pendingPrompt = savedInstanceState.getString("active_prompt");
            informationHandled = savedInstanceState.getBoolean("handled_information", false);
        }
        adsImage.setOnClickListener(new ActionClickListener(this,ActionClickListener.BANNER));
        items = new ArrayList<>();
        progressBar = findViewById(R.id.progressBar);
        stateContainer = findViewById(R.id.stateContainer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stateContainer.setDefaultFocusHighlightEnabled(false);
        }
        stateIcon = findViewById(R.id.stateIcon);
        stateTitle = findViewById(R.id.stateTitle);
        stateMessage = findViewById(R.id.stateMessage);
        stateAction = findViewById(R.id.stateAction);
        gridView = findViewById(R.id.recyclerView);
        gridView.setHasFixedSize(false);
        gridView.addItemDecoration(new SpacingDecoration(this));
        // On TV layouts the grid itself takes no focus; the request runnable runs now, again after
        // the first layout pass, and on every later layout change.
        if (ThemeUtils.isTvLayout(this)) {
            final View root = findViewById(R.id.mainRoot);
            gridView.setFocusable(false);
            final ActivityRunnable request =
                    new ActivityRunnable(this,2);
            root.addOnLayoutChangeListener(new LayoutChangeListener(1,request));
            request.run();
            root.post(request);
        }
        // Starts loading right away, so the first updateStateViews shows the loading panel and
        // starts the countdown.
        requestServers();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The long version code is cast to int. If the lookup fails, versionCode stays 0, so
            // any positive configVersion is newer.
            versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? (int) packageInfo.getLongVersionCode()
                    : packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    public final void onStart() {
        super.onStart();
        // The listener stays registered only while the activity is started; a config fetch is
        // started only if none is ready or already in progress.
        AppConfig.readyListeners.add(configListener);
        if (!AppConfig.ready && !AppConfig.loading) {
            AppConfig.requestConfig(this,new ApiClient());
        }
        // Applies a config that may have become ready while the activity was stopped.
        refreshBanner();
    }
    @Override
    public final void onStop() {
        AppConfig.readyListeners.remove(configListener);
        super.onStop();
    }
    public final void refreshBanner() {
        // Banner and dialog work is skipped once the activity is going away.
        if (isFinishing() || isDestroyed()) return;
        // Banner work runs once per config revision, not on every resume or config callback.
        if (AppConfig.ready && appliedRevision != AppConfig.revision) {
            appliedRevision = AppConfig.revision;
            adsImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            try {
                if (AppConfig2.bannerImageUrl != null && !AppConfig2.bannerImageUrl.trim().isEmpty()) {
                    // Loads the banner image, showing the app logo while loading and on error.
                    ImageLoader loader = ImageLoader.getInstance();
                    String url = AppConfig2.bannerImageUrl;
                    ImageRequestBuilder requestBuilder;
                    if (url == null) {
                        requestBuilder = new ImageRequestBuilder(loader, null);
                    } else {
                        if (url.trim().length() == 0) {
                            throw new IllegalArgumentException("Path must not be empty.");
                        }
                        requestBuilder = new ImageRequestBuilder(loader, Uri.parse(url));
                    }
                    requestBuilder.placeholderResId = R.drawable.ic_ola_tv;
                    requestBuilder.errorResId = R.drawable.ic_ola_tv;
                    ImageView target = adsImage;
                    BannerLoadListener callback = new BannerLoadListener(this);
                    long startTime = System.nanoTime();
                    // The image request must be built on the main thread and needs a non-null
                    // target; either failure throws.
                    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                        throw new IllegalStateException("Method call should happen from the main thread.");
                    }
                    if (target == null) {
                        throw new IllegalArgumentException("Target must not be null.");
                    }
                    RequestData requestData = requestBuilder.data;
                    // With neither a URI nor a resource id, any running request for the view is
                    // cancelled and only the placeholder is shown.
                    if (requestData.uri == null && requestData.resourceId == 0) {
                        requestBuilder.loader.cancelRequest(target);
                        int placeholder = requestBuilder.placeholderResId;
                        Drawable placeholderDrawable = placeholder != 0
                                ? requestBuilder.loader.context.getDrawable(placeholder) : null;
                        target.setImageDrawable(placeholderDrawable);
                        if (target.getDrawable() instanceof Animatable) {
                            ((Animatable) target.getDrawable()).start();
                        }
                    } else {
                        int requestId = ImageRequestBuilder.nextId.getAndIncrement();
                        // A priority of 0 is replaced with 2 before the request is built.
                        if (requestData.priority == 0) {
                            requestData.priority = 2;
                        }
                        Uri uri = requestData.uri;
                        int resourceId = requestData.resourceId;
                        ImageRequest request = new ImageRequest(uri, resourceId, 0, 0,
                                requestData.config, requestData.priority);
                        request.id = requestId;
                        request.startTime = startTime;
                        if (requestBuilder.loader.loggingEnabled) {
                            ImageUtils.log("Main", "created", request.logId(), request.toString());
                        }
                        // The cache key is built in a shared StringBuilder: the URI string (or the
                        // resource id) and a newline, plus a resize section when the request has a
                        // size. It is reset to length 0 after use so the next key starts empty.
                        StringBuilder keyBuilder = ImageUtils.keyBuilder;
                        if (uri != null) {
                            String path = uri.toString();
                            keyBuilder.ensureCapacity(path.length() + 50);
                            keyBuilder.append(path);
                        } else {
                            keyBuilder.ensureCapacity(50);
                            keyBuilder.append(resourceId);
                        }
                        keyBuilder.append('\n');
                        if (request.hasSize()) {
                            keyBuilder.append("resize:");
                            keyBuilder.append(0);
                            keyBuilder.append('x');
                            keyBuilder.append(0);
                            keyBuilder.append('\n');
                        }
                        String key = keyBuilder.toString();
                        keyBuilder.setLength(0);
                        ImageLoader requestLoader = requestBuilder.loader;
                        // Looks the key up in the in-memory LRU cache; a hit supplies the bitmap
                        // without any loading work.
                        CacheEntry entry = requestLoader.memoryCache.lruCache.get(key);
                        Bitmap bitmap;
                        if (entry != null) {
                            bitmap = entry.bitmap;
                        } else {
                            bitmap = null;
                        }
                        LoaderStats stats = requestLoader.stats;
                        // The loader's stats handler gets one message for a cache hit and a
                        // different one for a miss.
                        if (bitmap != null) {
                            stats.handler.sendEmptyMessage(0);
                        } else {
                            stats.handler.sendEmptyMessage(1);
                        }
                        if (bitmap != null) {
                            // Cache hit: any pending request for the view is cancelled, the bitmap
                            // is set at once, and the listener's onSuccess runs synchronously.
                            requestBuilder.loader.cancelRequest(target);
                            ImageLoader drawLoader = requestBuilder.loader;
                            LoaderDrawable.setBitmap(target, drawLoader.context, bitmap, ImageUtils.FROM_MEMORY, false,
                                    drawLoader.indicatorsEnabled);
                            if (requestBuilder.loader.loggingEnabled) {
                                ImageUtils.log("Main", "completed", request.logId(),
                                        "from ".concat(ImageUtils.sourceName(ImageUtils.FROM_MEMORY)));
                            }
                            callback.onSuccess();
                        } else {
                            // Cache miss: the placeholder is shown, then an action carrying the
                            // error drawable, the key and the listener is queued on the loader.
                            int placeholder = requestBuilder.placeholderResId;
                            Drawable placeholderDrawable = placeholder != 0
                                    ? requestBuilder.loader.context.getDrawable(placeholder) : null;
                            target.setImageDrawable(placeholderDrawable);
                            if (target.getDrawable() instanceof Animatable) {
                                ((Animatable) target.getDrawable()).start();
                            }
                            ImageViewAction action = new ImageViewAction(requestBuilder.loader, target, request,
                                    requestBuilder.errorResId, key, callback);
                            requestBuilder.loader.enqueue(action);
                        }
                    }
                } else adsImage.setImageResource(R.drawable.ic_ola_tv);
            } catch (IllegalArgumentException exception) {
                // An empty banner path or a missing target both end here and fall back to the app
                // logo.
                adsImage.setImageResource(R.drawable.ic_ola_tv);
            }
            // The frame is shown only when banners are enabled in the config and the screen is not
            // suppressed.
            findViewById(R.id.bannerFrame).setVisibility(suppressed || !AppConfig2.adsEnabled ? View.GONE : View.VISIBLE);
            Log.d("OlaConfig", "Main applied revision=" + appliedRevision);
        }
        if (dialog != null && "support".equals(activePrompt)) {
            // Keeps an open support dialog's positive button in step with the current support URL,
            // which may arrive after the dialog opens.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(hasSupportUrl());
        }
        showPendingPrompt();
    }
    public final void showPendingPrompt() {
        // Prompts appear only while resumed, and never over another dialog.
        if (!resumed || destroyed || isFinishing() || dialog != null) return;
        // A pending support prompt is checked before the readiness gate, so it reopens even
        // without config; every later prompt needs a ready config.
        if ("support".equals(pendingPrompt)) {
            pendingPrompt = null;
            showSupportDialog();
            return;
        }
        if (!AppConfig.ready) return;
        if ("update".equals(pendingPrompt)) {
            pendingPrompt = null;
            showUpdateDialog();
            return;
        } else if (AppConfig2.configVersion > 0
                && versionCode < AppConfig2.configVersion
                && handledUpdateVersion != AppConfig2.configVersion) {
            showUpdateDialog();
            return;
        }
        
        boolean chainedInformation = "information".equals(pendingPrompt);
        // The information message is shown once per activity state unless it was the open prompt
        // when state was saved; it also needs the feature enabled and a non-empty message.
        if ((chainedInformation || !informationHandled) && AppConfig.informationEnabled
                && !AppConfig.informationMessage.isEmpty()) {
            pendingPrompt = null;
            informationHandled = true;
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(R.string.information_title);
            builder.setIcon(R.drawable.ic_info);
            builder.setMessage(AppConfig.informationMessage);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.got_it, null);
            AlertDialog informationDialog = builder.create();
            dialog = informationDialog;
            activePrompt = "information";
            informationDialog.setOnDismissListener(new DialogDismissListener(this,DEFAULT_MODE));
            informationDialog.setOnShowListener(new FocusOnShowListener(informationDialog));
            informationDialog.setCanceledOnTouchOutside(true);
            informationDialog.show();
            return;
        }
        
        if (AppConfig2.trialActive) {
            long firstLaunch = recordLaunchDate();
            long now = System.currentTimeMillis();
            // The trial counts as expired once at least 3 days (259200000 ms) have passed since
            // the stored first launch; a first launch in the future or a zero value never counts.
            boolean trialExpired = now > 0
                    && firstLaunch > 0
                    && firstLaunch <= now
                    && now - firstLaunch >= TimeUnit.DAYS.toMillis(3);
            if (trialExpired) showSupportDialog();
        }
    }
    public final void showUpdateDialog() {
        if (dialog != null) return;
        // Recorded before showing, so dismissing the dialog in any way still counts as handled for
        // this version.
        handledUpdateVersion = AppConfig2.configVersion;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.important);
        builder.setMessage(R.string.olatvupdate);
        builder.setIcon(R.drawable.ic_ola_tv);
        builder.setPositiveButton(R.string.goweb, new DialogClickListener(this,DEFAULT_MODE));
        builder.setNegativeButton(R.string.not_now, null);
        AlertDialog updateDialog = builder.create();
        dialog = updateDialog;
        activePrompt = "update";
        updateDialog.setOnDismissListener(new DialogDismissListener(this,DEFAULT_MODE));
        updateDialog.show();
    }
    public final void showSupportDialog() {
        if (dialog != null || isFinishing() || isDestroyed()) return;
        // Starts a config fetch so hasSupportUrl can turn true while the dialog is open.
        if (!AppConfig.ready && !AppConfig.loading) {
            AppConfig.requestConfig(this,new ApiClient());
        }
        final View customView =LayoutInflater.from(this).inflate(
                ThemeUtils.isTvLayout(this) ? R.layout.tv_support : R.layout.buy_me_a_coffee, null);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.donation_title);
        builder.setIcon(R.drawable.ic_support);
        builder.setView(customView);
        // The positive button gets no listener here; its behaviour and enabled state come from the
        // show listener and refreshBanner.
        builder.setPositiveButton(R.string.support_action, null);
        builder.setNegativeButton(R.string.not_now, null);
        final AlertDialog supportDialog = builder.create();
        dialog = supportDialog;
        activePrompt = "support";
        supportDialog.setOnDismissListener(new DialogDismissListener(this,DEFAULT_MODE));
        supportDialog.setOnShowListener(new SupportDialogShowListener(this,supportDialog,customView));
        supportDialog.show();
    }
    public final void requestServers() {
        // Sets the retry deadline 10 seconds ahead; the refresh item and retry button count down
        // to it.
        retryDeadline.expiresAt = SystemClock.elapsedRealtime() + TimeUnit.SECONDS.toMillis(10L);
        loading = true;
        failed = false;
        updateStateViews();
        items.clear();
        ApiClient client = new ApiClient();
        RequestParams params = new RequestParams();
        // The payload holds RequestSigner's fields serialized by Gson, plus a method_name property
        // naming the call.
        JsonObject payload = (JsonObject) new Gson().toJsonTree(new RequestSigner());
        payload.addProperty("method_name", "gt_svr");
        // The request body is sent as Base64-encoded JSON in the "data" field.
        byte[] encoded = Base64.encode(payload.toString().getBytes(), Base64.DEFAULT);
        params.values.put("data", new String(encoded));
        client.send(params, new ApiCallback(this,1));
    }
    /**
     * Returns the first recorded launch time; a missing, non-positive, future or wrongly typed
     * stored value is replaced by the current time, which is then returned.
     */
    public final long recordLaunchDate() {
        long now = System.currentTimeMillis();
        long value = 0L;
        try {
            // DEFAULT_MODE (0) serves both as the private preferences mode and as the default long
            // value.
            value = getSharedPreferences("MyPrefs", DEFAULT_MODE)
                    .getLong("lastExecutedDate", DEFAULT_MODE);
        } catch (ClassCastException ignored) {
        }
        if (value <= DEFAULT_MODE || value > now) getSharedPreferences("MyPrefs", DEFAULT_MODE).edit().putLong("lastExecutedDate", now).apply();
        else now = value;
        return now;
    }
    public final void updateStateViews() {
        // Before the adapter exists the item count is 0, which keeps the state panel visible.
        final int itemCount = adapter == null ? 0 : adapter.getItemCount();
        // The panel replaces the grid while loading, after a failure, or when there are no items.
        final boolean showState = loading || failed || itemCount == 0;
        final boolean wasGridHidden =
                gridView.getVisibility() != View.VISIBLE;
        gridView.setVisibility(showState ? View.GONE : View.VISIBLE);
        // Focus is moved into the grid only when the grid has just become visible, not on every
        // refresh.
        if (!showState && wasGridHidden && !suppressed) {
            ThemeUtils.requestGridFocus(gridView);
        }
        stateContainer.setVisibility(showState ? View.VISIBLE : View.GONE);
        ThemeUtils.syncSystemBars(this);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        stateIcon.setVisibility(loading ? View.GONE : View.VISIBLE);
        stateAction.setVisibility(View.GONE);
        // Message priority: loading, then failure with a retry action, then empty list with no
        // query, then no search results with a clear-search action.
        if (loading) {
            stateTitle.setText(R.string.loading_title);
            stateMessage.setText(R.string.loading_message);
        } else if (failed) {
            stateTitle.setText(R.string.failure_title);
            stateMessage.setText(R.string.failure_message);
            stateAction.setText(R.string.retry);
            stateAction.setVisibility(View.VISIBLE);
            stateAction.setOnClickListener(new ActionClickListener(this,ActionClickListener.RETRY));
        } else if (searchQuery.trim().isEmpty()) {
            stateTitle.setText(R.string.empty_title);
            stateMessage.setText(R.string.empty_message);
        } else {
            stateTitle.setText(R.string.no_results_title);
            stateMessage.setText(R.string.no_results_message);
            stateAction.setText(R.string.clear_search);
            stateAction.setVisibility(View.VISIBLE);
            stateAction.setOnClickListener(new ActionClickListener(this,3));
        }
        // Rebuilds the countdown so the retry label and refresh item match the new state.
        updateRefreshCountdown();
    }
    public final void updateRefreshCountdown() {
        // Removing the pending tick first keeps at most one tick queued, however often this is
        // called.
        handler.removeCallbacks(countdownTick);
        long remaining = Math.max(DEFAULT_MODE,
                retryDeadline.expiresAt - SystemClock.elapsedRealtime());
        // Rounds up to whole seconds: 1 ms left gives 1, 9001 ms gives 10, and 0 gives 0.
        int seconds = (int) ((remaining + 999) / 1000);
        if (refreshItem != null) {
            // While counting down or loading the icon is removed so the title (the seconds left)
            // shows instead.
            refreshItem.setIcon(seconds > 0 || loading ? null : refreshIcon);
            refreshItem.setTitle(seconds > 0 ? String.valueOf(seconds)
                    : loading ? getString(R.string.refresh_loading)
                    : getString(R.string.refresh_servers));
            String description = seconds > 0
                    ? getString(R.string.refresh_wait, seconds)
                    : getString(loading ? R.string.loading_title
                    : R.string.refresh_servers);
            // The accessibility description goes through SupportMenuItem when the item implements
            // it, else through MenuItemCompat on API 26 and above.
            if (refreshItem instanceof SupportMenuItem) {
                ((SupportMenuItem) refreshItem).setContentDescription(description);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MenuItemCompat.setContentDescription(refreshItem, description);
            }
        }
        // Only the failure state's retry button shows the countdown.
        if (stateAction != null && failed && !loading) {
            stateAction.setText(seconds > 0
                    ? getString(
                    R.string.retry_countdown, seconds)
                    : getString(R.string.retry));
        }
        // The next tick is queued only while the activity is resumed and time remains.
        if (resumed && !destroyed && seconds > 0) {
            handler.postDelayed(countdownTick, 1000);
        }
    }
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchItem.setOnActionExpandListener(new SearchExpandListener(this));
        searchView.setOnQueryTextListener(new SearchExpandListener(this));
        if (!searchQuery.isEmpty()) {
            // The saved query is copied before expanding, so setQuery uses that value whatever
            // expanding does to searchQuery.
            String pendingQuery = searchQuery;
            searchItem.expandActionView();
            searchView.setQuery(pendingQuery, false);
            searchView.clearFocus();
        }
        refreshItem = menu.findItem(R.id.action_refresh_servers);
        // The original icon is kept so the countdown can remove it and put it back later.
        refreshIcon = refreshItem.getIcon();
        refreshItem.setOnMenuItemClickListener(new MenuClickListener(this,DEFAULT_MODE));
        // The refresh item only exists once the menu is built, so the countdown is applied to it
        // here.
        updateRefreshCountdown();
        menu.findItem(R.id.reload).setOnMenuItemClickListener(new MenuClickListener(this,1));
        menu.findItem(R.id.action_player_info).setOnMenuItemClickListener(new MenuClickListener(this,2));
        ThemeUtils.syncSystemBars(this);
        return true;
    }
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putString("search_query", searchQuery);
        outState.putInt("handled_update_version", handledUpdateVersion);
        // The open prompt is saved under the key that onCreate reads back as pendingPrompt.
        outState.putString("active_prompt", activePrompt);
        outState.putBoolean("handled_information", informationHandled);
        super.onSaveInstanceState(outState);
    }
    @Override
    public final void onDestroy() {
        destroyed = true;
        handler.removeCallbacks(countdownTick);
        // Dismisses any open prompt while the activity is destroyed.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }
    public final void resizeBanner() {
        if (aspectRatio <= 0f) return;
        View root = findViewById(R.id.mainRoot);
        View banner = findViewById(R.id.bannerFrame);
        int availableWidth = root.getWidth() - root.getPaddingLeft() - root.getPaddingRight();
        int gutter = getResources().getDimensionPixelSize(R.dimen.page_gutter);
        // Horizontal gutters are subtracted on both sides: 24 scaled units per side on TV layouts,
        // the page_gutter dimension elsewhere.
        availableWidth -= (ThemeUtils.isTvLayout(root.getContext())
                ? ThemeUtils.scalerFor(root.getContext()).scaled(24f)
                : gutter) * 2;
        int availableHeight = root.getHeight() - root.getPaddingTop() - root.getPaddingBottom();
        if (availableWidth <= 0 || availableHeight <= 0) return;
        // Outside TV layouts the cap is the smaller of banner_max_height and 24% of the available
        // height; TV layouts use 96 scaled units instead.
        int cap = Math.min(getResources().getDimensionPixelSize(R.dimen.banner_max_height),
                (int) (availableHeight * 0.24f));
        if (ThemeUtils.isTvLayout(root.getContext())) {
            cap = ThemeUtils.scalerFor(root.getContext()).scaled(96f);
        }
        // The natural height for the width is capped and then halved; for example, width 1000 at
        // ratio 4 gives 250, a cap of 240 wins, and the height is 120.
        int height = Math.round(Math.min(availableWidth / aspectRatio, cap) * 0.50f);
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        // Layout params are set only when the size changes, avoiding an extra layout pass when
        // nothing changed.
        if (params.width != availableWidth || params.height != height) {
            params.width = availableWidth;
            params.height = height;
            banner.setLayoutParams(params);
        }
    }
    @Override
    public final void onPause() {
        resumed = false;
        // Stops the countdown while paused; onPostResume restarts it.
        handler.removeCallbacks(countdownTick);
        super.onPause();
    }
    @Override
    public final void onPostResume() {
        super.onPostResume();
        // resumed is set before the refresh so showPendingPrompt can show prompts held back while
        // paused.
        resumed = true;
        updateRefreshCountdown();
        refreshBanner();
    }
}
