package com.meldaria.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Resources and classes seen through the current thread's context class loader.
 */
public class ClasspathUtils {

  /**
   * The first resource of that name, or null when there is none.
   */
  static public InputStream getFirtResourceInputStream(String name) {
    // Null also when the thread has no context class loader resources of that name; a missing
    // resource is never an exception here.
    return getContextClassLoader().getResourceAsStream(name);
  }

  /**
   * One stream for every resource of that name on the class path.
   */
  static public List<InputStream> getResourceInputStream(String name) throws IOException {
    List<InputStream> result = new ArrayList<InputStream>();
    // Every match the loader and its parents can see, in the loader's order; the caller owns and
    // must close each returned stream.
    Enumeration<URL> urls = getContextClassLoader().getResources(name);
    while (urls.hasMoreElements()) {
      result.add(urls.nextElement().openStream());
    }
    return result;
  }

  static public Class getClassFromContextClassLoader(String className) throws ClassNotFoundException {
    // Passing true initializes the class, so its static initializers run on this call.
    return Class.forName(className, true, getContextClassLoader());
  }

  static private ClassLoader getContextClassLoader() {
    // Read on every call, so a loader set on the thread later is used by later calls.
    return Thread.currentThread().getContextClassLoader();
  }
}
