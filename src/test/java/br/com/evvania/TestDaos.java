package br.com.evvania;

import androidx.core.content.FileProvider;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/** The DAO singletons outlive a test (Robolectric keeps static state between tests) while each test has a fresh
 *  database and storage: call reset() before a test opens the database. FileProvider's static cache of storage
 *  roots is forgotten too, else files of a later test get no Uri. */
public final class TestDaos {
    private TestDaos() {}

    public static void reset() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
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
