/*
 * Builds the clickable login-entry views for a login screen and maps entry names or numeric codes
 * to LoginEntryType values. The vertical entry is a 248 by 40 dp frame holding a one-line label
 * over a rectangular background. The horizontal entry is a 28 dp icon that uses the circular
 * drawable. Both get their drawable from getLoginEntryRes. The vertical entry also resolves its
 * type through getLoginEntryTypeByName to choose the label text and color, so an unsupported name
 * throws there. The remaining helpers find BindEntriesConfig entries by case-insensitive name.
 */
package com.xd.cn.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.common.utils.UIUtils;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.entities.BindEntriesConfig;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.utils.TDSLogger;

import java.util.List;

public class LoginEntriesHelper {

    /**
     * The returned frame carries LinearLayout params with a 16 dp bottom margin, so it is sized
     * for a LinearLayout parent. Throws IllegalArgumentException when type is not the name of a
     * non-DEFAULT entry type.
     */
    public static FrameLayout createLoginVerView(Context context, String type, View.OnClickListener listener) {
        FrameLayout loginMethod = new FrameLayout(context);
        LinearLayout.LayoutParams loginMethodParams = new LinearLayout.LayoutParams(
                Res.dip2px(context, 248),
                Res.dip2px(context, 40));
        loginMethodParams.bottomMargin = Res.dip2px(context, 16);
        TextView textView = new TextView(context);
        String text = Res.getStringValue(context, "tds_login_button_title", LoginEntriesHelper.getLoginEntryTypeByName(type).getName());
        textView.setText(text);
        FrameLayout.LayoutParams params;
        // A label under 25 characters wraps its content and sits centered. A longer one, say 30
        // characters, fills the width minus 40 dp on the left and 10 dp on the right, so the end
        // ellipsis trims it inside those bounds.
        if (text.length() < 25) {
            textView.setGravity(Gravity.CENTER);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
        } else {
            textView.setGravity(Gravity.CENTER_VERTICAL);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(UIUtils.dp2px(context, 40), 0, UIUtils.dp2px(context, 10), 0);
            params.gravity = Gravity.CENTER_VERTICAL;
        }
        // A failure while setting single-line ellipsizing is only logged, and the view is still
        // built and returned.
        try {
            textView.setLines(1);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(LoginEntriesHelper.getLoginEntryColorByType(LoginEntriesHelper.getLoginEntryTypeByName(type)));
        textView.setLayoutParams(params);
        // Passing false selects the rectangular drawable rather than the circular one.
        loginMethod.setBackgroundResource(LoginEntriesHelper.getLoginEntryRes(context,type,false));
        loginMethod.addView(textView);
        loginMethod.setLayoutParams(loginMethodParams);
        loginMethod.setOnClickListener(listener);
        return loginMethod;
    }

    public static ImageView createLoginHorView(Context context, String type, View.OnClickListener listener) {
        ImageView view = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Res.dip2px(context, 28), Res.dip2px(context, 28));
        layoutParams.leftMargin = Res.dip2px(context, 8);
        layoutParams.rightMargin = Res.dip2px(context, 8);
        view.setLayoutParams(layoutParams);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Passing true selects the circular drawable. For "more" the same circular drawable is
        // returned whatever the flag.
        view.setImageResource(LoginEntriesHelper.getLoginEntryRes(context,type,true));
        view.setOnClickListener(listener);
        return view;
    }


    /**
     * Returns -1 when type matches no branch, for example DEFAULT's name or an unknown name.
     * TAP_TAP and GUEST match ignoring case, but "more" must be exactly lowercase. A null type
     * throws NullPointerException from toLowerCase.
     */
    public static int getLoginEntryRes(Context context, String type, boolean circle) {
        int res = -1;
        if (LoginEntryType.TAP_TAP.getName().equalsIgnoreCase(type.toLowerCase())) {
            if (circle) {
                res = Res.getDrawable(context, "tds_account_taptap_cir");
            } else {
                res = Res.getDrawable(context, "tds_account_taptap");
            }
        } else if (LoginEntryType.GUEST.getName().equalsIgnoreCase(type.toLowerCase())) {
            if (circle) {
                res = Res.getDrawable(context, "tds_account_guest_cir");
            } else {
                res = Res.getDrawable(context, "tds_account_guest");
            }

        } else if ("more".equals(type)) {
            res = Res.getDrawable(context, "tds_account_more_cir");
        }
        return res;
    }

