/*
 * Static helpers for external storage: mount state, paths, free space and file sizes. The
 * free-space methods pick a filesystem root, read it through StatFs and keep four blocks in
 * reserve. getFileSize walks a tree recursively and sums sizes in megabytes.
 */
package cn.aldevia.admin.karassnsecurity.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

/**
 * SD卡相关辅助类
 */
public class SDCardUtils {
    private SDCardUtils() {
        // Throwing as well as being private stops instantiation even through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 判断SDCard是否可用
     *
     * @return
     */
    public static boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * @param name 生成的文件名称
     * @return
     */
    public static File getPicturesDir(String name) {
        File path = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), name);

        // mkdirs also returns false when the directory already exists, so the error is logged on
        // every call after the first; the path is returned either way.
        if (!path.mkdirs()) {
            Log.e("TAG", "Directory not created");
        }
        return path;
    }

    /**
     * 获取SD卡根目录路径
     *
     * @return
     */
    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator;
    }

    /**
     * 获取当前SD卡的可用空间
     *
     * @return b
     */
    public static long getAvailableSize() {
        long availableSize = 0;
        long availableBlocks = 0;
        if (isSdCardMounted()) {
            StatFs fs = new StatFs(getSdCardPath());
            // Four blocks are held back, so 1000 free blocks of 4096 bytes give 996 × 4096 =
            // 4,079,616. The product is computed as a long. When the card is not mounted the
            // result is 0.
            availableBlocks = fs.getAvailableBlocks() - 4L;
            availableSize = fs.getBlockSize() * availableBlocks;
        }
        return availableSize;
    }

    public static long getAvailableSizeForPath(String path) {
        String dir;
        // Prefix match against the SD root, which ends with a separator. A path under that root is
        // measured on the SD card, and any other path is measured on the data partition.
        if(path.startsWith(getSdCardPath())){
            dir = getSdCardPath();
        } else {
            dir = Environment.getDataDirectory().getAbsolutePath();
        }

        StatFs fs = new StatFs(dir);
        long availableBlocks = fs.getAvailableBlocks() - 4L;
        return fs.getBlockSize() * availableBlocks;
    }

    /**
     * 获取系统存储路径
     *
     * @return
     */
    public static String getRootPath() {
        return Environment.getRootDirectory().getAbsolutePath();
    }

    /**
     * 计算文件大小
     *
     * @param file
     * @return M
     */
    public static double getFileSize(File file) {
        double size = 0;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children == null) {
                    return size;
                }
                for (File child : children) {
                    size += getFileSize(child);
                }
            } else {
                // Bytes to megabytes, so 1,572,864 bytes gives 1.5. Null or missing files and
                // unreadable directories, whose listFiles returns null, count as 0.
                size = file.length() / 1024.0 / 1024.0;
            }
        }
        return size;
    }
}
