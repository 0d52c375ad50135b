/*
 * Pairs a title with an integer id; toString shows only the title.
 */
package com.dalritia.medad.Classes;

public class Institute {
    public String Title;
    public int id;
    public String toString()
    {
        return Title;
    }
}
