/*
 * An unchecked exception that carries a numeric code and a message through callbacks. Gson can
 * fill it from the JSON fields code and error_msg.
 */
package com.xd.cn.common.base;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XDError extends RuntimeException implements Serializable {

    /**
     * 根据项目的服务请求返回错误码获取错误信息
     */
    public XDError(){
        this.code = -1;
        this.msg  = "";
    }

    /**
     * 根据项目的服务请求返回错误码获取错误信息
     * @param code 错误码
     */
    public XDError(int code){
        // msg stays null here, so getMessage returns an empty string for errors built from a code
        // alone.
        this.code = code;
    }

    /**
     * 自定义错误码和错误信息
     * @param code 错误码
     * @param msg 错误信息
     */
    public XDError(int code, String msg){
        this.code = code;
        this.msg  = msg;
    }

    @Override
    public String getMessage() {
        // Returns an empty string, not null, when msg is null or empty.
        if(!TextUtils.isEmpty(msg)){
            return msg;
        }

        return "";
    }

    public int getCode() {
        return code;
    }


    @SerializedName("code")
    private int code;

    @SerializedName("error_msg")
    private String msg;

    @Override
    public String toString() {
        return "TdsServerError{" +
                "resultCode=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
