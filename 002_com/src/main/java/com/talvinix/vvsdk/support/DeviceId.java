/*
 * Returns a device id cached in the hidden file ".vv.device" under AppInfo.getDataDir(), creating
 * or rewriting that file from a freshly generated id when needed. Generated ids mix digits taken
 * from Build string lengths with a hash of the serial, or of a random UUID when the serial is
 * unusable, so two generations can differ; the file is what keeps the id stable. On any exception
 * a fresh, unsaved id is returned.
 */
package com.talvinix.vvsdk.support;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

/**
 * 设备id
 */
public class DeviceId {

    //设备id
    public static String getDeviceId() {
        String deviceId = null;
        try {
            File idFile = new File(AppInfo.getDataDir(), ".vv.device");
            //读取idFile文件缓存的deviceId
            if (idFile.exists()) {
                deviceId = FileIo.readText(idFile, "utf-8");
                DebugLogger.log("持久化deviceId:" + deviceId);
            }
            //生成一个非持久化的deviceId
            String newDeviceId = generateDeviceId();
            DebugLogger.log("非持久化deviceId:" + newDeviceId);
            if (TextUtils.isEmpty(deviceId)) {
                if (!idFile.exists()) {
                    // When createNewFile returns false, the new id is still returned but not
                    // written, so the next call generates again.
                    boolean result = idFile.createNewFile();
                    deviceId = newDeviceId;
                    if (result) {
                        //不存在 缓存deviceId
                        FileIo.writeText(idFile.getAbsolutePath(), newDeviceId);
                    }
                } else {
                    FileIo.writeText(idFile.getAbsolutePath(), newDeviceId);
                    deviceId = newDeviceId;
                }
            } else {
                // Only length is compared. Generated ids are always 36-character UUID strings, so
                // any cached 36-character value is kept and anything else is replaced.
                if (newDeviceId.length() == deviceId.length()) {
                    //不替换
                } else {
                    //deviceId格式有变动
                    deviceId = newDeviceId;
                    FileIo.writeText(idFile.getAbsolutePath(), newDeviceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback is not written to the file, and it may differ between calls when the
            // serial is random.
            deviceId = generateDeviceId();
        }
        return deviceId;
    }

    /**
     * 通过设备硬件信息获取id
     */
    private static String generateDeviceId() {
        // "35" followed by twelve digits, each a Build string's length mod 10. A 7-character BOARD
        // adds 7 and a 12-character one adds 2, giving a 14-character string.
        String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
        String serial;
        try {
            // getField throws when the field is absent, which leads to the catch and a random
            // serial.
            serial = Build.class.getField("SERIAL").get(null).toString();
            AppLogger.log("serial:" + serial);
            //serial无效时使用随机uuid
            if ("unknown".equalsIgnoreCase(serial) || "null".equalsIgnoreCase(serial)) {
                serial = UUID.randomUUID().toString();
                AppLogger.log("随机的uuid格式的serial:" + serial);
            }
            // Each String hashCode is an int widened to long for one half of the UUID, so the same
            // Build strings and serial always give the same id.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            exception.printStackTrace();
            serial = UUID.randomUUID().toString();
            AppLogger.log("随机的uuid格式的serial:" + serial);
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
    }

}
