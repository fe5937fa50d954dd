/*
 * File helpers used for the persisted device id: an existence check, reading a whole file into a
 * string, and writing a string through a temporary file that is then renamed onto the target.
 * Failures are printed and reported as null or false instead of thrown, except that creating the
 * temporary file can throw IOException.
 */
package com.oppo.library.openid;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static boolean isFileExists(String path) {
        // An empty or null path counts as missing.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            if (!new File(path).exists()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Returns null for a null or missing file or on a read error. Otherwise it returns the whole
     * content, read in 40960-byte chunks and decoded with the platform default charset.
     */
    public static String readFileContent(File file) {
        FileInputStream fileInputStream = null;
        if (file == null || !file.exists()) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int BUFFER_SIZE = 40960;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            fileInputStream = new FileInputStream(file);
            while (true) {
                int l = fileInputStream.read(buffer);
                if (l == -1) {
                    break;
                }
                outputStream.write(buffer, 0, l);
            }
            fileInputStream.close();
            outputStream.close();
            return outputStream.toString();
        } catch (Exception e) {
            e.printStackTrace();
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
            return null;
        } catch (Throwable th) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }
    }

    public static boolean writeStringToFile(String str, String path) throws IOException {
        // An empty content or path returns false before any file is touched.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(str)) {
            return false;
        }
        // Encoded with the platform default charset, matching how readFileContent decodes.
        byte[] content = str.getBytes();
        File targetFile = new File(path);
        // For a target named id, the bytes first go to id.tmp in the same directory.
        File tmpFile = new File(targetFile.getAbsolutePath() + ".tmp");
        if (!tmpFile.exists()) {
            // createNewFile may throw IOException, which propagates to the caller.
            if (!tmpFile.createNewFile()) {
                return false;
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmpFile);
            fos.write(content);
            fos.flush();
            fos.close();
            // Write to a temporary file first, then move it over the target.
            tmpFile.renameTo(targetFile);
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value reflects the write to the temporary file; the outcome of renameTo
            // does not change it.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
            return false;
        } catch (Throwable th) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }
    }
}
