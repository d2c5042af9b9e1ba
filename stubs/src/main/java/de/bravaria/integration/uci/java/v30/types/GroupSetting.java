// Stand-in for the telephone system's UCI 3.0 API: a group of extensions.
package de.bravaria.integration.uci.java.v30.types;

public class GroupSetting {

    private String id;
    private String name;

    public GroupSetting() {
    }

    public GroupSetting(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public GroupSetting(GroupSetting other) {
        this(other.id, other.name);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
