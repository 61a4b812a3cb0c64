/*
 * User subtype whose static getById returns a newly constructed Driver.
 */
package ru.syrelio.main.model;

public class Driver extends User {

    public static Driver getById(int id) {
        Driver driver = new Driver();
        return driver;
    }
}
