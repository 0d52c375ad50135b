/*
 * Holds a list of selected lessons, a list of stCat entries, and a current-lesson index starting
 * at 0.
 */
package com.dalritia.medad.Classes;

import java.util.ArrayList;
import java.util.List;

public class AdvancedExam {
    public List<Lesson> SelectedLessons = new ArrayList<>();
    public List<stCat> SelectedtstCats = new ArrayList<>();
    public int CurrentLessonIndex = 0;
}
