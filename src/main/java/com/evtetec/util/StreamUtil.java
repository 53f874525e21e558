/*
 * Copies an input stream to an output stream in chunks, with an 8192-byte buffer by default, and
 * closes both streams afterwards whether or not the copy succeeds.
 */
package com.evtetec.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

    public static void exchangeStream(InputStream in, OutputStream out) throws IOException {
        exchangeStream(in, out, 8192);
    }

    /**
     * 把输入流的内容全部写入输出流, 然后关闭两个流
     */
    public static void exchangeStream(InputStream in, OutputStream out, int bufferSize) throws IOException {
        try {
            // A zero or negative size falls back to 8192 bytes. An empty buffer would make read
            // return 0 forever, so the loop would never end.
            byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            // The nested finally closes out even when closing in throws.
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }
}
