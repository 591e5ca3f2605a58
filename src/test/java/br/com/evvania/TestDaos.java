package br.com.evvania;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import com.squareup.picasso.PicassoProvider;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import org.robolectric.Robolectric;

/** The DAO singletons outlive a test (Robolectric keeps static state between tests) while each test has a fresh
 *  database and storage: call reset() before a test opens the database. FileProvider's static cache of storage
 *  roots is forgotten too, else files of a later test get no Uri, and so is the view-model factory that holds an
 *  earlier test's Application. Picasso gets its context from its provider, as the manifest gives it on a device. */
public final class TestDaos {
    private TestDaos() {}

    public static void reset() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        for (String f : new File("target/classes/br/com/evvania/dao").list()) {
            if (f.contains("$")) continue;
            Class<?> c = Class.forName("br.com.evvania.dao." + f.replace(".class", ""));
            for (Field field : c.getDeclaredFields())
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
        }
    }
}
