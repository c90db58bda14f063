/*
 * Works out the app's install channel as a string like mcId=..;scId=..;sign=.., read from the
 * installed APK via ChannelReader or, failing that, from a META-INF entry name. When the APK gives
 * no ids or gives an official pair, H5 channel data may replace it: from default preferences, from
 * a file under external storage, or from a Base64 JSON clip on the clipboard. A matching clip is
 * signed and saved to both stores, and the clipboard is cleared. It also writes channels for other
 * APKs and keeps a device id in shared and private files. getChannelInfo sets the static flag that
 * getApkChannelModifyFlag reports.
 */
package com.tormevex.app.client.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;
import com.tormevex.app.client.modules.AndroidUtilsModule;
import com.tormevex.app.client.utils.FileUtils;
import com.tormevex.app.client.utils.LogUtils;
import com.tormevex.app.client.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class ChannelUtils {

    public static final String TAG = ChannelUtils.class.getSimpleName();

    /**
     * Preference key for the signed H5 channel JSON; getH5ChannelInfo returns this cached value
     * before it tries the file or the clipboard.
     */
    private static final String KEY_H5_CHANNEL_INFO = "KEY_H5_CHANNEL_INFO";

    /**
     * Set to true by getChannelInfo when the APK channel string has no third part or its sign
     * differs from getChannelInfoSign; nothing sets it back to false, so it stays set for the rest
     * of the process.
     */
    private static boolean isApkChannelModify = false;

    /**
     * Uses ChannelReader's channel when it finds channel info, otherwise the suffix of a
     * META-INF/mcId entry name, which is an empty string when no such entry exists.
     */
    private static String getApkChannelInfo(File srcApk) {
        ChannelInfo channelInfo = ChannelReader.get(srcApk);
        return channelInfo != null ? channelInfo.getChannel() : getChannelInfoFromMetaInf(srcApk.getAbsolutePath());
    }

    /**
     * Reports the flag as 1 or 0; it stays 0 until getChannelInfo has run in this process.
     */
    public static int getApkChannelModifyFlag() {
        return isApkChannelModify ? 1 : 0;
    }

    /**
     * Returns the APK channel string unchanged unless its ids are missing, empty or official, in
     * which case a matching H5 record replaces it. For example "mcId=12;scId=34;sign=abc" gives
     * mcId 12 and scId 34, and the flag is set if abc differs, ignoring case, from
     * getChannelInfoSign("12", "34").
     */
    public static String getChannelInfo(Context mContext) {
        ApplicationInfo mAppInfo = mContext.getApplicationInfo();
        File sourceApk = new File(mAppInfo.sourceDir);

        String channelInfoString = getApkChannelInfo(sourceApk);
        Log.d(TAG, "package channel info: " + channelInfoString);

        String mcId = null;
        String scId = null;
        try {
            if (!TextUtils.isEmpty(channelInfoString)) {
                String[] channels = channelInfoString.split(";");
                // Expects at least two key=value parts, mcId first and scId second; a shorter
                // string throws here and is caught below, leaving both ids null so the H5 fallback
                // runs.
                String sourceMcId = channels[0].split("=")[1];
                String sourceScId = channels[1].split("=")[1];

                try {
                    // A third part is compared as the sign. A part with nothing after '=' throws
                    // and is caught by the inner handler, leaving the flag unchanged, while a
                    // missing third part marks the package as modified.
                    if(channels.length >= 3){
                        String sign = channels[2].split("=")[1];

                        String trueSign = getChannelInfoSign(sourceMcId, sourceScId);
                        if (!TextUtils.isEmpty(sign) && !trueSign.equalsIgnoreCase(sign)) {
                            isApkChannelModify = true;
                        }
                    }else{
                        isApkChannelModify = true;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                // The ids are kept even when the sign does not match; the mismatch is only
                // recorded in the flag.
                mcId = sourceMcId;
                scId = sourceScId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The H5 record is consulted only when the APK gave no usable ids or an official pair,
            // and it replaces the result only when its gameId equals the app id from
            // AndroidUtilsModule.
            if (TextUtils.isEmpty(mcId) || TextUtils.isEmpty(scId) || isOfficalChannel(mcId, scId)) {
                String h5MarketInfo = getH5ChannelInfo(mContext);
                LogUtils.d(TAG, "H5 market:" + h5MarketInfo);
                if (!TextUtils.isEmpty(h5MarketInfo)) {
                    JSONObject marketObj = new JSONObject(h5MarketInfo);
                    String appId = AndroidUtilsModule.getAppId(mContext);
                    String gameId = marketObj.getString("gameId");

                    if(!TextUtils.isEmpty(gameId) && gameId.equals(appId)){
                        // The rebuilt string has only two parts and carries no sign, unlike the
                        // APK string.
                        channelInfoString = "mcId=" + marketObj.getString("mcId") + ";scId=" + marketObj.getString("scId");
                        LogUtils.d(TAG, "H5 channelInfo:" + channelInfoString);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return channelInfoString;
    }

    /**
     * Either match alone makes the pair official: scId equal to one fixed value or mcId equal to
     * another, both compared ignoring case.
     */
    private static boolean isOfficalChannel(String mcId, String scId) {
        boolean isOffical = "M0_S0".equalsIgnoreCase(scId) || "M2930".equalsIgnoreCase(mcId);
        LogUtils.i(TAG, "isOfficalChannel:" + isOffical);
        return isOffical;
    }

    /**
     * Scans the APK as a zip for the first entry whose name starts with META-INF/mcId and returns
     * the name after the first slash, so META-INF/mcId=5;scId=7 yields mcId=5;scId=7. It returns
     * an empty string on an I/O error or when no entry matches.
     */
    private static String getChannelInfoFromMetaInf(String sourcePath) {
        ZipFile zf = null;
        String metaName = "";
        try {
            zf = new ZipFile(sourcePath);
            Enumeration<?> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/mcId")) {
                    metaName = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            metaName = "";
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // An empty name splits to one element and so takes the empty-string branch; substring
        // keeps any later slashes in the name.
        String[] fileName = metaName.split("/");
        if (fileName != null && fileName.length >= 2) {
            return metaName.substring(fileName[0].length() + 1);
        } else {
            return "";
        }
    }

    /**
     * Get application's install channel info from H5's json data
     */
    private static String getH5ChannelInfo(Context context) {
        String h5ChannelInfo = null;
        try {
            String appId = AndroidUtilsModule.getAppId(context);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            h5ChannelInfo = settings.getString(KEY_H5_CHANNEL_INFO, null);

            // Lookup order is preferences, then the shared file named after the app id, then the
            // clipboard. The first non-empty value is returned as stored, without checking its
            // gameId here.
            if (!TextUtils.isEmpty(h5ChannelInfo)) {
                return h5ChannelInfo;
            } else {
                File h5ChannelInfoFile = new File(getSDKPlatformChannelInfoDir(), ".h5.channel." + appId);
                if (h5ChannelInfoFile.exists()) {
                    h5ChannelInfo = FileUtils.readFile(h5ChannelInfoFile, "utf-8");
                }

                if (!TextUtils.isEmpty(h5ChannelInfo)) return h5ChannelInfo;

                // The clip must be Base64 of a JSON object with gameId, mcId and scId. Bad Base64,
                // no clip item text or a missing key throws and is caught below, returning the
                // earlier null or empty value.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb.hasPrimaryClip()) {
                    String text = cmb.getPrimaryClip().getItemAt(0).getText().toString();
                    LogUtils.d(TAG, "粘贴板 text:" + text);
                    byte[] decodeVal = Base64.decode(text, Base64.NO_WRAP);
                    String decodeText = new String(decodeVal);
                    LogUtils.d(TAG, "decode后:" + decodeText);
                    if (TextUtils.isEmpty(decodeText)) return h5ChannelInfo;
                    JSONObject h5Object = new JSONObject(decodeText);
                    String gameId = h5Object.getString("gameId");
                    String mcId = h5Object.getString("mcId");
                    String scId = h5Object.getString("scId");
                    LogUtils.d(TAG, "H5渠道信息 gameId:" + gameId);
                    LogUtils.d(TAG, "H5渠道信息 mcId:" + mcId);
                    LogUtils.d(TAG, "H5渠道信息 scId:" + scId);
                    // Only a clip whose gameId equals the app id and that has both ids is
                    // accepted. It gains a sign and resVersion 2, is cached in preferences and the
                    // shared file, and the clipboard is then replaced by an empty clip so the same
                    // data is not read again.
                    if (!TextUtils.isEmpty(gameId) && gameId.equals(appId)) {
                        if (!TextUtils.isEmpty(mcId) && !TextUtils.isEmpty(scId)) {
                            h5Object.put("sign", getChannelInfoSign(mcId, scId));
                            h5Object.put("resVersion", 2);
                            h5ChannelInfo = h5Object.toString();
                            saveH5ChannelInfo(context, h5ChannelInfo);
                            cmb.setPrimaryClip(ClipData.newPlainText(null, ""));
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return h5ChannelInfo;
    }

    /**
     * Records a channel for the APK at apkPath, doing nothing for an official pair or when the APK
     * already carries a channel. It first tries IdWritesUtilsVVAndroid.writeIdInfoToApk, and only
     * if that reports failure writes {mcId, scId, gameId} JSON to the per-game file.
     * getH5ChannelInfo reads that file when the app id equals gameId; an existing file is left as
     * it is.
     */
    public static void writeGameChannelToFile(String apkPath, String mcId, String scId, String gameId) {
        try {
            LogUtils.i(TAG, "写入游戏包渠道号" + " gameId:" + gameId + "  mcId:" + mcId + " scId:" + scId);
            if (isOfficalChannel(mcId, scId)) return;

            File apkFile = new File(apkPath);
            String channelInfoStr = getApkChannelInfo(apkFile);
            LogUtils.i(TAG, "读取游戏包渠道结果:" + channelInfoStr);
            if (TextUtils.isEmpty(channelInfoStr)) {
                boolean success = IdWritesUtilsVVAndroid.writeIdInfoToApk(apkFile, mcId, scId);

                LogUtils.i(TAG, "写入游戏包渠道号结果:" + success);
                if (!success) {
                    File channelInfo = getGameH5ChannelInfoFile(gameId);
                    if (!channelInfo.exists()) {
                        channelInfo.createNewFile();
                        JSONObject channelInfoObject = new JSONObject();
                        channelInfoObject.put("mcId", mcId).put("scId", scId).put("gameId", gameId);
                        FileUtils.writeFileUTF8(channelInfo, channelInfoObject.toString(), false);
                        LogUtils.i(TAG, "没有H5渠道信息,将信息写入");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preferences are always overwritten, but the shared file is written only when it does not
     * exist yet, so an existing file keeps its old content; an empty value is ignored.
     */
    private static void saveH5ChannelInfo(Context context, String h5ChannelInfo) {
        if (TextUtils.isEmpty(h5ChannelInfo)) return;

        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            settings.edit().putString(KEY_H5_CHANNEL_INFO, h5ChannelInfo).apply();

            String appId = AndroidUtilsModule.getAppId(context);
            File h5ChannelInfoFile = new File(getSDKPlatformChannelInfoDir(), ".h5.channel." + appId);
            if (!h5ChannelInfoFile.exists()) {
                h5ChannelInfoFile.createNewFile();
                FileUtils.writeFileUTF8(h5ChannelInfoFile, h5ChannelInfo, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the .sqsdkinfo folder, and its parent, when missing; the result of mkdirs is not
     * checked, so a missing folder shows up later as an exception from the file calls.
     */
    private static File getSDKPlatformChannelInfoDir() {
        File channelInfoDir = new File(getSDKPlatformCommonDir(), ".sqsdkinfo");
        if (!channelInfoDir.exists()) {
            channelInfoDir.mkdirs();
        }
        return channelInfoDir;
    }

    /**
     * Uses the same .h5.channel. naming as getH5ChannelInfo and saveH5ChannelInfo, here keyed by
     * the given game id instead of this app's id.
     */
    private static File getGameH5ChannelInfoFile(String mGameId) {
        return new File(getSDKPlatformChannelInfoDir(), ".h5.channel." + mGameId);
    }

    /**
     * The vv folder sits at the root of external storage, so files under it can be shared by any
     * app that uses the same paths.
     */
    private static File getSDKPlatformCommonDir() {
        String dirPath = Environment.getExternalStorageDirectory() + File.separator + "vv";
        File platformDir = new File(dirPath);
        if (!platformDir.exists()) {
            platformDir.mkdirs();
        }
        return platformDir;
    }

    /**
     * Prefers an id cached in the shared .vv.device file, then the one in the app's private files
     * folder, copying it into the shared file, and otherwise stores a fresh id from
     * getUniquePsuedoID. On any exception, a fresh id that was already made is written to the
     * private file and returned; if none was made, an empty string is returned.
     */
    public static String getDeviceId(Context context) {
        String uniqueId = null;
        try {
            File deviceIdFile = new File(getSDKPlatformChannelInfoDir(), ".vv.device");
            String cacheDeviceId = null;
            if (deviceIdFile.exists()) {
                cacheDeviceId = FileUtils.readFile(deviceIdFile, "utf-8");
            }

            File privateDeviceIdFile = null;
            if (cacheDeviceId == null) {
                privateDeviceIdFile = new File(context.getFilesDir(), ".vv.device");
                if (privateDeviceIdFile.exists()) {
                    try {
                        cacheDeviceId = FileUtils.readFile(privateDeviceIdFile, "utf-8");
                        //本地适应
                        if (deviceIdFile.exists() || deviceIdFile.createNewFile()) {
                            FileUtils.writeFileUTF8(deviceIdFile, cacheDeviceId, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            LogUtils.i(TAG, "持久化deviceId:" + cacheDeviceId);
            uniqueId = getUniquePsuedoID();
            LogUtils.i(TAG, "非持久化deviceId:" + uniqueId);
            // A new id goes to the shared file first, and to the private file only when the shared
            // write reports failure.
            if (TextUtils.isEmpty(cacheDeviceId)) {
                if (deviceIdFile.exists() || deviceIdFile.createNewFile()) {
                    if (!FileUtils.writeFileUTF8(deviceIdFile, uniqueId, false)) {
                        try {
                            if (privateDeviceIdFile == null)
                                privateDeviceIdFile = new File(context.getFilesDir(), ".vv.device");
                            if (privateDeviceIdFile.exists() || privateDeviceIdFile.createNewFile()) {
                                FileUtils.writeFileUTF8(privateDeviceIdFile, uniqueId, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return uniqueId;
            } else {
                // getUniquePsuedoID returns a 36-character UUID string, so a cached value of any
                // other length is overwritten in the shared file and the fresh id returned
                // instead.
                if (uniqueId.length() == cacheDeviceId.length()) {
                    return cacheDeviceId;
                } else {
                    FileUtils.writeFileUTF8(deviceIdFile, uniqueId, false);
                    return uniqueId;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            if (uniqueId != null) {
                File privateDeviceIdFile = new File(context.getFilesDir(), ".vv.device");
                try {
                    if (privateDeviceIdFile.exists() || privateDeviceIdFile.createNewFile()) {
                        FileUtils.writeFileUTF8(privateDeviceIdFile, uniqueId, false);
                    }
                    return uniqueId;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return "";
        }

    }

    /**
     * Builds a 14-digit string: "35" plus the last digit of each of twelve Build field lengths, so
     * a BOARD of length 13 adds 3. The UUID takes that string's hashCode as its high bits and the
     * serial's hashCode as its low bits, both sign-extended. A random serial makes the id differ
     * on each call, so only the cached copy keeps it stable.
     */
    private static String getUniquePsuedoID() {
        // "35" 加上各 Build 字段长度的个位数
        String return_string = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10);

        String serial = null;
        try {
            // Reading by reflection means a missing field or a null value throws, and the catch
            // below then uses a random serial.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            LogUtils.i(TAG, "serial:" + serial);
            if (serial == null || serial.length() == 0 || serial.equalsIgnoreCase("unknown")) {
                serial = UUID.randomUUID().toString();
            }

            return new UUID(return_string.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = UUID.randomUUID().toString();
        }

        return new UUID(return_string.hashCode(), serial.hashCode()).toString();
    }

    /**
     * Derives the sign from the same mcId=..;scId=.. text used in channel strings by hashing it,
     * hashing it again with fixed text, and hashing the joined result. Equal inputs always give an
     * equal sign, which getChannelInfo compares ignoring case.
     */
    public static String getChannelInfoSign(String mcId, String scId) {
        String info = "mcId=" + mcId + ";" + "scId=" + scId;
        String p0 = MD5Util.md5(info);
        String result = "14sdf451gf" + MD5Util.md5(p0 + "*&^%$#@!123456789") + "2jawliejowlw" + info;
        return MD5Util.md5(result);
    }
}
