/*
 * Writes a channel identity string (mcId, scId and a signature from ChannelUtils) into an APK.
 * writeIdInfoToApk first tries the Walle signing-block route, storing that string plus a random
 * filler payload. If the APK has no v2 signature, it falls back to another route: it writes an id
 * file named by the string and a temp file holding the same filler next to the APK, adds both to
 * META-INF in the zip, and then deletes them. The remaining helpers build random files and data,
 * format byte sizes, test whether an archive parses, and time one signature computation.
 */
package com.tormevex.app.client.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meituan.android.walle.ChannelWriter;
import com.meituan.android.walle.SignatureNotFoundException;
import com.tormevex.app.client.MainApplication;
import com.tormevex.app.client.utils.FileUtils;
import com.tormevex.app.client.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class IdWritesUtilsVVAndroid {

    public static final String TAG = ChannelUtils.TAG;

    /**
     * Tries three files named by a random long, each filled with text built from random numbers
     * and the directory path; a file whose creation or write throws IOException is skipped, so the
     * list can hold fewer than three.
     */
    private static ArrayList<File> createRedundancyFile(String targetDir){
        ArrayList<File> result = new ArrayList<>();
        Random random = new Random();
        for(int i=0;i<3;i++){
            File file = new File(targetDir,random.nextLong() + ".txt");
            try {
                if (file.exists() || file.createNewFile()) {
                    FileUtils.writeFileUTF8(file, random.nextLong() + targetDir + random.nextDouble(), false);
                    result.add(file);
                }
            }catch (IOException ex){
                // 创建冗余文件失败, 吞掉异常
            }
        }
        return result;
    }


    /**
     * 产生指定长度的随机内容
     */
    private static byte[] createRandomData(int len) {
        // Each Math.random() draw supplies eight bytes, low byte first, from the double's bit
        // pattern; e.g. len=20 gives segNum=2 (bytes 0–15) and leftNum=4, so a third draw fills
        // bytes 16–19 from its low four bytes.
        byte[] buff = new byte[len];
        int segNum = len / 8;
        int leftNum = len % 8;
        for (int i = 0; i < segNum; i++) {
            long data = Double.doubleToLongBits(Math.random());
            int offset = i * 8;
            buff[offset + 0] = (byte) ((data >> 0) & 0xff);
            buff[offset + 1] = (byte) ((data >> 8) & 0xff);
            buff[offset + 2] = (byte) ((data >> 16) & 0xff);
            buff[offset + 3] = (byte) ((data >> 24) & 0xff);
            buff[offset + 4] = (byte) ((data >> 32) & 0xff);
            buff[offset + 5] = (byte) ((data >> 40) & 0xff);
            buff[offset + 6] = (byte) ((data >> 48) & 0xff);
            buff[offset + 7] = (byte) ((data >> 56) & 0xff);
        }
        if (leftNum > 0) {
            long data = Double.doubleToLongBits(Math.random());
            int offset = len - leftNum;
            for (int j = 0; j < leftNum; j++) {
                buff[offset + j] = (byte) ((data >> j * 8) & 0xff);
            }
        }
        return buff;
    }

    /**
     * Any exception is printed and turned into a false return instead of propagating.
     */
    private static boolean createRandomFile(File file,int fileSize){
        boolean result = false;
        try {
            byte[] data = createRandomData(fileSize);
            FileUtils.writeFile(file, data, false);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static File createIdFile(String targetDir, String mcId, String scId) throws Exception{
        Random random = new Random();
        // The file name itself carries the channel string; the contents mix in a random double, so
        // each run writes different bytes, and an existing file is overwritten.
        File id = new File(targetDir, getChannelInfoStr(mcId,scId));
        if (id.exists() || id.createNewFile()) {
            FileUtils.writeFileUTF8(id, mcId + random.nextDouble() + scId, false);
        }

        return id;
    }

    private static String getChannelInfoStr(String mcId, String scId){
        String sign = ChannelUtils.getChannelInfoSign(mcId,scId);
        LogUtils.i(TAG,"sign:" + sign);
        // The same string serves as the Walle channel value and as the META-INF file name.
        return "mcId="+mcId+";scId="+scId+";sign="+sign;
    }

    public static void main(String[] args){
        // Start and end must use the same key for getTotalTimeDesc to report the elapsed time.
        TimeTotalUtils timeTotalUtils = new TimeTotalUtils();
        timeTotalUtils.start("MD5Util");
        LogUtils.i(TAG,ChannelUtils.getChannelInfoSign("sadsa","dfggdf"));
        timeTotalUtils.end("MD5Util");
        LogUtils.i(TAG,timeTotalUtils.getTotalTimeDesc("MD5Util"));
    }

    public static String formatFileSize(long len) {
        String strLen = "";
        // Example: 1536 falls in the KB branch, 1536/1024.0 = 1.5, formatted as "1.50KB";
        // 1024*1024*1024 still fits in an int, so the last comparison does not overflow.
        DecimalFormat dt = new DecimalFormat("#.00");
        if (len <= 0) {
            strLen = "0.00B";
        } else if (len < 1024) {
            strLen = dt.format((double) len) + "B";
        } else if (len < 1024 * 1024) {
            strLen = dt.format(len / 1024.0) + "KB";
        } else if (len < 1024 * 1024 * 1024) {
            strLen = dt.format(len / (1024.0 * 1024.0)) + "MB";
        } else {
            strLen = dt.format(len / (1024.0 * 1024.0 * 1024.0)) + "GB";
        }
        return strLen;

    }

    public static boolean writeIdInfoToApk(File apkFile, String mcId, String scId){
        boolean isWriteSuccess = false;

        LogUtils.i(TAG,"========开始写入分包信息到apk=======");
        LogUtils.i(TAG,"apk:" + (apkFile == null ? null :apkFile.getAbsolutePath()));
        LogUtils.i(TAG,"分包信息   mcId:" + mcId + " scId:" + scId);
        // Filler size is 128 to 1151 KiB: nextInt(1024) yields 0–1023, e.g. 500 gives
        // (128+500)*1024 = 643072 bytes; the same bytes feed whichever path runs.
        byte[] redundancyData = createRandomData((128 + new Random().nextInt(1024)) * 1024);

        try {
            LogUtils.i(TAG,"尝试使用v2方式写入分包信息");
            Map<String, String> infoMap = new HashMap<>();
            // new String decodes the random bytes with the platform default charset, so the stored
            // value is text, not the raw bytes.
            infoMap.put("redundancyInfo", new String(redundancyData));

            // Walle throws SignatureNotFoundException when the APK lacks a v2 signing block, which
            // sends control to the META-INF fallback below.
            ChannelWriter.put(apkFile, getChannelInfoStr(mcId,scId), infoMap);
            LogUtils.i(TAG,"写入分包信息成功   apk签名方式:v2");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure returns at once, skipping the summary log at the end.
            return false;
        } catch (SignatureNotFoundException e) {
            LogUtils.i(TAG,"apk是v1签名,尝试往META-INF写入分包信息");


            // The temp file sits beside the APK as "<apk name>_tmp".
            File redundancyFile = new File(apkFile.getParent(), apkFile.getName() + "_tmp");
            // 创建冗余文件
            File idFile;
            try {
                FileUtils.writeFile(redundancyFile, redundancyData, false);
                idFile =  createIdFile(apkFile.getParent(), mcId, scId);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Only the temp file is removed here, because the id file either was never created
                // or is the step that threw.
                redundancyFile.delete();
                return false;
            }
            ArrayList<File> addFiles = new ArrayList<>();
            addFiles.add(idFile);
            addFiles.add(redundancyFile);

            try {
                // The zip helper's result becomes the method's return value.
                isWriteSuccess = Zip4jUtils.AddFilesToFolderInZip(apkFile, "META-INF", addFiles);
            } catch (Exception ex) {
                ex.printStackTrace();
                for (File file : addFiles) {
                    file.delete();
                }
                return false;
            }
            // Cleanup runs whether the zip helper returned true or false; File.delete reports
            // failure by returning false, so the catch only covers runtime errors.
            try {
                for(File file:addFiles){
                    file.delete();
                }
            }catch (Exception ex){
                LogUtils.i(TAG,"分包:删除冗余的文件失败!  scId:" + scId);
            }
        }
        LogUtils.i(TAG,"apk:" + (apkFile == null ? null : apkFile.getAbsolutePath()) + " mcId:" + mcId + " scId:" + scId + " 分包结果:" + isWriteSuccess);
        return isWriteSuccess;
    }

    /**
     * Returns true when no application context exists; otherwise true only when the package
     * manager can parse the archive.
     */
    private static boolean isApkCanInstall(String apkFilePath){
        boolean result = false;
        try {
            if(MainApplication.getContext() == null){
                return true;
            }
            PackageManager pm = MainApplication.getContext().getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
