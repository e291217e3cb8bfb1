/*
 * Holds the directory in which cached settings files are looked up.
 */
package settings;

import java.io.File;

public class EventWriter {
    public final File filesDir;

    public EventWriter(File filesDir) {
        this.filesDir = filesDir;
    }
}
