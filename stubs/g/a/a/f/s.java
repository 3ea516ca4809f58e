// Stand-in for the OpenVPN engine's log settings (the engine is not rebuilt here): it keeps the
// folder that the engine's log cache would use.
package g.a.a.f;

import java.io.File;

public class s {
    public static File logDir;

    public static void h(File dir) {
        logDir = dir;
    }
}
