package com.xd.cn.common.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Every method returns the simplified-Chinese default whatever its argument; ZH_CN is the only
 * language type defined.
 */
public abstract class Lang {
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public static final int ZH_CN = 0;


    /**
     * current lang type
     *
     * @return lang type
     */
    public static int getLangType(String language) {
        return ZH_CN;
    }

    /**
     * default local
     *
     * @return id_ID, zh_HK, ...
     */
    public static String langDefToLocale() {
        return "zh_CN";
    }

    /**
     * default local
     *
     * @param loc loc
     * @return en, zh ... 语言编码
     */
    public static String langToSimpleLocal(String loc) {
        return "cn";
    }


}
