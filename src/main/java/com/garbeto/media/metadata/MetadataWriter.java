package com.garbeto.media.metadata;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a copy of an MP4 file with a metadata string added as a top-level 'udta' box (which
 * holds one 'desc' box of UTF-8 text). Players skip boxes they don't know, so the video plays as
 * before.
 */
public class MetadataWriter {
    public void write(Context context, String inputPath, String outputPath, String metadata) throws Exception {
        File input = new File(inputPath);
        if (!input.isFile()) {
            throw new IOException("No input file " + inputPath);
        }
        byte[] text = (metadata == null ? "" : metadata).getBytes(StandardCharsets.UTF_8);
        try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            writeBoxHeader(out, 8 + 8 + text.length, "udta");
            writeBoxHeader(out, 8 + text.length, "desc");
            out.write(text);
        }
    }

    private static void writeBoxHeader(OutputStream out, int size, String type) throws IOException {
        out.write(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size});
        out.write(type.getBytes(StandardCharsets.US_ASCII));
    }
}
