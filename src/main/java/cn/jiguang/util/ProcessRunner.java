/*
 * Runs an external command and can collect its standard output lines. execCommand first launches
 * the array as given; if launching throws, it retries with two fixed leading elements followed by
 * only cmd[0]. With a nonzero stream flag the output is read line by line into a list; readers are
 * closed and the process destroyed in finally, and failures are only logged.
 */
package cn.jiguang.util;

import cn.jiguang.log.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessRunner {
    public static List<String> execCommand(String[] cmd, int stream) {
        Process process = null;
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;
        List<String> result = null;
        // Log texts are built once per call and interned.
        final String prefix = decodeText("").intern();
        final String suffix1 = decodeText("").intern();
        final String suffix2 = decodeText("").intern();
        // stream 0 means output is never read and the result stays null; any other value yields a
        // list, possibly empty when the command fails.
        if (stream != 0) {
            result = new ArrayList<String>();
        }
        try {
            try {
                process = Runtime.getRuntime().exec(cmd);
            } catch (Throwable e) {
                // retry with the first command element behind a fixed two-part prefix
                String[] commands = new String[3];
                // The retry keeps only cmd[0], so any later arguments are dropped; an empty cmd
                // throws here and is caught below.
                System.arraycopy(new String[]{decodeText("").intern(), decodeText("").intern()}, 0, commands, 0, 2);
                System.arraycopy(cmd, 0, commands, 2, 1);
                process = Runtime.getRuntime().exec(commands);
            }
            if (stream != 0) {
                streamReader = new InputStreamReader(process.getInputStream());
                bufferedReader = new BufferedReader(streamReader);
                String line;
                // readLine blocks until the process closes its standard output; standard error is
                // never read.
                while ((line = bufferedReader.readLine()) != null) {
                    result.add(line);
                }
            }
        } catch (IOException e) {
            // Both catch branches log the same text: the command array and the error message.
            Logger2.debug(suffix2, prefix + Arrays.toString(cmd) + decodeText("").intern() + e.getMessage());
        } catch (Throwable e) {
            Logger2.debug(suffix2, prefix + Arrays.toString(cmd) + decodeText("").intern() + e.getMessage());
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (streamReader != null) {
                    streamReader.close();
                }
            } catch (IOException e) {
                Logger2.debug(suffix2,suffix1 + e.getMessage());
            }
            if (process != null) {
                // Destroying after reading ends the process if it is still running, also after a
                // failed read.
                process.destroy();
            }
        }

        return result;
    }

    private static String decodeText(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: {
                    result.append((char) (chars[i] ^ 0x33f01));
                    break;
                }
                case 1: {
                    result.append((char) (chars[i] ^ 0x581c5e28));
                    break;
                }
                case 2: {
                    result.append((char) (chars[i] ^ 0x1c085b82));
                    break;
                }
                default: {
                    result.append((char) ~chars[i]);
                    break;
                }
            }

        }
        return result.toString();
    }
}
