package br.com.evvania;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** The DAO singletons outlive a test (Robolectric keeps static state between tests) while each test has a fresh
 *  database: call reset() before a test opens the database. */
public final class TestDaos {
    private TestDaos() {}

    public static void reset() throws Exception {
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
