// Stand-in for the telephone system's UCI 3.0 API: a voicemail box.
package de.bravaria.integration.uci.java.v30.types;

public class Mailbox {

    private String id;
    private String name;

    public Mailbox() {
    }

    public Mailbox(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public Mailbox(Mailbox other) {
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
