/*
 * Wraps the zip4j library to create, extract and edit zip archives through static helpers.
 * Extraction checks the archive, sets the password only when it is encrypted, extracts everything
 * and returns File objects for the non-directory entries. Every zip overload ends in the
 * four-argument one, which works out the output path, sets compression and optional standard
 * encryption, and adds a file, a folder or a folder's children. The other helpers add files under
 * a folder inside an existing archive, or remove entries by suffix or folder prefix after checking
 * that the archive is valid and not split.
 */
package com.tormevex.app.client.helper;

import com.tormevex.app.client.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class Zip4jUtils {

    /**
     * 将指定的路径的zip文件解压为指定的目录
     *
     * @param src      要解压缩文件的路径
     * @param dest     要将文件解压的目录路径
     * @param password 压缩文件的密码(若不需要密码则赋值为null)
     */
    public static File[] unzip(String src, String dest, String password) throws ZipException {
        return unzip(new File(src), dest, password);
    }

    /**
     * 将指定的路径的zip文件解压为文件所在的目录
     *
     * @param src      要进行解压缩操作的文件
     * @param password 压缩文件的密码(若不需要密码则赋值为null)
     */
    public static File[] unzip(String src, String password) throws ZipException {
        File srcFile = new File(src);
        // 得到该zip文件所在的目录
        String dest = srcFile.getParentFile().getAbsolutePath();
        // Extracts beside the archive, so /d/a.zip unpacks into /d.
        return unzip(srcFile, dest, password);
    }

    /**
     * 将指定的路径的zip文件解压为指定的目录
     *
     * @param srcFile  要进行解压缩操作的文件
     * @param dest     要将文件解压的目录路径
     * @param password 压缩文件的密码(若不需要密码则赋值为null)
     */
    public static File[] unzip(File srcFile, String dest, String password) throws ZipException {
        // 生成zipFile对象
        ZipFile zipFile = new ZipFile(srcFile);
        // 处理中文编码问题
        zipFile.setFileNameCharset("GBK");
        // The archive is checked before anything is extracted, so a damaged file fails at once
        // with a ZipException.
        if (!zipFile.isValidZipFile()) {// 判断文件是否是合法的zip文件
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File destDir = new File(dest);
        if (destDir.isDirectory() && !destDir.exists()) {
            destDir.mkdir();// 创建目录
        }

        // The password is only read for encrypted archives, so null is accepted for plain ones.
        if (zipFile.isEncrypted()) { // 在压缩文件为加密的情况下才进行密码的设置
            zipFile.setPassword(password.toCharArray());
        }

        zipFile.extractAll(dest);
        // The result list is built from the archive headers, not from a directory scan, so it
        // holds exactly the entries of this archive.
        List<FileHeader> headerList = zipFile.getFileHeaders();// 获取压缩包中的文件清单

        List<File> extractedFileList = new ArrayList<File>();
        for (FileHeader fileHeader : headerList) {
            if (!fileHeader.isDirectory()) {
                // Entry names are resolved against dest, so entry a/b.txt becomes dest/a/b.txt;
                // directory entries are left out.
                extractedFileList.add(new File(destDir, fileHeader.getFileName()));
            }
        }
        // 根据集合的大小生成数组大小
        File[] extractedFiles = new File[extractedFileList.size()];
        extractedFileList.toArray(extractedFiles);
        return extractedFiles;
    }

    /**
     * 获取指定的文件或文件夹的zip文件到源文件所在的目录
     *
     * @param src 要进行压缩操作的源文件或源文件夹
     */
    public static String zip(String src) {
        return Zip4jUtils.zip(src, null);
    }

    /**
     * 获取指定的文件或文件夹的zip文件到指定的路径
     *
     * @param src      要进行压缩操作的源文件或源文件夹
     * @param password zip文件的密码
     */
    public static String zip(String src, String password) {
        return Zip4jUtils.zip(src, null, password);
    }

    /**
     * 获取指定的文件或文件夹的zip文件到指定的路径
     *
     * @param src      要进行压缩操作的源文件或源文件夹
     * @param dest     要将zip文件保存的文件目录或zip文件的路径(若为null,则是源文件所在的目录)
     * @param password zip文件的密码
     */
    public static String zip(String src, String dest, String password) {
        return Zip4jUtils.zip(src, dest, true, password);
    }


    /**
     * 获取指定的文件或文件夹的zip文件到指定的路径
     *
     * @param src              要进行压缩操作的源文件或源文件夹
     * @param dest             要将zip文件保存的文件目录或zip文件的路径(若为null,则是源文件所在的目录)
     * @param isCreateRootDir : 当src是目录时,是否包含根目录本身
     * @param password         zip文件的密码
     */
    public static String zip(String src, String dest, boolean isCreateRootDir, String password) {
        File srcFile = new File(src);
        // The output path is resolved, and its directory created when dest was given, before the
        // ZipFile is opened on it.
        dest = buildDestinationZipFilePath(srcFile, dest);
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(8); // 压缩方式
        parameters.setCompressionLevel(5); // 压缩级别
        // 若压缩文件需要设置密码
        if (!isEmpty(password)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD); // 加密的方式
            parameters.setPassword(password.toCharArray());
        }


        // Returns the resolved path on success; a ZipException is printed and null is returned, so
        // callers must check for null.
        try {
            ZipFile zipFile = new ZipFile(dest);
            if (srcFile.isDirectory()) {
                if (!isCreateRootDir) {// 是否包含根文件
                    // Without the root, each child becomes a top-level entry: /a/photos holding
                    // x.jpg gives entry x.jpg instead of photos/x.jpg.
                    File[] subFiles = srcFile.listFiles();
                    ArrayList<File> temp = new ArrayList<File>();
                    Collections.addAll(temp, subFiles);
                    zipFile.addFiles(temp, parameters);
                } else {
                    zipFile.addFolder(srcFile, parameters);
                }
            } else {
                zipFile.addFile(srcFile, parameters);
            }
            return dest;
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works out the zip path. With src /a/b/report.txt and no dest it gives /a/b/report.zip; a
     * directory /a/b/photos gives /a/b/photos.zip, a name without extension /a/b/README gives
     * /a/b/README.zip, and a src with no parent stays relative. A dest ending in the separator,
     * such as /out/, gives /out/report.zip. Any other dest is used as is.
     */
    private static String buildDestinationZipFilePath(File srcFile, String dest) {
        if (isEmpty(dest)) {
            if (srcFile.isDirectory()) {
                dest = new File(srcFile.getParent(), srcFile.getName() + ".zip").getPath();
            } else {
                int dot = srcFile.getName().lastIndexOf(".");
                String fileName = dot < 0 ? srcFile.getName() : srcFile.getName().substring(0, dot);
                dest = new File(srcFile.getParent(), fileName + ".zip").getPath();
            }
        } else {
            // The directory is created before the file name is appended, so a dest ending in the
            // separator is itself treated as the directory.
            createDestDirectoryIfNecessary(dest);// 在指定路径不存在的情况下将其创建出来
            if (dest.endsWith(File.separator)) {
                String fileName = "";
                if (srcFile.isDirectory()) {
                    fileName = srcFile.getName();
                } else {
                    int dot = srcFile.getName().lastIndexOf(".");
                    fileName = dot < 0 ? srcFile.getName() : srcFile.getName().substring(0, dot);
                }
                dest += fileName + ".zip";
            }
        }
        return dest;
    }

    /***
     * 判断字符是否为空
     * @param str
     */
    private static boolean isEmpty(String str) {
        if (str == null || str.length() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 判断存放zip的目录是否存在,若不存在则创建目录
     * @param dest
     */
    private static void createDestDirectoryIfNecessary(String dest) {
        File destDir = null;
        // A dest ending in the separator is the directory itself; any other dest names the zip
        // file, whose parent is created.
        if (dest.endsWith(File.separator)) {
            destDir = new File(dest);
        } else {
            // A bare file name lies in the current directory.
            destDir = new File(dest).getAbsoluteFile().getParentFile();
        }
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }

    /**
     * 从zip文件当中删除掉指定文件夹的内容
     *
     * @param zipFile     要进行删除的zip文件
     * @param delFolder   要删除的文件夹(缺少结尾的分隔符时会自动补上)
     */
    void removeDirFromZipArchive(String zipFile, String delFolder)
            throws ZipException {
        ZipFile zip = new ZipFile(zipFile);
        zip.setFileNameCharset("GBK");

        // Appending the separator makes docs match the folder entry docs/ and keeps the prefix
        // test below from also catching docs2/.
        if (!delFolder.endsWith(File.separator)) {
            delFolder += File.separator;
        }
        FileHeader delFileHeader = zip.getFileHeader(delFolder);
        // If the archive has no entry for the folder, nothing is removed.
        if (delFileHeader == null) {
            return;
        }
        List<FileHeader> fileHeaders = zip.getFileHeaders();
        List<String> deletedFiles = new ArrayList<String>();
        int fileHeadersSize = fileHeaders.size();

        // Names are collected first and removed afterwards, so the header list is not changed
        // while this loop reads it with a size fixed beforehand.
        for (int i = 0; i < fileHeadersSize; i++) {
            FileHeader fileHeader = fileHeaders.get(i);
            if (fileHeader.getFileName().startsWith(delFileHeader.getFileName())
                    && !fileHeader.getFileName().equals(delFileHeader.getFileName())) {
                deletedFiles.add(fileHeader.getFileName());
            }

        }

        for (String file : deletedFiles) {
            zip.removeFile(file);
        }
        // The folder's own header is removed last, after everything under it.
        zip.removeFile(delFileHeader);
    }

    /**
     * 将指定的文件添加到现有的zip压缩文件的文件夹当中
     *
     * @param srcZip 源文件的zip
     * @param folder 要添加到压缩文件中的指定文件夹
     * @param files  要添加到指定zip文件中的文件
     */
    public static boolean AddFilesToFolderInZip(File srcZip, String folder, File... files) {
        try {
            ZipFile zipFile = new ZipFile(srcZip.getAbsolutePath());
            ArrayList<File> srcFiles = new ArrayList<File>();
            for (File file : files) {
                srcFiles.add(file);
            }
            ZipParameters parameter = new ZipParameters();
            // COMP_STORE writes entries without compression, so the fastest deflate level set next
            // has no effect on the output.
            parameter.setCompressionMethod(Zip4jConstants.COMP_STORE);
            parameter.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);
            // Each file lands under the given folder, so folder lib and file a.so give entry
            // lib/a.so.
            parameter.setRootFolderInZip(folder + "/");

            zipFile.addFiles(srcFiles, parameter);

            return true;
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将指定的文件添加到现有的zip压缩文件的文件夹当中
     *
     * @param srcZip          源文件的zip
     * @param folderInZip     要添加到压缩文件中的指定文件夹
     * @param fileArrayInList 要添加到指定zip文件中的文件列表
     */
    public static boolean AddFilesToFolderInZip(File srcZip, String folderInZip, ArrayList<File> fileArrayInList) {

        // A null list is reported and returns false before the archive is opened.
        if (fileArrayInList == null) {
            System.out.println("AddFilesToFolderInZip: file list is null!");
            return false;
        }

        try {
            ZipFile zipFile = new ZipFile(srcZip.getAbsolutePath());
            ZipParameters parameter = new ZipParameters();
            parameter.setCompressionMethod(Zip4jConstants.COMP_STORE);
            parameter.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);
            parameter.setRootFolderInZip(folderInZip + "/");

            zipFile.addFiles(fileArrayInList, parameter);
            // Success means the archive still validates after the files are added, not only that
            // no exception was thrown.
            return zipFile.isValidZipFile();
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 去掉zip文件中的某个文件
     *
     * @param zipFileName 接受文件的包/  如果在META-INF文件夹下的独立文件写法为META-INF/xxxx/xxxxxxx
     * @param pathFileStr 要去掉文件的路径  如果在META-INF文件夹下的独立文件写法为META-INF/xxxx/xxxxxxx
     * @throws ZipException
     */
    public static void deleteFile(String zipFileName, String pathFileStr) throws ZipException {
        ZipFile zIPFile = new ZipFile(zipFileName);
        // Names are read as UTF-8 here, while the other helpers use GBK, which changes how
        // non-ASCII entry names are matched.
        zIPFile.setFileNameCharset("utf-8");// 指定编码格式
        checkzipFile(zIPFile);
        List fileHeaderList = zIPFile.getFileHeaders();// 获取该zip文件所有的fileHeader(文件头)
        for (int i = 0; i < fileHeaderList.size(); i++) {
            // 文件头就是标识文件属性 这里可以取出该zip文件的所有文件路径
            String pathFileName = ((FileHeader) fileHeaderList.get(i)).getFileName();
            LogUtils.i("ChannelUtils", "压缩包文件:" + pathFileName);
            // Matching is by suffix, and only the first hit is removed before returning: CERT.RSA
            // matches META-INF/CERT.RSA.
            if (pathFileName.endsWith(pathFileStr)) {
                // The removal is timed under its own tag and the elapsed time is logged.
                TimeTotalUtils total = new TimeTotalUtils();
                total.start("删除文件");
                zIPFile.removeFile(pathFileName);
                total.end("删除文件");
                LogUtils.i("ChannelUtils", total.getTotalTimeDesc("删除文件"));

                System.out.println(pathFileName + "文件删除成功！");
                LogUtils.i("ChannelUtils", pathFileName + "文件删除成功！");
                return;
            }
        }
        System.out.println("没有找到你要删除的文件！");
    }


    /**
     * 删除zip中指定文件夹的方法 前提是zip压缩文件中要存在这个文件夹才有效
     *
     * @param zipFileString 要删除文件夹的zip压缩文件
     * @param foldername    要删除的文件夹名
     * @throws ZipException
     */
    public static void deleteFolder(String zipFileString, String foldername) throws ZipException {
        // The trailing slash makes res match res/a.png but not resource/a.png.
        foldername = foldername + "/";
        ZipFile zIPFile = new ZipFile(zipFileString);
        zIPFile.setFileNameCharset("GBK");
        checkzipFile(zIPFile);
        // The folder must exist as its own directory entry; entries under a folder with no such
        // entry are not removed.
        if (zIPFile.getFileHeader(foldername) == null) {
            System.err.println("没有找到你要删除的文件夹！");
            return;
        }
        List fileHeaderList = zIPFile.getFileHeaders();
        for (int i = 0; i < fileHeaderList.size(); i++) {
            String pathFileName = ((FileHeader) fileHeaderList.get(i)).getFileName();
            System.out.println(pathFileName);
            if (pathFileName.startsWith(foldername)) {
                System.out.println("文件:" + pathFileName + "已删除！");
                zIPFile.removeFile(pathFileName);
                // Stepping the index back checks this slot again, which matters when a removal
                // shifts later headers down in this list.
                i--;
            }
        }
        System.out.println("删除成功！");
    }

    /**
     * 检验压缩文件是否合法
     *
     * @param zIPFile
     * @throws ZipException
     */
    private static void checkzipFile(ZipFile zIPFile) throws ZipException {
        // Used before any deletion: an invalid archive or a split archive is rejected with a
        // ZipException.
        if (!zIPFile.isValidZipFile()) {//判断文件是否是合法的zip文件
            throw new ZipException("此文件不存在或不合法!");
        }
        if (zIPFile.isSplitArchive()) {//判断当前压缩文件是否为分卷压缩文件
            throw new ZipException("此文件为分卷文件,不能删除!");
        }
    }
}
