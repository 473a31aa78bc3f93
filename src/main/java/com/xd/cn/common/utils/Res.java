/*
 * Supplies display text and resource lookups for UI code. Text comes first from a language table
 * that init loads from the asset lang.json, indexed by the language passed to init and then by
 * key, and falls back to the app's string resource of the same name. The other helpers turn
 * resource names into IDs by type, read the default display's size, and convert between dp and
 * pixels. Until init has loaded the table, mLangJson is null and every text lookup uses string
 * resources only.
 */
package com.xd.cn.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public enum Res {
    INSTANCE;
    private JsonObject mLangJson;
    private String mLang;


    /**
     * Both fields are set together under the instance lock, but getValueFromLangJson reads them
     * without locking.
     */
    public synchronized void init(Context context,String lang){
        //记录手机当前语言
        mLang=lang;
        //获取配置的语言翻译
        mLangJson = new Gson().fromJson(readJson(context), JsonObject.class);
    }

    private String readJson(Context context){
        // Lines are joined without separators, which still parses as JSON; on a read error,
        // whatever was read so far is returned.
        StringBuilder sb = new StringBuilder();
        AssetManager assetMgr = context.getAssets();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(assetMgr.open("lang.json")))) {
            String strLine;
            while ((strLine = br.readLine()) != null) {
                sb.append(strLine);
            }
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
        }
        return sb.toString();
    }
    public String getLang(){
        return mLang;
    }
    /**
     * getIdentifier returns 0 when the app's package has no resource of that name and type, and
     * the same holds for the sibling lookups below, so callers must treat 0 as not found.
     */
    public static int getLayoutId(Context activity, String idString) {
        return activity.getResources().getIdentifier(idString, "layout", activity.getPackageName());
    }


    public static int getViewId(Context activity, String idString) {
        return activity.getResources().getIdentifier(idString, "id", activity.getPackageName());
    }

    public static int getDrawable(Context activity, String idString) {
        return activity.getResources().getIdentifier(idString, "drawable", activity.getPackageName());
    }

    public static int getString(Context activity, String idString) {
        return activity.getResources().getIdentifier(idString, "string", activity.getPackageName());
    }

    public static int getStyle(Context activity, String idString) {
        return activity.getResources().getIdentifier(idString, "style", activity.getPackageName());
    }

    public static int getColor(Context activity, String idString) {
        return activity.getResources().getIdentifier(idString, "color", activity.getPackageName());
    }

    public static int getDimen(Context activity, String idString) {
        return activity.getResources().getIdentifier(idString, "dimen", activity.getPackageName());
    }

    public static int getAnim(Context activity, String idString) {
        return activity.getResources().getIdentifier(idString, "anim", activity.getPackageName());
    }



    /**
     * 翻译文字
     *
     * @param context
     * @param key
     * @return
     */
    public static String getStringValue(Context context, String key) {
        String stringValue = "";
        String stringValueDefault = "";

        //读取用户设置的语言数据
        String lanStr = getValueFromLangJson(key);
        //读取systemde 的语言数据,显示手机当前系统语言进行展示
        try {
            // A key with no string resource resolves to ID 0, which makes getString throw; the
            // exception is caught here so the JSON text or "" is still returned.
            stringValueDefault = context.getString(getString(context, key));
        } catch (Exception e) {
            TDSLogger.w(e.getMessage() + "(param key:" + key + ") " + "not in string.xml");
        }

        // For example, lang.json {"en":{"ok":"OK"}} with lang "en" returns "OK" for key "ok" even
        // if strings.xml defines ok differently, while an empty JSON value falls back to the
        // resource.
        if (!TextUtils.isEmpty(lanStr)) {
            stringValue = lanStr;
        } else {
            stringValue = stringValueDefault;
        }
        return stringValue;
    }

    /**
     * 翻译内容
     *
     * @param context
     * @param key
     * @param objects
     * @return
     */
    public static String getStringValue(Context context, String key, Object... objects) {
        // The text chosen by the overload above is used as the format string, so JSON text takes
        // precedence and its format specifiers must match objects.
        String stringValue = String.format(getStringValue(context, key), objects);
        String stringValueDefault = "";
        try {
            //读取system
            stringValueDefault = context.getString(getString(context, key), objects);
        } catch (Exception e) {
            TDSLogger.w(e.getMessage() + "(param key:" + key + ") " + "not in string.xml");
        }

        //优先设置语言数据
        if (TextUtils.isEmpty(stringValue)) {
            stringValue = stringValueDefault;
        }
        return stringValue;
    }

    /**
     * 查询后台配置的语言
     *
     * @param resKey
     * @return
     */
    private static String getValueFromLangJson(String resKey) {

        if (INSTANCE.mLangJson == null) {
            return null;
        }
        // A language missing from the table gives null, which sends the caller to the resource
        // fallback.
        if (!INSTANCE.mLangJson.has(INSTANCE.mLang)) {
            return null;
        }
        JsonObject langData = INSTANCE.mLangJson.getAsJsonObject(INSTANCE.mLang);
        String value;
        if (langData.get(resKey) != null) {
            value = langData.get(resKey).getAsString();
        } else {
            value = null;
        }
        return value;
    }

    /**
     * 获取设备宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        // getMetrics reports the default display's current size in pixels, so the value can differ
        // after rotation.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取设备高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }


    /**
     * dp转像素
     *
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // For example, density 2.75 and 10 dp give 27.5 + 0.5 = 28.0, cast to 28; adding 0.5
        // before the cast rounds positive values to the nearest integer instead of truncating.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 像素转dp
     *
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 100 px at density 2.75 gives 36.36 + 0.5, which is cast to 36.
        return (int) (pxValue / scale + 0.5f);
    }
}
