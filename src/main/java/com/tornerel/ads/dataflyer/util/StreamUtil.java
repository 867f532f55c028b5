/*
 * Reads a whole stream into one String using the given charset.
 */
package com.tornerel.ads.dataflyer.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public final class StreamUtil {
  /**
   * 从流中读取 String
   *
   * @param charset <code>Charset</code>
   * @return 读取到的 String
   */
  public static String readText(InputStream is, Charset charset) {
    InputStreamReader reader = null;
    try {
      reader = new InputStreamReader(is, charset);
      StringBuilder sb = new StringBuilder();
      BufferedReader bufferedReader = new BufferedReader(reader);

      // Lines are joined without their line breaks, so "a\nb" comes back as "ab".
      String line = bufferedReader.readLine();
      while (line != null) {
        sb.append(line);
        line = bufferedReader.readLine();
      }
      return sb.toString();
    } catch (Exception | Error e) {
      e.printStackTrace();
      return null;
    } finally {
      try {
        if (reader != null) {
          // Closing the reader also closes the stream that was passed in.
          reader.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
