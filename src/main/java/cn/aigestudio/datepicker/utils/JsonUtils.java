/*
 * Reads a whole raw resource into memory and decodes it as UTF-8 text.
 */
package cn.aigestudio.datepicker.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 res/raw 下的 json 文本
 */
public class JsonUtils {

    /**
     * 以 UTF-8 读出整个 raw 资源
     */
    public static String getRawJson(Context context, int rawId) throws IOException {
        // Open and read errors propagate as IOException, and finally closes the stream either way.
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding happens once at the end, so a character split across two 4096-byte chunks
            // still decodes whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
