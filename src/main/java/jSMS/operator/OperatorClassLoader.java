/*
 * Loads classes from a directory used as the classpath root and exposes findClass publicly,
 * casting its result to an AbstractOperator subclass type.
 */
package jSMS.operator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class OperatorClassLoader extends URLClassLoader {
    public OperatorClassLoader(File dir) throws MalformedURLException {
        super(new URL[] { dir.toURL() });
    }

    @Override
    public Class<? extends AbstractOperator> findClass(String name) throws ClassNotFoundException {
        return (Class<? extends AbstractOperator>) super.findClass(name);
    }
}
