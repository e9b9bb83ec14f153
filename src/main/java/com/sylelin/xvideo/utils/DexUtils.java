package com.sylelin.xvideo.utils;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

/**
 * Adds the classes of a dex/apk file to the app class loader, so they can be reached by name.
 */
public class DexUtils {

    /**
     * Loads the file with a DexClassLoader and appends its dex elements to those of the app class
     * loader (BaseDexClassLoader.pathList.dexElements).
     */
    public static void addDex(String path) throws Exception {
        ClassLoader appLoader = DexUtils.class.getClassLoader();
        DexClassLoader dexLoader = new DexClassLoader(path, new File(path).getParent(), null, appLoader);
        Object appPathList = getField(BaseDexClassLoader.class, "pathList", appLoader);
        Object dexPathList = getField(BaseDexClassLoader.class, "pathList", dexLoader);
        Object appElements = getField(appPathList.getClass(), "dexElements", appPathList);
        Object dexElements = getField(dexPathList.getClass(), "dexElements", dexPathList);
        int appLength = Array.getLength(appElements);
        int dexLength = Array.getLength(dexElements);
        Object elements = Array.newInstance(appElements.getClass().getComponentType(), appLength + dexLength);
        System.arraycopy(appElements, 0, elements, 0, appLength);
        System.arraycopy(dexElements, 0, elements, appLength, dexLength);
        Field field = appPathList.getClass().getDeclaredField("dexElements");
        field.setAccessible(true);
        field.set(appPathList, elements);
    }

    private static Object getField(Class<?> clazz, String name, Object target) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
