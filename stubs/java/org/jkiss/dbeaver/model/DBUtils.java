// Stand-in for the host application's class org.jkiss.dbeaver.model.DBUtils: meta sessions on the
// data source's connection, and identifier quoting.
package org.jkiss.dbeaver.model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBUtils {

    public static DBCSession openMetaSession(DBRProgressMonitor monitor, DBSObject object, String task) {
        PostgreDataSource dataSource = (PostgreDataSource) object.getDataSource();
        return wrap(JDBCSession.class, dataSource.getConnection(), monitor);
    }

    /**
     * Wraps a driver object in the JDBC interface of the same name here: calls go to the driver,
     * results that have such an interface are wrapped too.
     */
    private static <T> T wrap(Class<T> type, Object target, DBRProgressMonitor monitor) {
        Class<?> sqlType = Arrays.stream(type.getInterfaces())
            .filter(i -> i.getPackageName().equals("java.sql")).findFirst().orElseThrow();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("getProgressMonitor")) {
                return monitor;
            }
            if (type == JDBCSession.class && method.getName().equals("close")) {
                return null;
            }
            Method targetMethod = method.getDeclaringClass() == Object.class ?
                method : sqlType.getMethod(method.getName(), method.getParameterTypes());
            Object result;
            try {
                result = targetMethod.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Class<?> resultType = method.getReturnType();
            return result != null && resultType.getPackage() == type.getPackage() ? wrap(resultType, result, monitor) : result;
        }));
    }

    public static String getQuotedIdentifier(DBSObject object) {
        return getQuotedIdentifier(object.getDataSource(), object.getName());
    }

    /**
     * Lower-case plain names stay as they are; any other name is put in double quotes.
     */
    public static String getQuotedIdentifier(DBPDataSource dataSource, String name) {
        // Only case and characters decide here, so a reserved word such as select stays bare; the
        // host application also quotes the dialect's keywords.
        if (name.matches("[a-z_][a-z0-9_$]*")) {
            return name;
        }
        return '"' + name.replace("\"", "\"\"") + '"';
    }
}
