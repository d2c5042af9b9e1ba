/*
 * Shows server-wide system information. The global line configuration and the web server
 * configuration are written as text into one PlainDocument, while the server version and time zone
 * id go to GeneralViewTasks.displayInfo. The line configuration arrives either from a pushed
 * UciSystemEvents callback, subscribed in setUciServiceRequests, or from a button listener that
 * fetches it and passes it to that same callback. All four listeners use uciServiceRequests, so
 * setUciServiceRequests must run before any of them fires.
 */
package de.bravaria.examples.uci30.swing.viewmodel;

import de.bravaria.integration.uci.java.v30.exceptions.UciException;
import de.bravaria.integration.uci.java.v30.messages.events.UciSystemEvents;
import de.bravaria.integration.uci.java.v30.messages.requests.UciSystemRequests;
import de.bravaria.integration.uci.java.v30.types.GlobalLineConfiguration;
import de.bravaria.integration.uci.java.v30.types.WebServerConfiguration;
import de.bravaria.integration.uci.v30.client.UciServiceRequests;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class SystemSettingViewModel implements UciSystemEvents {

    private UciServiceRequests uciServiceRequests;
    /**
     * Shared by both configuration displays, so each display overwrites whatever the other wrote.
     */
    private PlainDocument document = new PlainDocument();

    private final GeneralViewTasks generalViewTasks;

    public SystemSettingViewModel(GeneralViewTasks generalViewTasks) {
        this.generalViewTasks = generalViewTasks;
    }

    public void setUciServiceRequests(UciServiceRequests uciServiceRequests) throws UciException {

        this.uciServiceRequests = uciServiceRequests;
        uciServiceRequests.subscribeEventsAsync(this, UciSystemEvents.class);
    }

    /**
     * Replaces the entire text with the object's toString(); a null object throws
     * NullPointerException before the document is touched.
     */
    private void displayInDocumentField(Object object) {

        try {
            document.replace(0, document.getLength(), object.toString(), null);
        } catch (BadLocationException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Handles both server pushes and the manual request below, so both paths print and display the
     * configuration the same way.
     */
    @Override
    public void receiveGlobalLineConfigChange(GlobalLineConfiguration config) {

        System.out.println("config = [" + config + "]");

        displayInDocumentField(config);
    }

    public PlainDocument getDocument() {
        return document;
    }

    /**
     * Each getter call returns a new listener instance, so a view that later removes a listener
     * must keep the one it added.
     */
    public ActionListener getRequestSystemSettingsActionListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                try {
                    // Looks up the request interface on every click rather than keeping it in a
                    // field.
                    GlobalLineConfiguration globalLineConfiguration = uciServiceRequests.getRequests(UciSystemRequests.class).getGlobalLineConfiguration();
                    receiveGlobalLineConfigChange(globalLineConfiguration);
                } catch (UciException e1) {
                    // Request failures are only printed, and the document keeps its previous text.
                    e1.printStackTrace();
                }
            }
        };
    }

    public ActionListener getRequestWebServerConfigurationActionListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    WebServerConfiguration webServerConfiguration = uciServiceRequests.getRequests(UciSystemRequests.class).getWebServerConfiguration();
                    displayInDocumentField(webServerConfiguration);
                } catch (UciException e1) {
                    e1.printStackTrace();
                }
            }
        };
    }

    public ActionListener getRequestSystemVersionActionListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    String version = uciServiceRequests.getRequests(UciSystemRequests.class).getServerVersion();
                    // The version string is shown in an info display titled "Server Version" and
                    // is not written to the document.
                    generalViewTasks.displayInfo("Server Version", version);
                } catch (UciException e1) {
                    e1.printStackTrace();
                }
            }
        };
    }

    public ActionListener getRequestSystemTimeZoneIdActionListener() {

        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    String timeZoneId = uciServiceRequests.getRequests(UciSystemRequests.class).getTimeZoneId();
                    // Like the version request, the time zone id goes to an info display and
                    // leaves the document untouched.
                    generalViewTasks.displayInfo("Server TimeZoneId", timeZoneId);
                } catch (UciException e1) {
                    e1.printStackTrace();
                }
            }
        };
    }
}
