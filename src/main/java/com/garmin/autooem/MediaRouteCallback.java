/*
 * Media route listener that calls NaviActivity.updatePresentation whenever a route is selected or
 * unselected or a route's presentation display changes.
 */
package com.garmin.autooem;

import android.media.MediaRouter;

final class MediaRouteCallback extends MediaRouter.SimpleCallback {
    private NaviActivity activity;

    MediaRouteCallback(NaviActivity act) {
        activity = act;
    }

    @Override
    public final void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
        activity.updatePresentation();
    }

    @Override
    public final void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
        activity.updatePresentation();
    }

    @Override
    public final void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
        activity.updatePresentation();
    }

}
