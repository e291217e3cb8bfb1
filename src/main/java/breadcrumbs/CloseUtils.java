/*
 * Adds stream reading and a close helper on top of the shared close-and-log utility.
 */
package breadcrumbs;

import java.io.Closeable;
import java.io.InputStream;
import java.util.Scanner;

public class CloseUtils extends app.util.CloseUtils {
    public static String readFully(InputStream in) {
        // The \A delimiter matches only at the start of input, so the whole stream is one token;
        // hasNext guards an empty stream, on which next would throw.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    public static void closeOrLog(Closeable closeable, String message) {
        close(closeable, message);
    }
}
