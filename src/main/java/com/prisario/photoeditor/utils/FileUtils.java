/*
 * Path and file helpers: turning a path string into a File, pulling the name, parent folder and
 * extension out of a path, checking existence and type, listing folder contents and building local
 * paths for downloaded resources. The string helpers split only on '/', while getParentDirName
 * goes through File and its separator. Every method is static and stateless, and on empty input
 * most return null, an empty string or a default instead of throwing.
 */
package com.prisario.photoeditor.utils;

import android.text.TextUtils;

import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUtils {

    /**
     * Null for a null or empty path, so the result can go straight to isFileExisting.
     */
    public static File toFile(String filePath) {
        return !TextUtils.isEmpty(filePath) ? new File(filePath) : null;
    }

    /**
     * Takes the text after the last '/', and without the extension also drops everything from that
     * text's last dot: '/a/pic.tar.gz' gives 'pic.tar.gz', or 'pic.tar'. A path with no '/', such
     * as 'pic.jpg', yields an empty string.
     */
    public static String getFileName(String filePath, boolean isWithExtName) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int beginPos = filePath.lastIndexOf("/");
        if (beginPos != -1) {
            String str = filePath.substring(beginPos + 1);
            if (isWithExtName) {
                return str;
            }
            int dotPos = str.lastIndexOf(".");
            return dotPos != -1 ? str.substring(0, dotPos) : str;
        }
        return "";
    }

    /**
     * Returns only the last folder name: '/sdcard/DCIM/x.jpg' has the parent '/sdcard/DCIM' and
     * yields 'DCIM'. A bare name such as 'x.jpg' has no parent and yields null.
     */
    public static String getParentDirName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String parentDir = new File(filePath).getParent();
        if (parentDir == null) {
            return null;
        }
        int beginPos = parentDir.lastIndexOf(File.separator) + 1;
        return parentDir.substring(beginPos);
    }

    /**
     * Falls back to 'jpg' when the path is empty, has no '/', or has no dot after its last '/'.
     * Case is kept, so '/a/b.PNG' gives 'PNG'.
     */
    public static String getFileExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "jpg";
        }
        int beginPos = filePath.lastIndexOf("/");
        if (beginPos != -1) {
            String str = filePath.substring(beginPos + 1);
            int dotPos = str.lastIndexOf(".");
            if (dotPos != -1) {
                return str.substring(dotPos + 1);
            }
        }
        return "jpg";
    }

    public static boolean isExistingDirectory(File file) {
        return isFileExisting(file) && file.isDirectory();
    }

    public static boolean isFileExisting(File file) {
        return file != null && file.exists();
    }

    public static boolean isExistingPath(String filePath) {
        return isFileExisting(toFile(filePath));
    }

    public static boolean isSvgPath(String filePath) {
        return !TextUtils.isEmpty(filePath) && filePath.toLowerCase().endsWith(".svg");
    }

    public static boolean isTifPath(String filePath) {
        return !TextUtils.isEmpty(filePath) && filePath.toLowerCase().endsWith(".tif");
    }

    /**
     * Joins each bean's relative url to the resource base url, takes the file name from that url,
     * and places it in a typeId subfolder under the background folder (type 0) or the sticker
     * folder (type 1). Any other type adds nothing, so the result can be shorter than the input.
     */
    public static List<String> buildDownloadPaths(List<DownloadBean.GroupBean.DataListBean> downloadList, String typeId, int type) {
        List<String> list = new ArrayList<>();
        for (DownloadBean.GroupBean.DataListBean bean : downloadList) {
            String url = DownloadUrls.resourceBaseUrl + bean.getUrl();
            switch (type) {
                case 0:
                    list.add(DownloadUrls.backgroundDir + typeId + "/" + DownloadManager.getFileNameFromUrl(url));
                    break;
                case 1:
                    list.add(DownloadUrls.stickerDir + typeId + "/" + DownloadManager.getFileNameFromUrl(url));
                    break;
            }
        }
        return list;
    }

    /**
     * Depth-first listing: each entry is added before the entries inside it, so a folder always
     * comes before its children. Returns null when the argument is null, does not exist or is not
     * a directory.
     */
    public static List<File> listFilesRecursive(File file) {
        if (file == null || !isExistingDirectory(file)) {
            return null;
        }
        List<File> list = new ArrayList<>();
        for (File subFile : file.listFiles()) {
            list.add(subFile);
            if (subFile.isDirectory()) {
                list.addAll(listFilesRecursive(subFile));
            }
        }
        return list;
    }

    /**
     * With isRecursive false, returns only the direct children of root, in the order
     * File.listFiles gives them; returns null under the same conditions as the recursive form.
     */
    public static List<File> listFiles(File root, boolean isRecursive) {
        if (isRecursive) {
            return listFilesRecursive(root);
        }
        if (root != null && isExistingDirectory(root)) {
            List<File> fileList = new ArrayList<>();
            Collections.addAll(fileList, root.listFiles());
            return fileList;
        }
        return null;
    }
}
