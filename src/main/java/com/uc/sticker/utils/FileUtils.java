/*
 * Helpers for paths, URL file names and streams. The path helpers split on the last separator and
 * hand back empty input unchanged. The stream readers read a length-prefixed byte block, fill a
 * buffer until end of stream, and read an optional UTF string.
 */
package com.uc.sticker.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    public static String getUrlFileName(String url) {
        int pos = url.lastIndexOf("/");
        String file;
        int p2 = url.indexOf("?");
        if (p2 == -1) {
            file = url.substring(pos + 1);
        } else {
            file = url.substring(url.lastIndexOf("/", p2) + 1, p2);
        }
        return file;
    }

    /**
     * Only the last dot counts: "a.tar.gz" becomes "a.tar", and ".nomedia" becomes empty.
     */
    public static String removeExtension(String filename) {

        if (!TextUtils.isEmpty(filename)) {
            int pos = filename.lastIndexOf(".");
            if (pos != -1)
                filename = filename.substring(0, pos);
        }

        return filename;
    }

    /**
     * A missing path counts as already deleted and returns true. Directories are emptied depth
     * first, and the walk stops at the first child that fails to delete.
     */
    public static boolean deleteRecursively(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return false;
        File file = new File(filePath);
        if (!file.exists())
            return true;
        if (file.isFile())
            return file.delete();
        File[] files = file.listFiles();
        for (File f : files) {
            if (!deleteRecursively(f.getAbsolutePath()))
                return false;
        }
        return file.delete();
    }

    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return false;
        return new File(filePath).exists();
    }

    /**
     * 确定指定文件所在目录已存在（存在则不做处理，否则创建）
     */
    public static boolean ensureParentDirExists(String filePath) {
        // A path with no separator has an empty parent, so the result is false.
        String parentDir = getParentDir(filePath);
        if (TextUtils.isEmpty(parentDir))
            return false;

        File dir = new File(parentDir);
        // True if the directory already exists, or if mkdirs creates it together with any missing
        // ancestors.
        return dir.exists() && dir.isDirectory() || dir.mkdirs();
    }

    public static String getParentDir(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // An existing directory counts as its own parent: "/sdcard/x" returns itself when x is
            // a directory and "/sdcard" otherwise.
            if (!(file.exists() && file.isDirectory())) {
                int pos = filePath.lastIndexOf(File.separator);
                filePath = pos == -1 ? "" : filePath.substring(0, pos);
            }
        }

        return filePath;
    }

    /**
     * 从属性path得到文件名
     */
    public static String getFileName(String path) {
        if (!TextUtils.isEmpty(path)) {
            int pos = path.lastIndexOf(File.separator);
            if (pos != -1) {
                path = path.substring(pos + 1);
            }
        }

        return path;
    }

    public static byte[] readByteArray(DataInputStream dis) throws Exception {
        byte[] ret = null;
        // The length is read first as a 4-byte big-endian int. A length of -1 or above 1 MB
        // returns null, and the stream stays positioned right after the length.
        int len = dis.readInt();
        // 长度超过1MB时不读取
        if (len != -1 && len <= 1048576) {
            ret = new byte[len];
            readFully(dis, ret);
        }
        return ret;
    }

    /**
     * Any existing target is deleted before the rename. The result is false when the source is
     * missing, the parent directory cannot be made, renameTo fails, or an exception is caught.
     */
    public static boolean renameFile(String oldPath, String newPath) {
        try {
            File file = new File(oldPath);
            if (file.exists()) {
                //先删除目标文件
                File srcFile = new File(newPath);
                if (srcFile.exists())
                    srcFile.delete();

                //确定目标文件所在目录存在
                if (!ensureParentDirExists(newPath)) {
                    return false;
                }
                return file.renameTo(srcFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读满缓冲区，流提前结束时直接返回
     */
    public static void readFully(InputStream is, byte[] buf) throws Exception {
        int len = 0, sum = 0, offset = 0;
        len = buf.length;

        // read may return fewer bytes than asked, so each chunk moves the offset forward. At end
        // of stream the method returns with the buffer only partly filled, and the caller gets no
        // signal.
        while ((offset = is.read(buf, sum, len - sum)) != -1) {
            sum += offset;
            if (sum == len) {
                break;
            }
        }
    }

    /**
     * 从文件路径获取文件名(不含扩展名)
     */
    public static String getBaseName(String path) {
        // "/x/y/a.tar.gz" gives "a.tar.gz" and then "a.tar".
        String fileName = getFileName(path);
        return removeExtension(fileName);
    }

    public static String readUtfOrNull(DataInputStream dis) throws Exception {
        String value = null;
        try {
            // Only end of stream becomes null; other IO errors still propagate.
            value = dis.readUTF();
        } catch (EOFException e) {
            // 流已结束，返回null
        }
        return value;
    }

    public static String readFileText(File file) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            // The reader uses the platform default charset. Every line gets "\n" appended,
            // including the last, so "a\nb" reads back as "a\nb\n".
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = reader.readLine()) != null)
                sb.append(line).append('\n');
        } catch (Exception e) {
            // 读取失败时返回已读取的内容
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // 忽略关闭异常
                }
            }
        }
        return sb.toString();
    }

}
