/*
 * Plain holder for the driver's credentials, with no storage logic of its own. Both fields are
 * kept exactly as they are set.
 */
package br.com.raldazo.taxifonedriver.entity;

/**
 * The driver's login, stored as JSON in the preferences.
 */
public class User {

    private String userName;
    private String password;

    public User() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
