/*
 * Compresses and decompresses whole byte arrays in memory with the GZIP streams from
 * java.util.zip.
 */
package com.uc.sticker.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static byte[] gzipCompress(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gos;
        try {
            // Closing the GZIPOutputStream before toByteArray flushes the remaining data and
            // writes the trailer; an IOException gives null.
            gos = new GZIPOutputStream(baos);
            gos.write(data);
            gos.close();
            data = baos.toByteArray();
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] gzipDecompress(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            // The first two bytes are combined little-endian to compare against GZIP_MAGIC, so
            // gzip input starting 0x1f, 0x8b matches, and any other input is returned unchanged. A
            // one-byte array throws on data[1], and the catch turns that into null.
            int type = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
            if (type == GZIPInputStream.GZIP_MAGIC) {
                GZIPInputStream gis = new GZIPInputStream(bais);
                byte[] buffer = new byte[256];
                // Copies at most 256 bytes per pass until read returns -1 at the end of the
                // stream.
                for (int n; (n = gis.read(buffer)) >= 0;) {
                    baos.write(buffer, 0, n);
                }
                data = baos.toByteArray();
            } else {
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return data;
    }
}
