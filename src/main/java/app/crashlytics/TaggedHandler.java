/*
 * Bundles many unrelated callback roles into one class: an integer kind, fixed at construction,
 * picks the role, and one untyped delegate field holds the object that role works on. Constructors
 * fill the delegate, though some leave it null, and each method casts it to the type its role
 * expects. A method called on an instance built for another role therefore fails with
 * ClassCastException or NullPointerException. The roles cover Crashlytics breadcrumbs and cached
 * settings, measurement sessions and consent state, Flutter channel handlers, menu and panel
 * callbacks, child-bounds queries on a layout manager, encoder future callbacks and a Play
 * services remote call. onSuccess, handleError, onMethodCall and toString branch on kind directly.
 */
package app.crashlytics;

import analytics.AnalyticsEventListener;

import breadcrumbs.ApiHost;
import breadcrumbs.BreadcrumbHandler;
import breadcrumbs.CloseUtils;
import breadcrumbs.ReportingCore;

import bridge.LocalizationBridge;

import callbacks.ResultListener;

import camera.CameraHost;

import channels.CallChannel;
import channels.ChannelCall;
import channels.DefaultCodec;
import channels.HttpAuthApi;
import channels.JsonCallCodec;
import channels.ReplyResult;

import configs.ConfigDefaults;

import encoder.EncoderInfo;
import encoder.MediaCodecImpl;

import factories.EncoderOwner;
import factories.ObjectFactory;

import fragments.FragmentListener;
import fragments.ScreenFragment;

import futures.FutureListener;

import gmsclient.ServiceApi;
import gmsclient.ServiceClient;
import gmsclient.ServiceRequest;
import gmsclient.ServiceStub;
import gmsclient.TaskCallback;

import headers.HeaderListBuilder;

import json.JsonFailure;

import layout.BoundsCallback;
import layout.ChildLayoutManager;
import layout.ChildLayoutParams;

import localization.LocaleResources;

import logging.LogUtil;

import measurement.ConsentSource;
import measurement.ConsentType;
import measurement.MeasurementLogger;
import measurement.MeasurementPrefs;
import measurement.MeasurementService;
import measurement.ServiceHost;
import measurement.SessionComponent;

import menus.MenuCallback;
import menus.MenuModel;
import menus.PresenterCallback;

import messaging.FlutterApiCaller;
import messaging.Messenger;

import navigation.NavigationHandler;

import options.OptionCallback;

import plugins.ChannelResult;
import plugins.LifecycleOwnerHolder;

import processtext.TextProcessor;

import results.PluginResultHolder;

import settings.EventWriter;

import video.SurfaceHandle;
import video.VideoEncoderSession;

import windowing.MethodCallPayload;
import windowing.WindowDelegate;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.camera.core.impl.T_2;
import androidx.camera.core.impl.U_2;
import androidx.camera.core.impl.g_2;
import androidx.camera.core.impl.v0_2;
import androidx.camera.core.impl.y_2;

import com.dexterous.flutterlocalnotifications.h_2;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.e_2;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one role at a time, and only the interface methods matching the delegate's
 * type can run on it.
 */
public final class TaggedHandler implements BreadcrumbProvider, AnalyticsEventListener, FragmentListener, ObjectFactory, RemoteCall, FutureListener, HttpAuthApi, y_2, h_2, e_2, BoundsCallback, PresenterCallback, MenuCallback, ResultListener {
    /**
     * Selects the branch in the switch-based methods. The values set in the shown code include 1,
     * 3, 4, 5, 6, 9, 10, 12, 13, 14, 17, 22, 23 and 29, either fixed by a constructor or passed
     * in.
     */
    public final int kind;
    /**
     * The runtime type depends on kind and on the constructor used. It is not final:
     * registerEventReceiver replaces it after construction, and some constructors leave it null.
     */
    public Object delegate;

