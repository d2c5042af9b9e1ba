// Stand-in for the telephone system's UCI 3.0 API: a group of extensions.
package de.bravaria.integration.uci.java.v30.types;

import java.util.Objects;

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
    public boolean equals(Object obj) {
        return obj instanceof GroupSetting && Objects.equals(id, ((GroupSetting) obj).id)
                && Objects.equals(name, ((GroupSetting) obj).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return name;
    }
}
