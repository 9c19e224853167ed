/*
 * Two independent file helpers: one streams an HTTP response body to a path and reports success,
 * the other adds a text entry to a file in the app's private logs directory.
 */
package zenbeno.in.letoilcontrol.storage;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import okhttp3.ResponseBody;

public class FileUtils {
 /**
  * Overwrites filePath in 4 KB chunks. Returns false on any read, write or close error, which can
  * leave a partial file.
  */
 public static boolean writeResponseBody(ResponseBody body, String filePath) {
            try {
                File outputFile = new File(filePath);

                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    byte[] buffer = new byte[4096];

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(outputFile);

                    // Copies until read returns -1 and writes only the bytes read, so a 10000-byte
                    // body goes out as 4096, 4096 and 1808.
                    while (true) {
                        int read = inputStream.read(buffer);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(buffer, 0, read);

                    }

                    outputStream.flush();

                    // The finally block still closes both streams; if a close throws, this true is
                    // discarded and the outer catch returns false.
                    return true;
                } catch (IOException e) {
                    return false;
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } finally {
                        // The nested finally closes the output even when closing the input throws.
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                }
            } catch (IOException e) {
                return false;
            }
        }

    public static void generateFileOnMemory(Context context, String fileName, String msg) {
        try {
            // getFilesDir is the app's internal storage; if mkdirs fails, the error shows up as an
            // IOException when the writer opens the file.
            File root = new File(context.getFilesDir(), "logs");
            if (!root.exists()) {
                root.mkdirs();
            }
            File f = new File(root, fileName);
            // A new file gets the message alone and an existing one gets a newline then the
            // message, so entries are separated, not terminated: writing a then b leaves a, a
            // newline, b.
            if(!f.exists())
            {
                FileWriter writer = new FileWriter(f);
                try {
                    writer.append(msg);
                } finally {
                    writer.close();
                }
            }else
            {
                FileOutputStream fos = new FileOutputStream(f,true);

                OutputStreamWriter writer = new OutputStreamWriter(fos);
                try {
                    writer.append("\n");
                    writer.append(msg);
                } finally {
                    writer.close();
                    fos.close();
                }

            }

        } catch (IOException e) {
            // Failures are only printed, and the caller gets no signal.
            e.printStackTrace();
        }

    }
}
