/*
 * Doctor details as strings: id, name, qualification, display picture and address.
 */
package com.hx.app.models.Post;

public class Doctor {
    public String id;
    public String name;
    public String qualification;
    public String display_picture;
    public String address;
}
