/*
 * Checks that the manifest gives this app exactly one launcher activity and that it is ActLogin,
 * then starts that activity by the name the package manager returned, with a TestServer's address
 * stored as the server preference. After the main looper drains, the window's decor view is drawn
 * into a PNG and every visible text is printed. The activity under test is therefore whatever a
 * launcher would open, not a class fixed in the test. printTexts walks the view tree depth-first
 * to print what the screen shows.
 */
package br.com.evvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import br.com.evvania.view.ActLogin;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher activity that the manifest names, with the replacement web service running. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {

    @Test
    public void launcherFromManifestStartsAndShowsItsScreen() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own activities, so launcher entries from other
        // packages can't change the count of one.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        String name = found.get(0).activityInfo.name;
        assertEquals(ActLogin.class.getName(), name);

        try (TestServer server = TestServer.start()) {
            // commit() writes synchronously, so the address is stored before the activity is
            // created and reads it.
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("pref_key_servidor", server.address()).commit();
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            // The intent keeps the MAIN action and LAUNCHER category, so the activity gets the
            // same intent a home screen sends; setup() takes it through create, start, resume and
            // visible.
            try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, main.setClassName(ctx, name)).setup()) {
                // Runs tasks posted to the main looper, such as layout or work started in
                // onCreate, before the window size is read.
                shadowOf(Looper.getMainLooper()).idle();
                View decor = c.get().getWindow().getDecorView();
                // createBitmap throws on a zero size; the class qualifiers give 360x640dp at xhdpi
                // (2x), so about 720x1280 pixels.
                assertTrue(decor.getWidth() > 0 && decor.getHeight() > 0);
                Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bmp));
                // StartApp sets screenshot.dir from its first argument; otherwise the file goes
                // under target/screenshots relative to the working directory.
                File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png");
                out.getParentFile().mkdirs();
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    // PNG is lossless, so the quality of 100 has no effect; compress returns false
                    // when writing fails.
                    assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
                }
                System.out.println("SCREEN " + name + " -> " + out.getAbsolutePath());
                printTexts(decor);
                // Reads the next started intent without consuming it; it is null when the screen
                // opened nothing, for example did not forward past login.
                Intent next = shadowOf(c.get()).peekNextStartedActivity();
                if (next != null) System.out.println("OPENS " + next.getComponent().getClassName());
            }
        }
    }

    /**
     * A view that is INVISIBLE or GONE is skipped with its whole subtree; an empty text falls back
     * to the hint, so empty input fields still print their prompt.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) System.out.println("TEXT " + s);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
