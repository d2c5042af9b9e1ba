// Stand-in for the telephone system's UCI 3.0 API: the system's web server configuration.
package de.bravaria.integration.uci.java.v30.types;

public class WebServerConfiguration {

    private String hostName;
    private Integer port;
    private Boolean httpsEnabled;

    public WebServerConfiguration() {
    }

    public WebServerConfiguration(WebServerConfiguration other) {
        hostName = other.hostName;
        port = other.port;
        httpsEnabled = other.httpsEnabled;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Boolean getHttpsEnabled() {
        return httpsEnabled;
    }

    public void setHttpsEnabled(Boolean httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

    @Override
    public String toString() {
        return "hostName=" + hostName + ", port=" + port + ", httpsEnabled=" + httpsEnabled;
    }
}
