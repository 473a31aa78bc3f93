/*
 * Keeps a ranked list of five API hosts, three primary and two backup, and hands out the best one.
 * init builds the list from release or test URLs once and gives each host a default order taken
 * from a partly randomized permutation. poll re-sorts the list with HostComparator, records the
 * top host as currentHost and returns it. reduceWeight and resetHostWeight then adjust that
 * currentHost, so failures push it down at the next poll and a reset restores it. Every mutation
 * locks on HostManager.class.
 */
package com.xd.cn.common.net;

import android.app.Application;
import android.util.Log;

import com.xd.cn.common.utils.NetworkStatusHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class HostManager {

    static class Holder {
        static HostManager INSTANCE = new HostManager();
    }

    public static HostManager getInstance() {
        return Holder.INSTANCE;
    }

    private static final String TAG = "HttpEventListener";
    private boolean initialized = false;
    /**
     * The Application handed to NetworkStatusHelper.isNetworkAvailable in reduceWeight.
     */
    public static Application app;

    public void init(boolean isRelease) {

        synchronized (HostManager.class) {
            if (initialized) {
                return;
            }

            // Swapping index 0 with a random index puts a random entry first: nextInt(3) returning
            // 2 turns [0,1,2] into [2,1,0], while 0 leaves the list unchanged. A list from
            // Arrays.asList is fixed-size but still supports swap.
            List<Integer> primaryOrder = Arrays.asList(0, 1, 2);
            Random random = new Random(System.currentTimeMillis());
            Collections.swap(primaryOrder, 0, random.nextInt(3));

            Log.d(TAG, "major order list:" + Arrays.toString(primaryOrder.toArray()));

            // The same step for the two backups: nextInt(2) returning 1 gives [1,0].
            List<Integer> backupOrder = Arrays.asList(0, 1);
            Collections.swap(backupOrder, 0, random.nextInt(2));

            Log.d(TAG, "backup order list:" + Arrays.toString(backupOrder.toArray()));

            if (isRelease) {
                hostPriorityList = Arrays.asList(new HostInfo("https://sdk-api.example", true, primaryOrder.get(0)),
                        new HostInfo("https://sdk-api.example", true, primaryOrder.get(1)),
                        new HostInfo("https://sdk-api.example", true, primaryOrder.get(2)),
                        new HostInfo("https://sdk-api.example", false, backupOrder.get(0)),
                        new HostInfo("https://sdk-api.example", false, backupOrder.get(1))
                );
            } else {
                hostPriorityList = Arrays.asList(new HostInfo("http://test-sdk-api.example", true, primaryOrder.get(0)),
                        new HostInfo("http://test-sdk-api.example", true, primaryOrder.get(1)),
                        new HostInfo("http://test-sdk-api.example", true, primaryOrder.get(2)),
                        new HostInfo("http://test-sdk-api.example", false, backupOrder.get(0)),
                        new HostInfo("http://test-sdk-api.example", false, backupOrder.get(1))
                );

            }

            hostComparator = new HostComparator();

            // An ascending sort followed by a reverse leaves the best host first. With all weights
            // at 0 and primaryOrder [2,1,0], the primaries come out in default order 2,1,0,
            // followed by the backups with the higher default order first.
            Collections.sort(hostPriorityList, hostComparator);
            Collections.reverse(hostPriorityList);


            initialized = true;

        }
    }

    public static class HostInfo {
        public final String baseUrl;
        public final boolean isPrimary;
        /**
         * Weight starts at 0 and only decreases, by one per reported failure, and a higher weight
         * ranks better.
         */
        private int weight;
        private int defaultOrder;

        public HostInfo(String baseUrl, boolean isPrimary, int defaultOrder) {
            this.baseUrl = baseUrl;
            this.isPrimary = isPrimary;
            this.defaultOrder = defaultOrder;
            this.weight = 0;
        }

        public void resetWeight() {
            this.weight = 0;
        }

        public void reduceWeight() {
            // The guard stops the decrement at Integer.MIN_VALUE, so the weight cannot wrap around
            // to the top of the ranking.
            if (this.weight > Integer.MIN_VALUE) {
                this.weight--;
            }
        }

        @Override
        public String toString() {
            return "HostInfo{" +
                    "baseUrl='" + baseUrl + '\'' +
                    ", isPrimary=" + isPrimary +
                    ", weight=" + weight +
                    ", defaultOrder=" + defaultOrder +
                    '}';
        }
    }

    List<HostInfo> hostPriorityList = new ArrayList<>(5);
    private HostComparator hostComparator = new HostComparator();

    /**
     * Sorts ascending: lower weight first; at equal weight a backup comes before a primary, and
     * two hosts of the same kind sort by defaultOrder. Callers reverse the result, so higher
     * weight, primaries and higher defaultOrder win.
     */
    static class HostComparator implements Comparator<HostInfo> {
        @Override
        public int compare(HostInfo o1, HostInfo o2) {

            int i;

            if (o1.weight == o2.weight) {

                if (o1.isPrimary && o2.isPrimary) {
                    i = o1.defaultOrder - o2.defaultOrder;
                } else {

                    if (o1.isPrimary) {
                        i = 1;
                    } else if (o2.isPrimary) {
                        i = -1;
                    } else {
                        i = o1.defaultOrder - o2.defaultOrder;
                    }
                }
            } else {
                // Weights of -2 and 0 give -2, so the failing host sorts earlier and ends up last
                // after the reverse.
                i = o1.weight - o2.weight;
            }

            return i;
        }
    }

    /**
     * Base URL returned by the last poll; it is null until then, so getHost matches nothing and
     * weight updates do nothing.
     */
    private String currentHost;

    /**
     * Linear search returning the first entry whose baseUrl equals the argument, or null if there
     * is none.
     */
    public HostInfo getHost(String baseUrl) {
        for (int i = 0; i < hostPriorityList.size(); i++) {
            HostInfo hostInfo = hostPriorityList.get(i);
            if (hostInfo != null && hostInfo.baseUrl.equals(baseUrl)) {
                return hostInfo;
            }
        }

        return null;
    }

    public void resetHostWeight(String baseUrl) {

        synchronized (HostManager.class) {
            // Acts on currentHost, the host chosen by the last poll.
            HostInfo host = getHost(currentHost);
            if (host != null) {
                host.resetWeight();
            }
        }
    }

    public void reduceWeight(String baseUrl) {
        synchronized (HostManager.class) {
            // Failures while the device is offline lower no weight, so a local outage does not
            // reorder the hosts.
            if (NetworkStatusHelper.isNetworkAvailable(app)) {
                HostInfo host = getHost(currentHost);
                Log.d(TAG, "reduce weight:" + currentHost);
                if (host != null) {
                    host.reduceWeight();
                }
            }
        }
    }

    public HostInfo poll() {
        synchronized (HostManager.class) {
            // Re-sorting on every poll picks up weight changes made since the last call. init must
            // run first, or get(0) on the empty list throws IndexOutOfBoundsException.
            Collections.sort(hostPriorityList, hostComparator);
            Collections.reverse(hostPriorityList);
            currentHost = hostPriorityList.get(0).baseUrl;
            Log.d(TAG, Arrays.toString(hostPriorityList.toArray()));
            return hostPriorityList.get(0);
        }
    }
}
