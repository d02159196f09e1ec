/*
 * Static helpers for the platform media routing builders: most either construct a
 * MediaRoute2Info.Builder or RouteDiscoveryPreference.Builder, or apply one change to a builder
 * passed in and return nothing. None keeps state, so callers can chain them on one builder in any
 * order before building it.
 */
package androidx.mediarouter.media;

import android.media.MediaRoute2Info;
import android.media.RouteDiscoveryPreference;
import android.media.RoutingSessionInfo;
import android.os.Bundle;

import java.util.ArrayList;

public abstract /* synthetic */ class MediaRouter2Utils$$ExternalSyntheticApiModelOutline0 {
    /**
     * Tags the route with the remote group playback feature; the add-feature helpers accumulate,
     * so one builder can carry several features.
     */
    public static /* synthetic */ void m$3(MediaRoute2Info.Builder builder) {
        builder.addFeature("android.media.route.feature.REMOTE_GROUP_PLAYBACK");
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ void m$2(MediaRoute2Info.Builder builder) {
        builder.addFeature("android.media.route.feature.REMOTE_AUDIO_PLAYBACK");
    }

    /**
     * Clears only the transferable routes; the selected, selectable and deselectable lists each
     * have their own clear helper.
     */
    public static /* synthetic */ void m$3(RoutingSessionInfo.Builder builder) {
        builder.clearTransferableRoutes();
    }

    public static /* synthetic */ void m$1(MediaRoute2Info.Builder builder) {
        builder.addFeature("android.media.route.feature.REMOTE_VIDEO_PLAYBACK");
    }

    public static /* synthetic */ void m$2(RoutingSessionInfo.Builder builder) {
        builder.clearDeselectableRoutes();
    }

    public static /* synthetic */ void m$1(RoutingSessionInfo.Builder builder) {
        builder.clearSelectableRoutes();
    }

    public static /* synthetic */ MediaRoute2Info.Builder m(String id, String name) {
        return new MediaRoute2Info.Builder(id, name);
    }

    public static /* synthetic */ void m$1(RoutingSessionInfo.Builder builder, String routeId) {
        builder.addDeselectableRoute(routeId);
    }

    /**
     * This overload fixes active scan to false, so discovery stays passive; the two-argument form
     * requests active scanning.
     */
    public static /* synthetic */ RouteDiscoveryPreference.Builder m(ArrayList features) {
        return new RouteDiscoveryPreference.Builder(features, false);
    }

    public static /* synthetic */ RouteDiscoveryPreference.Builder m(ArrayList features, boolean activeScan) {
        return new RouteDiscoveryPreference.Builder(features, activeScan);
    }

    public static /* synthetic */ void m() {
    }

    public static /* synthetic */ void m(MediaRoute2Info.Builder builder) {
        builder.addFeature("android.media.route.feature.EMPTY");
    }

    /**
     * Sets the route's extras to the given bundle.
     */
    public static /* synthetic */ void m(MediaRoute2Info.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    public static /* synthetic */ void m(RoutingSessionInfo.Builder builder) {
        builder.clearSelectedRoutes();
    }

    /**
     * Adds the route id to the session's selectable routes, the counterpart of the deselectable
     * helper above.
     */
    public static /* synthetic */ void m(RoutingSessionInfo.Builder builder, String routeId) {
        builder.addSelectableRoute(routeId);
    }
}
