/*
 * Is both built in code and read by Gson: setters let a caller fill a user before it is written to
 * JSON, and the same keys are read back. Every field maps to the JSON key of the same name.
 */
package com.mellavex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the registered user; Database keeps all but the password in its UserDetails table
 * (id, mobile, email, name, family).
 */
public class Register {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    /**
     * Annotated like the other fields, so the password is included whenever this object is written
     * to JSON with these annotations.
     */
    @SerializedName("password")
    @Expose
    private String password;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Unlike the other setters it returns this, so the password can be set inside the same
     * expression that passes the object on, as in send(register.setPassword(text)).
     */
    public Register setPassword(String password) {
        this.password = password;
        return this;
    }
}
