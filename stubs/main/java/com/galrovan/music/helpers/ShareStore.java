package com.galrovan.music.helpers;

import android.content.Context;

import com.utility.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside file transfer service that TransferHelper receives from (its SDK is
 * served nowhere): a folder-backed share store on this machine. Its root is the folder named by
 * the system property "galrovan.transfer.store" (default: "shares" in the app's files folder);
 * the files shared under a key are the files in the root's subfolder of that name.
 */
public class ShareStore {

    public static final String ROOT_PROPERTY = "galrovan.transfer.store";

    public static File getRoot(Context context) {
        String root = System.getProperty(ROOT_PROPERTY);
        return root != null ? new File(root) : new File(context.getFilesDir(), "shares");
    }

    /**
     * Copies the files shared under the key into destDir and returns the copies, or returns null
     * when the store holds no such key.
     */
    public static List<File> download(Context context, String key, File destDir) {
        File[] shared = new File(getRoot(context), key).listFiles(File::isFile);
        if (shared == null) return null;
        List<File> saved = new ArrayList<>();
        destDir.mkdirs();
        for (File file : shared) {
            File copy = new File(destDir, file.getName());
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                saved.add(copy);
            } catch (IOException e) {
                DebugLog.loge(e);
            }
        }
        return saved;
    }
}
