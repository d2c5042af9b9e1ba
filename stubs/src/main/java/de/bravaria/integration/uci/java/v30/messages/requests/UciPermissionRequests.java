// Stand-in for the telephone system's UCI 3.0 API: permission requests.
package de.bravaria.integration.uci.java.v30.messages.requests;

import de.bravaria.integration.uci.java.v30.exceptions.UciException;

import java.util.List;

public interface UciPermissionRequests {

    void requestPermission(String permissionName) throws UciException;

    List<String> getPermissions() throws UciException;
}
