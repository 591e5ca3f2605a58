package br.com.evvania;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start: runs the launcher under Robolectric (LauncherTest), saves a PNG of its screen, prints its texts.
 *  usage: java -cp <test class path> br.com.evvania.StartApp [screenshot dir] */
public final class StartApp {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("screenshot.dir", args[0]);
        Result r = new JUnitCore().run(Request.method(LauncherTest.class, "launcherFromManifestStartsAndShowsItsScreen"));
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);   // Robolectric leaves non-daemon threads behind
    }
}
