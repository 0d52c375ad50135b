/*
 * Account fields for a user; UserType, id, Username, Personid and Instituteid default to "0", and
 * all others default to an empty string.
 */
package com.dalritia.medad.Classes;

public class User {
    public String UserType = "0";
    public String id = "0";
    public String Username = "0";
    public String Personid = "0";
    public String Instituteid = "0";
    public String Name = "";
    public String LastName = "";
    public String MobileNumber = "";
    public String AgentCode = "";
    public String Password = "";

    public String RegType = "";
    public String InstituteType = "";
}
