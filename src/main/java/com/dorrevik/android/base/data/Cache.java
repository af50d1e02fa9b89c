package com.dorrevik.android.base.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Response bodies by URL, one file per URL in a folder, named by the MD5 of the URL. Each file
 * starts with the time it was stored; an entry older than EXPIRED_TIME (one hour)
 * is expired.
 */
public class Cache {

    public static final long EXPIRED_TIME = 60 * 60 * 1000L;

    private final File mDir;

    public Cache(File dir) {
        mDir = dir;
    }

    public synchronized void put(String url, byte[] data) {
        mDir.mkdirs();
        File tmp = new File(mDir, fileName(url) + ".tmp");
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp));
            try {
                out.writeLong(System.currentTimeMillis());
                out.write(data);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(new File(mDir, fileName(url)))) {
                tmp.delete();
            }
        } catch (IOException e) {
            tmp.delete();
        }
    }

    /**
     * The stored body, or null when there is none or it has expired and ignoreExpiredTime is false.
     */
    public synchronized byte[] get(String url, boolean ignoreExpiredTime) {
        File file = new File(mDir, fileName(url));
        if (!file.isFile() || file.length() < 8) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                long time = in.readLong();
                if (!ignoreExpiredTime && System.currentTimeMillis() - time > EXPIRED_TIME) {
                    return null;
                }
                byte[] data = new byte[(int) file.length() - 8];
                in.readFully(data);
                return data;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static String fileName(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(url.hashCode());
        }
    }
}
