/*
 * Holds one user's profile as plain fields with getters and setters, read from and written to the
 * database. profilePhotoUrl has a getter but no setter. toMap feeds profile edits. equals and
 * hashCode let profiles be compared in lists and sets. Implementing Serializable lets a User be
 * put into a Bundle or Intent.
 */
package zenbeno.in.letoilcontrol.model;

import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A user's profile, stored under users/<number>. The type ("Server" or "Client") is only shown in
 * the online list and is not stored.
 */
public class User implements Serializable {

    private String fname;
    private String lname;
    private String email;
    private String address;
    private String city;
    private String pincode;
    private String profilePhotoUrl;
    private String deviceId;
    private String type;

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    /**
     * No setter exists for this field, so only the database mapper or another deserializer fills
     * it.
     */
    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Exclude
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The editable profile fields only, for updateChildren: the photo URL and device id stay as
     * they are.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("fname", fname);
        result.put("lname", lname);
        result.put("email", email);
        result.put("address", address);
        result.put("city", city);
        result.put("pincode", pincode);
        return result;
    }

    /**
     * Two users are equal when first name, last name and city all match, with null matching null.
     * Email, address, pincode, photo URL, device id and type are ignored, so two profiles that
     * differ only in those compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof User)) return false;
        User user = (User) o;
        return Objects.equals(fname, user.fname) && Objects.equals(lname, user.lname) && Objects.equals(city, user.city);
    }

    /**
     * Hashes the same three fields that equals compares, which keeps equal users with equal
     * hashes. Change both methods together.
     */
    @Override
    public int hashCode() {
        return Objects.hash(fname, lname, city);
    }
}
