/*
 * Keeps one random device ID stable across calls by mirroring it in two files: one under the app's
 * private files directory, and one per appFlag under shared external storage that is made only
 * when storage permissions are granted. init must run first, because it sets mSp and the two File
 * fields. Without init both fields stay null, so getUID returns a new random UUID on every call
 * and stores nothing. getUID reads the external file first and then the internal one, copies any
 * ID it finds into the other file, and generates a UUID only when neither yields text.
 */
package com.xd.cn.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public enum GUIDHelper {
    INSTANCE;


    private static final String GUID_KEY = "GUID";

    /**
     * Evaluates to ".tds_GUIDHelper" and is used both as the SP name and as the directory name
     * under each storage root.
     */
    private static final String TAG = "." + "tds_" + GUIDHelper.class.getSimpleName();


    /**
     * 内部缓存引用
     */
    private File mInternalCacheFile;

    /**
     * 外部缓存引用
     */
    private File mExternalCacheFile;
    /**
     * SharedPreferences 缓存
     */
    private SP mSp;

    /**
     * 初始化
     */
    public void init(Context context, String appFlag) {
        //若已初始化且外部或内部引用文件存在, 则直接返回
        if (mSp != null) {
            // On a repeat call, init is skipped only when a usable file already exists, so a later
            // call can still create the files if an earlier attempt failed.
            boolean writeReadPermission = checkWriteReadPermission(context);
            //判断写入读取文件权限
            if (writeReadPermission && (mExternalCacheFile != null && mExternalCacheFile.exists())) {
                return;
            }
            if (mInternalCacheFile != null && mInternalCacheFile.exists()) {
                return;
            }
        }
        //获取SharedPreferences 缓存
        mSp = SP.getSP(TAG);

        //创建内部引用文件
        initInternalFile(context);

        //创建外部引用文件
        initExternalFile(context, appFlag);
    }

    /**
     * Below API 23 there are no runtime permissions, so this returns true without checking; from
     * API 23 on, both read and write must be granted.
     */
    private boolean checkWriteReadPermission(Context context) {
        //6.0 以上的写入读取文件权限检查
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void initInternalFile(Context context) {
        // For example, the internal file ends up at <filesDir>/.tds_GUIDHelper/GUID.
        String path = context.getFilesDir() + File.separator + TAG;
        try {
            File dir = new File(path);
            // The file reference is set only when the directory exists or was just made; otherwise
            // mInternalCacheFile keeps its previous value, which is null on a first run.
            if ((dir.exists() || dir.mkdirs())) {
                mInternalCacheFile = new File(path + File.separator + GUID_KEY);
                if (mInternalCacheFile.exists() || mInternalCacheFile.createNewFile()) {
                    TDSLogger.i("GUID internal file create success.");
                }
            }
        } catch (Exception e) {
            TDSLogger.e("GUIDHelper init internalFile error: " + e.getMessage());
        }
    }

    private void initExternalFile(Context context, String appFlag) {
        //判断写入读取文件权限
        if (checkWriteReadPermission(context)) {
            String path = Environment.getExternalStorageDirectory() + File.separator + TAG;
            try {
                File dir = new File(path);
                if ((dir.exists() || dir.mkdirs())) {
                    // Putting appFlag in the name gives each caller its own external file, e.g.
                    // <external root>/.tds_GUIDHelper/GUID_game1.
                    mExternalCacheFile = new File(path + File.separator + GUID_KEY + "_" + appFlag);
                    if (mExternalCacheFile.exists() || mExternalCacheFile.createNewFile()) {
                        TDSLogger.i("GUID external file create success.");
                    }
                }
            } catch (Exception e) {
                TDSLogger.e("GUIDHelper init externalFile error: " + e.getMessage());
            }
        } else {
            TDSLogger.i("No write and read storage permission!");
        }

    }


    /**
     * 1、优先从外部缓存读取设备ID；<br>
     * 2、外部缓存不存在，则从内部缓存读取；内部缓存存在，则将设备ID缓存到外部缓存；<br>
     * 3、内部缓存不存在，则生成设备ID；<br>
     * 4、最终将新生成的设备ID写入外部缓存和内部缓存。<br>
     */
    public String getUID() {
        //优先从SharedPreferences 找
        String uuid = "";
        if (mExternalCacheFile != null) {
            // readGUIDFromFile runs before getString is called, so the file is read on every call;
            // its result, possibly null, is only the default used when mSp has no entry under
            // GUID_KEY.
            uuid = mSp.getString(GUID_KEY, readGUIDFromFile(mExternalCacheFile.getAbsolutePath()));
        }
        if (!TextUtils.isEmpty(uuid)) {
            // Copying inward keeps the internal file in step with the external one, so the ID
            // still survives if external storage later becomes unavailable.
            if (mInternalCacheFile != null) {
                //将设备ID缓存到内部缓存
                writeGUIDToFile(mInternalCacheFile.getAbsolutePath(), uuid);
            }
            return uuid;
        }

        //次之从内部缓存找
        if (mInternalCacheFile != null) {
            uuid = mSp.getString(GUID_KEY, readGUIDFromFile(mInternalCacheFile.getAbsolutePath()));
        }
        // An ID found only in the internal file is copied outward so the next call finds it at the
        // first step.
        if (!TextUtils.isEmpty(uuid)) {
            //将设备ID缓存到外部缓存
            if (mExternalCacheFile != null) {
                writeGUIDToFile(mExternalCacheFile.getAbsolutePath(), uuid);
            }
            return uuid;
        }

        //没有缓存,新生成设备ID
        uuid = UUID.randomUUID().toString();
        if (mExternalCacheFile != null) {
            writeGUIDToFile(mExternalCacheFile.getAbsolutePath(), uuid);
        }
        if (mInternalCacheFile != null) {
            writeGUIDToFile(mInternalCacheFile.getAbsolutePath(), uuid);
        }
        return uuid;

    }

    private String readGUIDFromFile(String path) {
        //读文件,读不到返回null
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            // Only the first line is returned; an empty file yields null, which getUID treats like
            // a missing ID.
            return reader.readLine();
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
            return null;
        }
    }

    private void writeGUIDToFile(String path, String guid) {
        //写文件
        try (FileWriter fileWriter = new FileWriter(path)) {
            fileWriter.write(guid);
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
        }
    }

}
