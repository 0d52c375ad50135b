/*
 * Plain holder for a title and a string id.
 */
package com.dalritia.medad.Classes;

public class Exam {
    public String Title;
    public String id;
}
