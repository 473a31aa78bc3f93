// Stand-in for TapTap's account user: the current user kept in memory; a session token becomes an authenticated user (RxJava 2).
package com.tapsdk.bootstrap.account;

import io.reactivex.Observable;

public class TDSUser {
    private static TDSUser currentUser;

    private final String sessionToken;

    private TDSUser(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public static Observable<TDSUser> becomeWithSessionTokenInBackground(String sessionToken) {
        return Observable.just(new TDSUser(sessionToken));
    }

    public static void changeCurrentUser(TDSUser user, boolean save) {
        currentUser = user;
    }

    public static TDSUser getCurrentUser() {
        return currentUser;
    }

    public static void logOut() {
        currentUser = null;
    }

    public boolean isAuthenticated() {
        return sessionToken != null;
    }
}
