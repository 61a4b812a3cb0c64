/*
 * User subtype whose static getById returns a newly constructed Customer.
 */
package ru.syrelio.main.model;

public class Customer extends User {

    public static Customer getById(int id) {
      Customer customer = new Customer();
      return customer;
    }
}
