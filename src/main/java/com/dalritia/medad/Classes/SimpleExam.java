/*
 * Holds one selected Lesson, created up front so it starts non-null.
 */
package com.dalritia.medad.Classes;

public class SimpleExam {
    public Lesson SelectedLesson = new Lesson();
}
