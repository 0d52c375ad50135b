/*
 * Tree node: id, title, Catid, parent id, and SubCats child list.
 */
package com.dalritia.medad.Classes;

import java.util.List;

public class stCat {
    public String id;
    public String Title;
    public List<stCat> SubCats;
    public String parentId = "";
    public String Catid;
}
