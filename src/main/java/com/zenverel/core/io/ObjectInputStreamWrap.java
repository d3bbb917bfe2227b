package com.zenverel.core.io;

import com.zenverel.core.CoreData;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

/**
 * An ObjectInputStream that resolves class names first among the given classes and those
 * registered with CoreData.registerClass, then through the class loader of the first given class
 * (or of this library), so stored objects load whichever thread reads them.
 */
public class ObjectInputStreamWrap extends ObjectInputStream {
    private final Map<String, Class<?>> classes = new HashMap<>();
    private final ClassLoader loader;

    public ObjectInputStreamWrap(InputStream in, Class<?>... classes) throws IOException {
        super(in);
        for (Class<?> clazz : classes) {
            this.classes.put(clazz.getName(), clazz);
        }
        loader = classes.length > 0 ? classes[0].getClassLoader() : ObjectInputStreamWrap.class.getClassLoader();
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        Class<?> clazz = classes.get(name);
        if (clazz == null) {
            clazz = CoreData.getRegisteredClass(name);
        }
        if (clazz != null) {
            return clazz;
        }
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException e) {
            return super.resolveClass(desc);
        }
    }
}
