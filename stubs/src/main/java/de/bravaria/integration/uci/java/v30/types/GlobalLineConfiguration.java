// Stand-in for the telephone system's UCI 3.0 API: the system's line configuration.
package de.bravaria.integration.uci.java.v30.types;

public class GlobalLineConfiguration {

    private String lineName;
    private String countryCode;
    private String areaCode;
    private String localNumber;

    public GlobalLineConfiguration() {
    }

    public GlobalLineConfiguration(GlobalLineConfiguration other) {
        lineName = other.lineName;
        countryCode = other.countryCode;
        areaCode = other.areaCode;
        localNumber = other.localNumber;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getLocalNumber() {
        return localNumber;
    }

    public void setLocalNumber(String localNumber) {
        this.localNumber = localNumber;
    }

    @Override
    public String toString() {
        return "lineName=" + lineName + ", countryCode=" + countryCode + ", areaCode=" + areaCode + ", localNumber=" + localNumber;
    }
}
