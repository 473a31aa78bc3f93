// Stand-in for TapTap's tracker: track() logs the tracker type and event values.
package com.tds.common.tracker;

import android.util.Log;

import com.tds.common.tracker.model.NetworkStateModel;

public class TdsTrackerManager {
    private int trackerType;
    private TrackerEvent trackerEvent;

    public static TdsTrackerManager getInstance() {
        return new TdsTrackerManager();
    }

    public TdsTrackerManager withTrackerType(int trackerType) {
        this.trackerType = trackerType;
        return this;
    }

    public TdsTrackerManager withTrackerEvent(TrackerEvent trackerEvent) {
        this.trackerEvent = trackerEvent;
        return this;
    }

    public void track() {
        Log.i("TdsTrackerManager", "track " + trackerType + " " + trackerEvent);
    }

    public static class TrackerEvent {
        private NetworkStateModel networkStateModel;

        public TrackerEvent withNetworkStateModel(NetworkStateModel networkStateModel) {
            this.networkStateModel = networkStateModel;
            return this;
        }

        @Override
        public String toString() {
            return String.valueOf(networkStateModel);
        }
    }
}
