/*
 * Starts the SpaceX experiment SDK on demand and reads experiment data from it for the rest of the
 * app. getTriggeredExpIds, getScenarioParams and, through it, getExperimentMap each call initSdk
 * first. initSdk builds a SpacexConfig from DynamicConfig, installs a CommonParams handler, starts
 * the SDK and then registers ExperimentValueProvider as a DynamicConfig source.
 * refreshTriggeredExps does not start the SDK, so it depends on an earlier initSdk. getAbIds
 * merges stored and CMS experiment ids into one comma-separated string.
 */
package app.experiment;

import android.content.Context;

import app.cms.CmsManager;
import app.config2.DynamicConfig;
import app.packages.CommonUtils;
import app.params.CommonParams;
import lib.app.spacex.Spacex;
import lib.app.spacex.SpacexConfig;
import lib.app.spacex.SpacexEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SpaceXExperimentManager {
    public static final SpaceXExperimentManager INSTANCE = new SpaceXExperimentManager();
    /**
     * Written by setHandler and read by refreshTriggeredExps; volatile, so a handler set on one
     * thread is seen on another.
     */
    public static volatile ConfigMarker spaceXHandler;
    /**
     * Filled once in the static block below, and handed out as this same mutable list by
     * getAllowedKeys.
     */
    public static final List<String> allowedKeys = new ArrayList<>();

    /**
     * Example: stored "3" and CMS "7" give "3,7"; stored "" and CMS "7" first give ",7", and the
     * separator step turns that into "7". A null or empty CMS id leaves the stored value
     * unchanged.
     */
    public final String getAbIds() {
        Spacex spacex = Spacex.SdkHolder.mInstance;
        Intrinsics.checkExpressionValueIsNotNull(spacex, "SpaceXSDK.getInstance()");
        String abId = CommonUtils.getStringPref("abId", "");
        String cmsAbId = CmsManager.getInstance().getAbId();
        if (cmsAbId != null && cmsAbId.length() != 0) {
            abId = abId + "," + cmsAbId;
        }
        if (CommonUtils.isNotEmpty(abId)) {
            Intrinsics.checkExpressionValueIsNotNull(abId, "abId");
            // Drop a leading separator
            if (StringsKt.startsWith(abId, ",", false)) {
                abId = abId.substring(1, abId.length());
                Intrinsics.checkExpressionValueIsNotNull(abId, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            }
        }
        return abId;
    }

    /**
     * Starts the SDK if needed so that manager exists; a null manager still throws
     * NullPointerException.
     */
    public final Map<String, String> getTriggeredExpIds() {
        initSdk();
        Spacex spacex = Spacex.SdkHolder.mInstance;
        Intrinsics.checkExpressionValueIsNotNull(spacex, "SpaceXSDK.getInstance()");
        Objects.requireNonNull(spacex.manager);
        Map<String, String> triggeredExpIds = spacex.manager.getTriggeredExpIds();
        Intrinsics.checkExpressionValueIsNotNull(triggeredExpIds, "SpaceXSDK.getInstance().triggeredExpIds");
        return triggeredExpIds;
    }

    /**
     * Picks the secondary scenario when SpacexEnv reports expEnabled and the primary one
     * otherwise, then fetches that scenario's parameters through getScenarioParams, which can
     * start the SDK.
     */
    public final Map<String, String> getExperimentMap() {
        Spacex spacex = Spacex.SdkHolder.mInstance;
        Intrinsics.checkExpressionValueIsNotNull(spacex, "SpaceXSDK.getInstance()");
        return getScenarioParams(SpacexEnv.getInstance().expEnabled ? SpaceXConstants.getScenarioIdSecondary() : SpaceXConstants.getScenarioIdPrimary());
    }

    /**
     * Does nothing once Spacex.initialized is true, so the getters can call it on every access.
     * The host falls back to a built-in default when DynamicConfig has no value.
     */
    public final void initSdk() {
        if (!Spacex.initialized) {
            String scenarioName = SpaceXConstants.getScenarioName();
            DataWingsReporter reporter = DataWingsReporter.INSTANCE;
            String enableDevKey = SpaceXConstants.getEnableDevKey();
            if (enableDevKey == null) {
                Intrinsics.checkParameterIsNotNull(enableDevKey, "key");
                throw null;
            }
            // The dev switch becomes the config's expEnabled, and defaults to false when the key
            // is unset.
            boolean devEnabled = DynamicConfig.readBoolean(DynamicConfig.Companion.getInstance(), enableDevKey, false);
            String host = DynamicConfig.Companion.get(SpaceXConstants.getSdkHostKey(), "http://experiment-server.example/");
            Context context = CommonUtils.get();
            SpacexConfig config = new SpacexConfig();
            config.expConfig = reporter;
            config.mApplication = scenarioName;
            config.expEnabled = devEnabled;
            config.mHost = host;
            // The launch task's refresh builds its trigger params through this handler.
            setHandler(new CommonParams());
            Spacex.init(context, config);
            // Dynamic config reads experiment values once the SDK is up (not before: reading them
            // starts the SDK).
            DynamicConfig.addSource(DynamicConfig.Companion.getInstance(), new ExperimentValueProvider());
        }
    }

    /**
     * Does not start the SDK itself, so manager must already exist. The handler is set by initSdk
     * (or setHandler); without one this throws an uninitialized-property error.
     */
    public final void refreshTriggeredExps() {
        Spacex spacex = Spacex.SdkHolder.mInstance;
        ConfigMarker handler = spaceXHandler;
        if (handler != null) {
            // The handler is cast to CommonParams, so any other ConfigMarker stored here would
            // throw ClassCastException.
            Map<String, String> params = ((CommonParams) handler).buildParams();
            Objects.requireNonNull(spacex.manager);
            spacex.manager.syncExperiments(params);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSpaceXHandler");
        throw null;
    }

    /**
     * Calls initSdk before reading, so the first lookup also starts the SDK; a null scenarioId
     * throws instead.
     */
    public final Map<String, String> getScenarioParams(String scenarioId) {
        if (scenarioId != null) {
            initSdk();
            Spacex spacex = Spacex.SdkHolder.mInstance;
            Objects.requireNonNull(spacex.manager);
            Map<String, String> experimentParams = spacex.manager.getExperimentParams(scenarioId);
            Intrinsics.checkExpressionValueIsNotNull(experimentParams, "SpaceXSDK.getInstance().\u2026erimentParams(scenarioId)");
            return experimentParams;
        }
        Intrinsics.checkParameterIsNotNull(scenarioId, "scenarioId");
        throw null;
    }

    /**
     * A null handler throws and leaves any earlier handler in place.
     */
    public final void setHandler(ConfigMarker handler) {
        if (handler != null) {
            spaceXHandler = handler;
        } else {
            Intrinsics.checkParameterIsNotNull(handler, "iSpaceXHandler");
            throw null;
        }
    }

    /**
     * Returns the live list, not a copy, so a change made by one caller is seen by all others.
     */
    public final List<String> getAllowedKeys() {
        return allowedKeys;
    }

    static {
        allowedKeys.add("ch");
        allowedKeys.add("bi");
        allowedKeys.add("bm");
        allowedKeys.add("bt");
        allowedKeys.add("ch");
        allowedKeys.add("fr");
        allowedKeys.add("la");
        allowedKeys.add("nw");
        allowedKeys.add("os");
        allowedKeys.add("pf");
        allowedKeys.add("pv");
        allowedKeys.add("ss");
        allowedKeys.add("ve");
        allowedKeys.add("sv");
        allowedKeys.add("ut");
    }
}