    /**
     * The first constant in declaration order whose name matches ignoring case is returned.
     * DEFAULT is skipped, so its name throws IllegalArgumentException just as an unknown name
     * does.
     */
    public static LoginEntryType getLoginEntryTypeByName(String loginEntryName) {
        String lowerName = loginEntryName.toLowerCase();
        for (LoginEntryType type : LoginEntryType.values()) {
            if (type.getName().equalsIgnoreCase(lowerName) && type != LoginEntryType.DEFAULT) {
                return type;
            }
        }
        throw new IllegalArgumentException("当前LoginEntry类型不支持:" + loginEntryName);
    }

    /**
     * Numeric counterpart of getLoginEntryTypeByName that also never returns DEFAULT.
     */
    public static LoginEntryType getLoginEntryTypeByType(int type) {
        for (LoginEntryType loginEntryType : LoginEntryType.values()) {
            if (loginEntryType.getType() == type && loginEntryType != LoginEntryType.DEFAULT) {
                return loginEntryType;
            }
        }
        throw new IllegalArgumentException("not support type: "+type);
    }

    /**
     * Unlike getLoginEntryTypeByName, this can return DEFAULT. A null accountType matches nothing,
     * because equalsIgnoreCase(null) is false, and so it throws.
     */
    public static LoginEntryType getLoginTypeForLogin(String accountType) {
        for (LoginEntryType type : LoginEntryType.values()) {
            if (type.getName().equalsIgnoreCase(accountType)) {
                return type;
            }
        }
        throw new IllegalArgumentException("当前登录类型不支持:" + accountType);
    }

    /**
     * Numeric counterpart that can also return DEFAULT.
     */
    public static LoginEntryType getLoginTypeForLogin(int type) {
        for (LoginEntryType loginEntryType : LoginEntryType.values()) {
            if (loginEntryType.getType() == type) {
                return loginEntryType;
            }
        }
        throw new IllegalArgumentException("当前登录类型不支持:" + type);
    }


    /**
     * TAP_TAP gets white text. Every other value, including null, gets black text.
     */
    public static int getLoginEntryColorByType(LoginEntryType loginEntryType) {
        int colorInt;
        if (loginEntryType == LoginEntryType.TAP_TAP) {
            colorInt = Color.parseColor("#FFFFFF");
        } else {
            colorInt = Color.parseColor("#000000");
        }
        return colorInt;
    }

    /**
     * Returns the first config whose entryName equals entryName ignoring case. Returns null for a
     * null name, a null or empty list, or no match.
     */
    public static BindEntriesConfig getLoginEntryConfig(String entryName, List<BindEntriesConfig> loginEntries) {
        if (entryName == null) {
            return null;
        }
        if (loginEntries != null && loginEntries.size() > 0) {
            for (BindEntriesConfig config : loginEntries) {
                if (entryName.equalsIgnoreCase(config.entryName)) {
                    return config;
                }
            }
        }
        return null;
    }

    public static boolean isGuestConfigurationCanDeleteAccount(List<BindEntriesConfig> loginEntries) {
        if (loginEntries != null && loginEntries.size() > 0) {
            // Only the first guest entry decides
            for (BindEntriesConfig config : loginEntries) {
                if (LoginEntryType.GUEST.getName().equalsIgnoreCase(config.entryName)) {
                    // The result is true only when canUnBind is exactly 1. A list with no guest
                    // entry gives false.
                    return config.canUnBind == 1;
                }
            }
        }
        return false;
    }
}
