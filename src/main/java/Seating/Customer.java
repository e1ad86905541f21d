/*
 * Holds a customer's ID, name, email and phone as final strings read back through the return
 * methods; nothing checks the values, so null or empty strings are stored and returned exactly as
 * given.
 */
package Seating;

/**
 * Customer record, with every field set once in the constructor.
 */
public class Customer
{
    private final String customerID;
    private final String name;
    private final String email;
    private final String phone;

    public Customer(String customerID, String name, String email, String phone)
    {
        this.customerID = customerID;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

    public String returnID()
    {
        return customerID;
    }

    public String returnName()
    {
        return name;
    }

    public String returnEmail()
    {
        return email;
    }

    public String returnPhone()
    {
        return phone;
    }
}
