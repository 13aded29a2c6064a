// Stand-in for the host application's class org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration.
package org.jkiss.dbeaver.model.connection;

import java.util.HashMap;
import java.util.Map;

public class DBPConnectionConfiguration {
    private String hostName;
    private String hostPort;
    private String databaseName;
    private String userName;
    private String userPassword;
    private final Map<String, String> providerProperties = new HashMap<>();
    private final Map<String, String> authProperties = new HashMap<>();

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostPort() {
        return hostPort;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getProviderProperty(String name) {
        return providerProperties.get(name);
    }

    public void setProviderProperty(String name, String value) {
        providerProperties.put(name, value);
    }

    public String getAuthProperty(String name) {
        return authProperties.get(name);
    }

    public void setAuthProperty(String name, String value) {
        authProperties.put(name, value);
    }

    public Map<String, String> getAuthProperties() {
        return authProperties;
    }
}