    /**
     * Only kinds 14, 17 and 22 get a fresh container here. For any other kind the delegate stays
     * null until something assigns it, such as registerEventReceiver.
     */
    public TaggedHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 14: {
                // Each kind-14 instance gets its own new Object for g_2, so no other instance
                // shares it.
                Object monitor = new Object();
                this.delegate = new g_2(monitor);
                break;
            }
            case 17:
                this.delegate = new SparseIntArray();
                break;
            case 22:
                // Starts empty. putConsent and setConsentFromCode fill it, and toString reads it
                // back for kind 22.
                this.delegate = new EnumMap<ConsentType, ConsentSource>(ConsentType.class);
                break;
            default:
                break;
        }
    }

    /**
     * The caller must pass a delegate whose type matches the methods that will later be called for
     * this kind; nothing here checks it.
     */
    public TaggedHandler(Object singleItem, int kind) {
        this.kind = kind;
        this.delegate = singleItem;
    }

    public TaggedHandler(HeaderListBuilder builder) {
        this.kind = 29;
        ArrayList<String> items = builder.entries;
        // ArrayList.toArray copies the entries into a new array, so later changes to the builder's
        // list do not show up here. toString for kind 29 reads the array as alternating name and
        // value.
        this.delegate = items.toArray(new String[items.size()]);
    }

    public TaggedHandler(ServiceApi api, ServiceRequest listener) {
        this.kind = 3;
        // accept() later writes this request into the outgoing parcel.
        this.delegate = listener;
    }

    public TaggedHandler(EnumMap<ConsentType, ConsentSource> source) {
        this.kind = 22;
        // Copying into a new map means later putConsent calls leave the caller's map unchanged.
        // Filling the copy after assigning it has the same effect as filling it first.
        EnumMap<ConsentType, ConsentSource> copy = new EnumMap<>(ConsentType.class);
        this.delegate = copy;
        copy.putAll(source);
    }

    public TaggedHandler(Messenger messenger, int tag) {
        // The tag becomes the kind, so the default branch below also covers every tag other than 9
        // and 10.
        this.kind = tag;
        switch (tag) {
            case 9: {
                // The scribe channel itself is not stored and the delegate stays null; only the
                // router set as the channel's handler holds a reference to this instance.
                SurfaceHandle router = new SurfaceHandle(this, 5);
                new CallChannel(messenger, "flutter/scribe", DefaultCodec.INSTANCE, null).setHandler(router);
                break;
            }
            case 10:
                this.delegate = new FlutterApiCaller(messenger, "flutter/system", JsonCallCodec.INSTANCE, null, 15);
                break;
            default:
                // The delegate keeps the navigation channel, and the NavigationHandler is attached
                // to it after the assignment.
                NavigationHandler handler = new NavigationHandler(18);
                CallChannel channel = new CallChannel(messenger, "flutter/navigation", DefaultCodec.INSTANCE, null);
                this.delegate = channel;
                channel.setHandler(handler);
                break;
        }
    }

    /**
     * With getItemCount, computeTop, computeBottom and getAvailableSpace, this answers
     * child-bounds queries by reading the ChildLayoutManager held in the delegate.
     */
    @Override
    public View findViewById(int index) {
        return ((ChildLayoutManager) this.delegate).childAt(index);
    }

    @Override
    public void K(boolean isEnabled) {
        ((ReplyResult) this.delegate).success(Boolean.valueOf(isEnabled));
    }

    public void initRecaptcha() {
        com.google.android.recaptcha.internal.a_2.q(((v0_2) p()).Z(y_2.q, null));
    }

    // Counts the chunks of chunkSize needed for dataSize items, including a trailing partial chunk.
    public static int countChunks(int dataSize, int chunkSize) {
        // Walks the items one at a time. For a positive chunkSize the result equals dataSize
        // divided by chunkSize, rounded up. For dataSize 5 and chunkSize 2, offset reaches 2 twice
        // (2 chunks) and ends at 1, giving 1 + 2 = 3. A dataSize of zero or less returns 0.
        int offset = 0;
        int chunks = 0;
        for (int i = 0; i < dataSize; i++) {
            offset++;
            if (offset == chunkSize) {
                chunks++;
                offset = 0;
            } else if (offset > chunkSize) {
                // Reached only when chunkSize is zero or negative, because with chunkSize of 1 or
                // more the equality test resets offset first. In that case every item counts as a
                // chunk and offset stays 1, so dataSize 3 returns 4.
                offset = 1;
                chunks++;
            }
        }
        return (offset > 0 ? 1 : 0) + chunks;
    }

    /**
     * Closes the given menu's panel through the WindowDelegate.
     */
    @Override
    public void dismissPanel(MenuModel menu, boolean toFinishing) {
        ((WindowDelegate) this.delegate).closePanel(menu);
    }

    /**
     * Returns true whether or not the window has a callback; only the notification is skipped when
     * the callback is null.
     */
    @Override
    public boolean openMenu(MenuModel menu) {
        Window.Callback win = ((WindowDelegate) this.delegate).window.getCallback();
        if (win != null) {
            win.onMenuOpened(108, menu);
            return true;
        }
        return true;
    }

    /**
     * Handles no items and reports that to the caller by returning false.
     */
    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem item) {
        return false;
    }

    @Override
    public void U() {
        ((ReplyResult) this.delegate).error(null, "permissionRequestInProgress", "Another permission request is already in progress");
    }

    /**
     * Kinds 4 and 13 ignore the value. Every other kind casts it to Void, so only null passes, and
     * completes the PluginResultHolder with null.
     */
    @Override
    public void onSuccess(Object object) {
        switch (this.kind) {
            case 4:
                EncoderInfo port = (EncoderInfo) object;
                break;
            case 13:
                break;
            default:
                Void it = (Void) object;
                ((PluginResultHolder) this.delegate).complete(null);
                break;
        }
    }

    /**
     * Kind 4 logs the failure and aborts the VideoEncoderSession. Kind 13 reports to the
     * MediaCodecImpl reached through EncoderOwner.target, passing 1 for a
     * MediaCodec.CodecException and 0 for any other throwable. Every other kind fails the
     * PluginResultHolder with the error.
     */
    @Override
    public void handleError(Throwable error) {
        switch (this.kind) {
            case 4:
                LogUtil.warn("VideoEncoderSession", "VideoEncoder configuration failed.", error);
                ((VideoEncoderSession) this.delegate).abort();
                break;
            case 13:
                if (error instanceof MediaCodec.CodecException) {
                    ((MediaCodecImpl) ((EncoderOwner) this.delegate).target).notifyError(1, ((MediaCodec.CodecException) error).getMessage(), (MediaCodec.CodecException) error);
                    break;
                } else {
                    ((MediaCodecImpl) ((EncoderOwner) this.delegate).target).notifyError(0, error.getMessage(), error);
                    break;
                }
            default:
                ((PluginResultHolder) this.delegate).fail(error);
                break;
        }
    }

    /**
     * This and the other option overrides below forward to a ConfigDefaults static helper with
     * this instance as the first argument, so their answers come from what those helpers read back
     * from this object.
     */
    @Override
    public Set z() {
        return ConfigDefaults.listOptions(this);
    }

    @Override
    public Object x(androidx.camera.core.impl.c_2 option) {
        return ConfigDefaults.retrieveOption(this, option);
    }

    @Override
    public Object Z(androidx.camera.core.impl.c_2 option, Object defaultValue) {
        return ConfigDefaults.retrieveOptionOr(this, option, defaultValue);
    }

    @Override
    public Set M(androidx.camera.core.impl.c_2 option) {
        return ConfigDefaults.priorities(this, option);
    }

    @Override
    public T_2 Y(androidx.camera.core.impl.c_2 option) {
        return ConfigDefaults.optionPriority(this, option);
    }

    /**
     * Returns the shared static v0_2.c. initRecaptcha casts that result to v0_2 before querying
     * it.
     */
    @Override
    public U_2 p() {
        return v0_2.c;
    }

    /**
     * Returns the manager's start padding.
     */
    @Override
    public int getItemCount() {
        return ((ChildLayoutManager) this.delegate).startPadding();
    }

    @Override
    public boolean f(androidx.camera.core.impl.c_2 option) {
        return ConfigDefaults.containsOption(this, option);
    }

    @Override
    public Object h(androidx.camera.core.impl.c_2 option, T_2 priority) {
        return ConfigDefaults.retrieveOptionWithPriority(this, option, priority);
    }

    /**
     * Wraps the completion source in a TaskCallback, then writes the callback, the stored request
     * and a null into the parcel in that order. Parcel data is read back in write order, so this
     * sequence must match the receiving side. The parcel is sent with transaction code 2 on the
     * service stub.
     */
    @Override
    public void accept(Object object, Object obj2) {
        ServiceClient it = (ServiceClient) object;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj2;
        TaskCallback listenerHolder;
        listenerHolder = new TaskCallback(taskCompletionSource, 1);
        ServiceStub serviceStub = (ServiceStub) it.getService();
        Parcel parcel = serviceStub.zaa();
        zac.zad(parcel, listenerHolder);
        zac.zac(parcel, (ServiceRequest) this.delegate);
        zac.zad(parcel, null);
        serviceStub.zac(2, parcel);
    }

    /**
     * Kind 5 only dereferences the CameraHost, which throws NullPointerException when it is null,
     * and does nothing with result. Kind 6 serves localization lookups, and every other kind
     * serves text-processing calls.
     */
    @Override
    public void onMethodCall(ChannelCall methodCall, ReplyResult result) {
        switch (this.kind) {
            case 5:
                ((CameraHost) this.delegate).getClass();
                break;
            case 6:
                LocalizationBridge localizationBridge = (LocalizationBridge) this.delegate;
                // When the bridge has no provider, the call returns without sending any reply on
                // result.
                if (((TaggedHandler) localizationBridge.provider) != null) {
                    String method = methodCall.method;
                    method.getClass();
                    if (!method.equals("Localization.getStringResource")) {
                        ((ChannelResult) result).notImplemented();
                    } else {
                        // Arguments arrive as a JSONObject with a required "key" and an optional
                        // "locale". A missing key raises JSONException, which becomes an error
                        // reply carrying the exception message.
                        JSONObject object = (JSONObject) methodCall.arguments;
                        try {
                            String key = object.getString("key");
                            String locale = null;
                            if (object.has("locale")) {
                                locale = object.getString("locale");
                            }
                            // A key with no matching string resource yields null, and that null is
                            // sent as a success value.
                            String localizedString = ((TaggedHandler) localizationBridge.provider).getLocalizedString(key, locale);
                            ((ChannelResult) result).success(localizedString);
                        } catch (JSONException e) {
                            String message = e.getMessage();
                            ((ChannelResult) result).error(null, "error", message);
                        }
                    }
                    break;
                }
                break;
            default:
                LifecycleOwnerHolder lifecycleOwnerHolder = (LifecycleOwnerHolder) this.delegate;
                // When no processor is attached, nothing is replied. Method names other than the
                // two handled ones get notImplemented.
                if (((TextProcessor) lifecycleOwnerHolder.processor) != null) {
                    String method = methodCall.method;
                    Object args = methodCall.arguments;
                    method.getClass();
                    if (!method.equals("ProcessText.processTextAction")) {
                        if (method.equals("ProcessText.queryTextActions")) {
                            try {
                                HashMap actions = ((TextProcessor) lifecycleOwnerHolder.processor).queryTextActions();
                                ((ChannelResult) result).success(actions);
                                break;
                            } catch (IllegalStateException e2) {
                                String message2 = e2.getMessage();
                                ((ChannelResult) result).error(null, "error", message2);
                                break;
                            }
                        } else {
                            ((ChannelResult) result).notImplemented();
                        }
                    } else {
                        try {
                            // Expects a list of exactly [id, text, readOnly] in that order. Only
                            // IllegalStateException is turned into an error reply; a wrong element
                            // type or a short list throws out of this method.
                            ArrayList arguments = (ArrayList) args;
                            String id = (String) arguments.get(0);
                            String text = (String) arguments.get(1);
                            boolean readOnly = ((Boolean) arguments.get(2)).booleanValue();
                            ((TextProcessor) lifecycleOwnerHolder.processor).processTextAction(id, text, readOnly, (ChannelResult) result);
                            break;
                        } catch (IllegalStateException e3) {
                            String message3 = e3.getMessage();
                            ((ChannelResult) result).error(null, "error", message3);
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * The child's layout params must be ChildLayoutParams. For example, a bottom of 100, a
     * decoration inset of 4 and a bottom margin of 8 give 112.
     */
    @Override
    public int computeBottom(View child) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ChildLayoutParams) child.getLayoutParams();
        ((ChildLayoutManager) this.delegate).getClass();
        return child.getBottom() + ((ChildLayoutParams) child.getLayoutParams()).decorInsets.bottom + marginLayoutParams.bottomMargin;
    }

    /**
     * Mirrors computeBottom upward: a top of 20, an inset of 4 and a margin of 8 give 8.
     */
    @Override
    public int computeTop(View child) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ChildLayoutParams) child.getLayoutParams();
        ((ChildLayoutManager) this.delegate).getClass();
        return (child.getTop() - ((ChildLayoutParams) child.getLayoutParams()).decorInsets.top) - marginLayoutParams.topMargin;
    }

    /**
     * For example, an extent of 500 and an end padding of 16 give 484.
     */
    @Override
    public int getAvailableSpace() {
        ChildLayoutManager manager = (ChildLayoutManager) this.delegate;
        return manager.extent - manager.endPadding();
    }

    /**
     * Without a locale, the lookup uses the base context's current configuration. With one, a copy
     * of that configuration set to the parsed locale produces a separate context, so the app's own
     * configuration is not changed.
     */
    public String getLocalizedString(String key, String locale) {
        Locale lang;
        LocaleResources localizationHandler = (LocaleResources) this.delegate;
        Context requestedContext = localizationHandler.context;
        if (locale != null) {
            lang = LocaleResources.parseLocale(locale);
            Configuration configuration = new Configuration(localizationHandler.context.getResources().getConfiguration());
            configuration.setLocale(lang);
            requestedContext = localizationHandler.context.createConfigurationContext(configuration);
        }
        // The package name always comes from the base context, because resource identifiers do not
        // change with locale.
        String appPackageName = localizationHandler.context.getPackageName();
        int resId = requestedContext.getResources().getIdentifier(key, "string", appPackageName);
        // getIdentifier returns 0 for an unknown name, which this method reports as null.
        if (resId != 0) {
            return requestedContext.getResources().getString(resId);
        }
        return null;
    }

    /**
     * The delegate must be a ParameterizedType whose first argument is a Class. EnumSet<Color>
     * yields an empty set of Color. A raw EnumSet, a wildcard or a type variable throws
     * JsonFailure with code 5.
     */
    @Override
    public Object createEnumSet() {
        Type baseType = (Type) this.delegate;
        if (baseType instanceof ParameterizedType) {
            Type baseType2 = ((ParameterizedType) baseType).getActualTypeArguments()[0];
            if (baseType2 instanceof Class) {
                return EnumSet.noneOf((Class) baseType2);
            }
        }
        throw new JsonFailure("Invalid EnumSet type: " + baseType.toString(), 5);
    }

    /**
     * True for 48 through 57 inclusive and for 35 and 42; everything else, including negatives, is
     * false.
     */
    public static boolean isDtmfKey(int keyCode) {
        return (48 <= keyCode && keyCode <= 57) || keyCode == 35 || keyCode == 42;
    }

    /**
     * Produces an object with "name" and a nested "parameters" object holding every bundle entry.
     * Any JSONException from put reaches the caller.
     */
    public static String buildEventJson(String eventName, Bundle eventParams) throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject parameters = new JSONObject();
        for (String key : eventParams.keySet()) {
            parameters.put(key, eventParams.get(key));
        }
        json.put("name", eventName);
        json.put("parameters", parameters);
        return json.toString();
    }

    /**
     * Does nothing until registerEventReceiver has stored a receiver. The event is tagged with the
     * "$A$:" prefix, stamped with milliseconds since core.startTime, and submitted to the common
     * worker so the caller does not wait on it. When serialization fails, the event is dropped
     * after a warning.
     */
    @Override
    public void recordAnalyticsEvent(String eventName, Bundle eventParams) {
        BreadcrumbHandler eventReceiver = (BreadcrumbHandler) this.delegate;
        if (eventReceiver != null) {
            try {
                String json = "$A$:" + buildEventJson(eventName, eventParams);
                ReportingCore core = eventReceiver.core;
                long timestamp = System.currentTimeMillis() - core.startTime;
                core.workers.commonWorker.submit(new ApiHost(core, timestamp, json, 1));
            } catch (JSONException e) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
            }
        }
    }

    /**
     * A later registration replaces the earlier receiver.
     */
    @Override
    public void registerEventReceiver(BreadcrumbHandler eventListener) {
        this.delegate = eventListener;
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
        }
    }

    /**
     * If the overflow menu is already showing, only the close is reported. Otherwise the callback
     * must first accept onPreparePanel before the open is reported, so a refusal leaves the menu
     * closed without notice.
     */
    @Override
    public void togglePanel(MenuModel menu) {
        MethodCallPayload callback = (MethodCallPayload) this.delegate;
        boolean show = callback.toolbarWrapper.toolbar.isOverflowMenuShowing();
        Window.Callback callback2 = callback.windowCallback;
        if (show) {
            callback2.onPanelClosed(108, menu);
        } else if (callback2.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            callback2.onMenuOpened(108, menu);
        }
    }

    /**
     * For kind 17, empties the SparseIntArray created by the int constructor.
     */
    public void clearMap() {
        ((SparseIntArray) this.delegate).clear();
    }

    @Override
    public void r(OptionCallback callback) {
        ConfigDefaults.findOptions(this, callback);
    }

    /**
     * Must run on the worker thread. clock.getClass() only guards against a null clock; the time
     * itself comes from System.currentTimeMillis. An expired session is always flagged for
     * renewal, but it starts here only when the process is currently foreground; otherwise the
     * flag waits for updateSession.
     */
    public void detectForegroundSession() {
        SessionComponent component = (SessionComponent) this.delegate;
        component.checkOnWorkerThread();
        MeasurementPrefs prefs = component.prefs();
        MeasurementService service = (MeasurementService) component.service;
        service.clock.getClass();
        if (prefs.isSessionExpired(System.currentTimeMillis())) {
            component.prefs().startNewSession.set(true);
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                component.logger().debug.log("Detected application was in foreground");
                service.clock.getClass();
                beginSession(System.currentTimeMillis());
            }
        }
    }

    /**
     * Order matters here. The expiry check runs before lastActiveTime is overwritten, because that
     * check is made against the stored activity time. A pending startNewSession flag from an
     * earlier call also triggers beginSession.
     */
    public void updateSession(long timeMillis, boolean teskInstalled) {
        SessionComponent component = (SessionComponent) this.delegate;
        component.checkOnWorkerThread();
        component.checkInitialized();
        if (component.prefs().isSessionExpired(timeMillis)) {
            component.prefs().startNewSession.set(true);
            ((MeasurementService) component.service).sessionManager().resetSession();
        }
        component.prefs().lastActiveTime.set(timeMillis);
        if (component.prefs().startNewSession.get()) {
            beginSession(timeMillis);
        }
    }

    /**
     * Overwrites any earlier source for the same type.
     */
    public void putConsent(ConsentType key, ConsentSource value) {
        ((EnumMap) this.delegate).put(key, value);
    }

    /**
     * Maps -30 to TCF, -20 and 0 to API, -10 to MANIFEST and 30 to INITIALIZATION. Any other code,
     * for example 20, stores UNSET.
     */
    public void setConsentFromCode(ConsentType type, int code) {
        ConsentSource status = ConsentSource.UNSET;
        if (code != -30) {
            if (code != -20) {
                if (code == -10) {
                    status = ConsentSource.MANIFEST;
                } else if (code != 0) {
                    if (code == 30) {
                        status = ConsentSource.INITIALIZATION;
                    }
                } else {
                    status = ConsentSource.API;
                }
            } else {
                status = ConsentSource.API;
            }
        } else {
            status = ConsentSource.TCF;
        }
        ((EnumMap) this.delegate).put(type, status);
    }

    /**
     * True only when no app id is set and the logger accepts the debug level.
     */
    public boolean isDebugLoggingWithoutAppId() {
        MeasurementService service = (MeasurementService) this.delegate;
        // TextUtils.isEmpty treats a null app id and an empty one alike.
        if (TextUtils.isEmpty(service.appId)) {
            MeasurementLogger logger = service.logger;
            MeasurementService.ensureInitialized(logger);
            if (logger.isLoggable(Log.DEBUG)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kind 1 appends the fragment, kind 22 serializes the consent map and kind 29 renders the
     * header array. Every other kind uses Object.toString.
     */
    @Override
    public String toString() {
        StringBuilder builder;
        switch (this.kind) {
            case 1:
                return super.toString() + "{fragment=" + ((ScreenFragment) this.delegate) + "}";
            case 22:
                // The output is "1" followed by one code per ConsentType in declaration order,
                // with absent types written as UNSET's code.
                builder = new StringBuilder("1");
                for (ConsentType key : ConsentType.values()) {
                    ConsentSource status = (ConsentSource) ((EnumMap) this.delegate).get(key);
                    if (status == null) {
                        status = ConsentSource.UNSET;
                    }
                    builder.append(ConsentSource.code(status));
                }
                return builder.toString();
            case 29:
                builder = new StringBuilder();
                String[] headers = (String[]) this.delegate;
                // pairCount rounds down, so a trailing unpaired element is dropped: ["A", "1",
                // "B"] renders as "A: 1\n".
                int pairCount = headers.length / 2;
                for (int i = 0; i < pairCount; i++) {
                    int keyIndex = i * 2;
                    builder.append((keyIndex < 0 || keyIndex >= headers.length) ? null : headers[keyIndex]);
                    builder.append(": ");
                    int valIndex = keyIndex + 1;
                    builder.append((valIndex < 0 || valIndex >= headers.length) ? null : headers[valIndex]);
                    builder.append("\n");
                }
                return builder.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Returns before touching any state when the service is disabled, which leaves startNewSession
     * set so a later updateSession tries again. The session id is the time in whole seconds:
     * 123456 ms gives 123. It is set as the "_sid" user property and stored before the "_s" event
     * is logged, and a stored non-empty referrer adds an "_ssr" event.
     */
    public void beginSession(long timeMillis) {
        SessionComponent component = (SessionComponent) this.delegate;
        component.checkOnWorkerThread();
        MeasurementService service = (MeasurementService) component.service;
        if (!service.isEnabled()) {
            return;
        }
        component.prefs().lastActiveTime.set(timeMillis);
        service.clock.getClass();
        // The elapsed realtime appears only in the debug log; the session id comes from
        // timeMillis.
        Long elapsed = Long.valueOf(SystemClock.elapsedRealtime());
        component.logger().debug.logValue("Session started, time", elapsed);
        long newId = timeMillis / 1000;
        Long sessionIdValue = Long.valueOf(newId);
        component.events().setUserProperty(timeMillis, sessionIdValue, "auto", "_sid");
        component.prefs().sessionId.set(newId);
        component.prefs().startNewSession.set(false);
        Bundle sessionStartEvent = new Bundle();
        sessionStartEvent.putLong("_sid", newId);
        component.events().logEvent("auto", "_s", sessionStartEvent, timeMillis);
        String referrer = component.prefs().referrer.get();
        if (!TextUtils.isEmpty(referrer)) {
            Bundle previousSessionEvent = new Bundle();
            previousSessionEvent.putString("_ffr", referrer);
            component.events().logEvent("auto", "_ssr", previousSessionEvent, timeMillis);
        }
    }

    /**
     * Returns null when the file is missing or when reading or parsing throws, because every
     * exception is caught and logged here. The finally block hands the stream to closeOrLog on
     * both paths.
     */
    public JSONObject readCachedSettings() {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }
        JSONObject settings = null;
        FileInputStream stream = null;
        try {
            File settingsFile = (File) this.delegate;
            if (!settingsFile.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
                }
            } else {
                stream = new FileInputStream(settingsFile);
                String rawData = CloseUtils.readFully(stream);
                settings = new JSONObject(rawData);
            }
        } catch (Exception e) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
        } finally {
            CloseUtils.closeOrLog(stream, "Error while closing settings cache file.");
        }
        return settings;
    }

    /**
     * Kind 12 points the delegate at the settings JSON file inside filesDir, and
     * readCachedSettings reads it from there.
     */
    public TaggedHandler(EventWriter handler) {
        this.kind = 12;
        this.delegate = new File(handler.filesDir, "com.crashlytics.settings.json");
    }

    /**
     * checkNotNull throws NullPointerException on a null host, so the delegate is non-null for
     * kind 23.
     */
    public TaggedHandler(ServiceHost appMeasurementService) {
        this.kind = 23;
        Preconditions.checkNotNull(appMeasurementService);
        this.delegate = appMeasurementService;
    }

}
