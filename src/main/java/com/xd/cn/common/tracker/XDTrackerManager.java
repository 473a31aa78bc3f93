/*
 * Singleton that turns game events into key/value maps and forwards them to TapDB. Each public
 * track method builds a map under DefaultTrackEvent keys and passes it to trackEvent, which drops
 * the event unless init(true) has run. tapDBRealTrack maps known event names to dedicated TapDB
 * calls for user, server, level and charge. It ignores some names entirely and sends the rest as
 * generic events, with the map converted to JSON.
 */
package com.xd.cn.common.tracker;

import com.tds.tapdb.sdk.TapDB;
import com.xd.cn.common.utils.TDSLogger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class XDTrackerManager {
    /**
     * Defaults to false, so events sent before init are discarded, not queued.
     */
    private boolean enableTapDB = false;

    private XDTrackerManager() {
    }

    public static XDTrackerManager getInstance() {
        return TrackerManagerHolder.INSTANCE;
    }

    public void init(boolean enableTapDB) {
        this.enableTapDB = enableTapDB;
    }

    public void trackUser(String userId) {
        Map<String,Object> map = new HashMap<>();
        map.put(DefaultTrackEvent.TRACK_KEY_USER_ID,userId);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID, map);
    }

    /**
     * The level is boxed as Integer, and tapDBRealTrack casts it back to int. Role id and role
     * name go into the map, but that branch passes only server and level to TapDB.
     */
    public void trackUser(String roleId,String roleName,String serverId,int level) {
        Map<String,Object> map = new HashMap<>();
        map.put(DefaultTrackEvent.TRACK_KEY_ROLE_ID,roleId);
        map.put(DefaultTrackEvent.TRACK_KEY_ROLE_NAME,roleName);
        map.put(DefaultTrackEvent.TRACK_KEY_SERVER_ID,serverId);
        map.put(DefaultTrackEvent.TRACK_KEY_LEVEL,level);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_USER, map);
    }

    public void trackAchievement() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_ARCHIVEMENT);
    }

    public void eventCompletedTutorial() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION, new HashMap<String, Object>());
    }

    public void eventCreateRole() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE, new HashMap<String, Object>());
    }

    public void trackEvent(String eventName) {
        trackEvent(eventName, new HashMap<String, Object>());
    }

    /**
     * Every public tracking method ends here, and while tracking is disabled the map is discarded.
     */
    public void trackEvent(String eventName, Map<String, Object> eventParam) {
        if (enableTapDB) {
            tapDBRealTrack(eventName, eventParam);
        }
    }

    public void trackPaymentSuccess(String productId, String price, String orderId, String currency) {
        Map<String,Object> map = new HashMap<>();
        map.put(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID,productId);
        map.put(DefaultTrackEvent.TRACK_KEY_PRICE,price);
        map.put(DefaultTrackEvent.TRACK_KEY_ORDER_ID,orderId);
        map.put(DefaultTrackEvent.TRACK_KEY_CURRENCY,currency);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS, map);
    }

    /**
     * Sent as TDSG_ADJ_REVENUE, a name that tapDBRealTrack matches with an empty branch, so this
     * event reaches no TapDB call.
     */
    public void trackPurchaseEvent(String orderId, String productId, String revenue, String currency, String quantity) {
        Map<String,Object> map = new HashMap<>();
        map.put("xd_key_order_id",orderId);
        map.put("xd_key_product_id",productId);
        map.put("xd_key_revenue",revenue);
        map.put("xd_key_currency",currency);
        map.put("xd_key_quantity",quantity);

        trackEvent("TDSG_ADJ_REVENUE", map);
    }

    private void tapDBRealTrack(String eventName, Map<String, Object> eventParam) {
        // String.valueOf turns a missing or null user id into the text "null" rather than
        // throwing.
        if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID)) {
            TapDB.setUser(String.valueOf(eventParam.get(DefaultTrackEvent.TRACK_KEY_USER_ID)));
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_USER)) {
            try {
                // Each value is set only if its key is present. A non-String server or a
                // non-Integer level throws inside this try; the exception is logged and the
                // remaining call is skipped.
                if(eventParam.containsKey(DefaultTrackEvent.TRACK_KEY_SERVER_ID)) {
                    TapDB.setServer((String)eventParam.get(DefaultTrackEvent.TRACK_KEY_SERVER_ID));
                }
                if(eventParam.containsKey(DefaultTrackEvent.TRACK_KEY_LEVEL)) {
                    TapDB.setLevel((int)eventParam.get(DefaultTrackEvent.TRACK_KEY_LEVEL));
                }

            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            }
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION)) {
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE)) {
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS)) {
            try {
                // The price string is converted to minor units by rounding: "6.48" gives 648.0 and
                // then 648. Rounding also absorbs float error, so "0.29" gives 28.999… and then
                // 29. A null or non-numeric price throws and is logged, and no charge is recorded.
                TapDB.onCharge((String)eventParam.get(DefaultTrackEvent.TRACK_KEY_ORDER_ID),
                        (String)eventParam.get(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID),
                        Math.round(100*Double.parseDouble((String)(eventParam.get(DefaultTrackEvent.TRACK_KEY_PRICE)))),
                        (String)eventParam.get(DefaultTrackEvent.TRACK_KEY_CURRENCY),
                        "");
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            }
        } else if (eventName.equals("TDSG_ADJ_REVENUE")) {
        } else {
            // Any other name, including the achievement event, is sent as a generic event with the
            // map wrapped in a JSONObject.
            TapDB.trackEvent(eventName, new JSONObject(eventParam));
        }
    }

    /**
     * Lazy-initialization holder for the singleton returned by getInstance.
     */
    private static class TrackerManagerHolder {
        public static XDTrackerManager INSTANCE = new XDTrackerManager();
    }

    public interface TapLoginDelegate {
        void setUser(String unionId, String name, int age);
    }

    /**
     * The event names select a branch in tapDBRealTrack, and the keys index the maps built by the
     * track methods.
     */
    public static class DefaultTrackEvent {
        public static final String TRACK_EVENT_USER = "tds_user";
        public static final String TRACK_EVENT_USER_BY_ID = "tds_user_with_id";
        public static final String TRACK_EVENT_ARCHIVEMENT = "tds_archivement";
        public static final String TRACK_EVENT_TUTORIAL_COMPLETION = "tds_tutorial_completion";
        public static final String TRACK_EVENT_CREATE_ROLE = "tds_create_role";
        public static final String TRACK_EVENT_PAYMENT_SUCCESS = "tds_payment_success";
        public static final String TRACK_EVENT_APPSFLYER_INSTALL = "install";

        public static final String TRACK_TUTORIAL_ID = "tds_key_tutorial_id";
        public static final String TRACK_KEY_USER_ID = "tds_key_user_id";
        public static final String TRACK_KEY_ROLE_ID = "tds_key_role_id";
        public static final String TRACK_KEY_SERVER_ID = "tds_key_server_id";
        public static final String TRACK_KEY_LEVEL = "tds_key_level";
        public static final String TRACK_KEY_ROLE_NAME = "tds_key_role_name";
        public static final String TRACK_KEY_ORDER_ID = "tds_key_order_id";
        public static final String TRACK_KEY_PRODUCT_ID = "tds_key_product_id";
        public static final String TRACK_KEY_PRICE = "tds_key_price";
        public static final String TRACK_KEY_CURRENCY = "tds_key_currency";
    }
}
