/*
 * Category tree node with parent id, child list SubCats (null until set), and four zeroed
 * counters.
 */
package com.dalritia.medad.Classes;

import java.util.List;

public class LessonCat {
    public String id = "";
    public String Title = "";
    public List<LessonCat> SubCats;
    public String parentId = "";
    public Integer MCH = 0;
    public Integer TF = 0;
    public Integer Blank = 0;
    public Integer LA = 0;
}
