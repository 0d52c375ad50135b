/*
 * Holds a static maximum question count per lesson, zero until assigned.
 */
package com.dalritia.medad.Modules;

public class SystemSetting {
    public static int MaxLessonQuestionCount = 0;
}
