/*
 * Wraps UciPermissionRequests for the permissions tab. requestPermission sends one named request,
 * and the query listener replaces the list model's contents with the server's current list.
 * setUciServiceRequests must run before either of them, because both use permissionRequests.
 * Failures are only printed.
 */
package de.bravaria.examples.uci30.swing.viewmodel;

import de.bravaria.integration.uci.java.v30.exceptions.UciException;
import de.bravaria.integration.uci.java.v30.messages.requests.UciPermissionRequests;
import de.bravaria.integration.uci.v30.client.UciServiceRequests;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * Requests permissions by name and lists the granted ones on request.
 */
public class PermissionsViewModel {

    private UciPermissionRequests permissionRequests;
    private final DefaultListModel<String> permissionListModel = new DefaultListModel<String>();

    private final ActionListener requestPermissionsActionListener = e -> doRequestPermissions();

    public void setUciServiceRequests(UciServiceRequests uciServiceRequests) throws UciException {
        permissionRequests = uciServiceRequests.getRequests(UciPermissionRequests.class);
    }

    /**
     * Returns nothing and prints any UciException, so callers cannot tell whether the request
     * succeeded; the name is passed on as given.
     */
    public void requestPermission(String permissionName) {
        try {
            permissionRequests.requestPermission(permissionName);
        } catch (UciException e) {
            e.printStackTrace();
        }
    }

    private void doRequestPermissions() {
        try {
            // The list is fetched before the model is cleared, so a failed request leaves the
            // previous entries on screen.
            List<String> permissions = permissionRequests.getPermissions();
            permissionListModel.clear();
            // Clearing first makes a repeated query show the server's list once rather than
            // appending duplicates.
            permissionListModel.addAll(permissions);
        } catch (UciException e) {
            e.printStackTrace();
        }
    }

    public ActionListener getRequestPermissionsActionListener() {
        return requestPermissionsActionListener;
    }

    public ListModel<String> getPermissionListModel() {
        return permissionListModel;
    }
}
