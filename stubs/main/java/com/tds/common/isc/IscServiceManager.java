// Stand-in for TapTap's ISC (inter-SDK call) registry: finds the @IscService class among the class names listed in the
// resource files META-INF/isc-services, then its static @IscMethod method, and invokes it with the arguments.
package com.tds.common.isc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Enumeration;

public class IscServiceManager {
    private static final String SERVICES_FILE = "META-INF/isc-services";

    public static Service service(String name) {
        return new Service(name);
    }

    public static class Service {
        private final String name;

        Service(String name) {
            this.name = name;
        }

        public ServiceMethod method(String methodName) {
            return new ServiceMethod(name, methodName);
        }
    }

    public static class ServiceMethod {
        private final String serviceName;
        private final String methodName;

        ServiceMethod(String serviceName, String methodName) {
            this.serviceName = serviceName;
            this.methodName = methodName;
        }

        public Object call(Object... args) throws IscException {
            Class<?> serviceClass = findService(serviceName);
            for (Method method : serviceClass.getMethods()) {
                IscMethod iscMethod = method.getAnnotation(IscMethod.class);
                if (iscMethod != null && iscMethod.value().equals(methodName) && Modifier.isStatic(method.getModifiers())) {
                    try {
                        return method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw new IscException(serviceName + "." + methodName + " failed", e.getCause());
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                        throw new IscException(serviceName + "." + methodName + " failed", e);
                    }
                }
            }
            throw new IscException("no method " + methodName + " in service " + serviceName);
        }
    }

    private static Class<?> findService(String name) throws IscException {
        ClassLoader loader = IscServiceManager.class.getClassLoader();
        try {
            Enumeration<URL> files = loader.getResources(SERVICES_FILE);
            while (files.hasMoreElements()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(files.nextElement().openStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (line.isEmpty()) {
                            continue;
                        }
                        Class<?> type = Class.forName(line, true, loader);
                        IscService service = type.getAnnotation(IscService.class);
                        if (service != null && service.value().equals(name)) {
                            return type;
                        }
                    }
                } finally {
                    reader.close();
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IscException("cannot read " + SERVICES_FILE, e);
        }
        throw new IscException("no service " + name);
    }
}
