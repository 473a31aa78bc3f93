/*
 * Pairs a sign-in view that shows or dismisses a list of entry names with a presenter that
 * attaches to it, filters entries and logs in by type.
 */
package com.xd.cn.account.base;

import com.xd.cn.account.entity.LoginEntryType;

public interface AccountContract {

    interface AccountSignInView {
        void showSignIn(String... loginEntries);

        void dismissSignIn();
    }

    interface AccountSignInPresenter {
        void resetLoginStatus();

        void attachView(AccountSignInView view);

        void unAttachView();

        void filterLoginEntries(String... loginTypes);

        void login(LoginEntryType loginEntryType);
    }
}
