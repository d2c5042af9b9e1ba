package de.bravaria.examples.uci30.swing.viewmodel;

/**
 * What a view model asks of the window around it.
 */
public interface GeneralViewTasks {

    void displayInfo(String title, String message);
}
