// Stand-in for the host node runtime: message texts read from <ClassName>.properties beside the class.
package com.tibco.ep.dtm.logging;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

public class MessageBundle {
    /** Sets each public static String field of the class from the text of the same key. */
    public static void initializeMessages(Class<?> bundle) {
        Properties texts = new Properties();
        try (InputStream in = bundle.getResourceAsStream(bundle.getSimpleName() + ".properties")) {
            texts.load(in);
            for (Field field : bundle.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    field.set(null, texts.getProperty(field.getName()));
                }
            }
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot load the messages of " + bundle.getName(), e);
        }
    }
}
