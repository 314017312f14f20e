package com.norrerel.kapark.entity;

/**
 * Contacts of the parking lot.
 *
 * Telephone and e-mail are "" when unknown (an empty value hides them),
 * address and web page are "n.a.".
 */
public class ParkingLotContacts {
    /**
     * Postal address.
     */
    private String address = "n.a.";

    /**
     * Telephone number.
     */
    private String telephone = "";

    /**
     * Web page of the parking lot (also the key of its free spots number).
     */
    private String url = "n.a.";

    /**
     * E-mail address.
     */
    private String email = "";

    //-----------------------------------------------------------------------------------
    // Setter Methods
    //-----------------------------------------------------------------------------------

    /**
     * Sets the postal address.
     *
     * @param address - the address to set
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Sets the telephone number.
     *
     * @param telephone - the telephone to set
     */
    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * Sets the web page.
     *
     * @param url - the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets the e-mail address.
     *
     * @param email - the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    //-----------------------------------------------------------------------------------
    // Getter Methods
    //-----------------------------------------------------------------------------------

    /**
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @return the telephone
     */
    public String getTelephone() {
        return telephone;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }
}
