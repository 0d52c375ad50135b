/*
 * Walks both exam designs through the teacher's screens. The simple path picks a lesson, ticks
 * topics in a chapter tree and sets counts per question type. The advanced path picks a grade and
 * its lessons, then sets per-chapter counts lesson by lesson. The tests check the tree's tick
 * rules, the toasts for missing or excessive counts, the credit dialog when no credit was added,
 * and the fields the server stored for the created exam.
 */
package com.dalritia.medad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalritia.medad.Modules.Data;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExamDesignTest extends AppScreens {

    private Activity newExam(int design) throws Exception {
        // The teacher account opens the exams list, whose new-exam button asks for a design in an
        // alert.
        Activity list = signIn(loginScreen(), "teacher", "1234");
        click(list, R.id.fbtn_NewExam);
        // BUTTON_NEGATIVE picks the simple design and BUTTON_POSITIVE the advanced one, going by
        // the screens the two helpers reach next.
        answer(design);
        return next();
    }

    private static CheckBox box(View root, String text) {
        // A depth-first search that returns the first CheckBox whose text matches exactly, or null
        // when none does.
        if (root instanceof CheckBox && ((CheckBox) root).getText().toString().equals(text)) {
            return (CheckBox) root;
        }
        // The instanceof test in the loop condition stops the search at leaf views before the cast
        // is tried.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            CheckBox found = box(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Simple design up to its options screen, with the first lesson's "جمع و تفریق" chosen. */
    private Activity simpleOptions() throws Exception {
        Activity lessons = newExam(DialogInterface.BUTTON_NEGATIVE);
        ListView lv = lessons.findViewById(R.id.listView);
        // A fresh row view from the adapter is clicked, which starts that lesson's chapter screen.
        click(lv.getAdapter().getView(0, null, lv));
        Activity cats = next();
        click(box(cats.findViewById(R.id.ll_LessonCats), "جمع و تفریق"));
        menu(cats, R.id.mbtn_ChooseLessonCats);
        return next();
    }

    /** Fills the count dialog that ticking a chapter or its settings button opened. */
    private void setCounts(String mch, String la) {
        // Reads the dialog shown last, so it must be called right after the tap that opened the
        // count dialog.
        Dialog counts = ShadowDialog.getLatestDialog();
        ((EditText) counts.findViewById(R.id.txt_MCH)).setText(mch);
        ((EditText) counts.findViewById(R.id.txt_LA)).setText(la);
        // An empty field counts as zero: setCounts("", "3") is stored as MCH 0 and LA 3 in
        // advancedDesignCreatesExam.
        click(counts.findViewById(R.id.btn_Ok));
    }

    /** Advanced design up to the first lesson's chapters, with both lessons of "پایه هفتم" chosen. */
    private Activity advancedChapters() throws Exception {
        Activity categories = newExam(DialogInterface.BUTTON_POSITIVE);
        menu(categories, R.id.mbtn_ChooseLessonCats);
        // The menu button refuses to go on while no grade is ticked.
        assertEquals("لطفا مقطعی را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        click(box(categories.findViewById(R.id.ll_LessonCats), "پایه هفتم"));
        menu(categories, R.id.mbtn_ChooseLessonCats);

        Activity lessons = next();
        LinearLayout rows = lessons.findViewById(R.id.ll_LessonsList);
        assertEquals(2, rows.getChildCount());
        assertEquals("ریاضی پایه هفتم", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_LessonTitle)).getText().toString());
        menu(lessons, R.id.mbtn_ChooseLessonCats);
        assertEquals("لطفا درسی را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        // Tapping a row selects its lesson; both rows are chosen, so a chapters screen follows for
        // each lesson.
        click(rows.getChildAt(0));
        click(rows.getChildAt(1));
        menu(lessons, R.id.mbtn_ChooseLessonCats);
        return next();
    }

    @Test
    public void simpleChapterTreeTicksParentsAndChildren() throws Exception {
        Activity lessons = newExam(DialogInterface.BUTTON_NEGATIVE);
        ListView lv = lessons.findViewById(R.id.listView);
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("علوم تجربی هفتم", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_Title)).getText().toString());
        click(lv.getAdapter().getView(0, null, lv));
        View tree = next().findViewById(R.id.ll_LessonCats);
        CheckBox chapter = box(tree, "فصل اول: عددهای صحیح");
        CheckBox first = box(tree, "جمع و تفریق");
        CheckBox second = box(tree, "ضرب و تقسیم");

        click(chapter);
        assertTrue(first.isChecked() && second.isChecked());
        // Unticking one topic leaves the chapter ticked while the other topic stays ticked.
        click(first);
        assertTrue(chapter.isChecked());
        click(second);
        // With both topics cleared the chapter clears too, and ticking one topic again ticks the
        // chapter back.
        assertFalse(box(tree, "ضرب عددهای منفی").isChecked() || chapter.isChecked());
        click(second);
        assertTrue(chapter.isChecked());
    }

    @Test
    public void simpleDesignCreatesExam() throws Exception {
        // User 1 is the teacher account; one credit lets one exam be created without the charge
        // dialog.
        server.addCredit("1", 1);
        Activity options = simpleOptions();
        type(options, R.id.tv_Title, "آزمون ۱");
        ((RadioButton) ((ViewGroup) options.findViewById(R.id.rgrp_ExamLevel)).getChildAt(1)).setChecked(true);
        type(options, R.id.txt_MCH, "۵");
        type(options, R.id.txt_TF, "3");
        menu(options, R.id.mbtn_CreateExam);

        Activity view = next();
        assertEquals("CreateResult", view.getIntent().getStringExtra("ViewType"));
        JSONObject exam = server.exam(view.getIntent().getStringExtra("Examid"));
        // The title typed with a Persian digit is stored with 1, and MCH typed as ۵ is stored as
        // 5, so input digits are normalised before sending.
        assertEquals("آزمون 1", exam.getString("title"));
        assertEquals("1", exam.getString("examlevel"));
        // Lesson category ids are joined with a trailing comma.
        assertEquals("1001,1002,", exam.getString("lessoncats"));
        assertEquals("5", exam.getString("mch"));
        assertEquals("3", exam.getString("tf"));
        // Blank was never typed, so it goes to the server as 0.
        assertEquals("0", exam.getString("blank"));

        menu(view, R.id.mbtn_ConfirmExam);
        ListView list = next().findViewById(R.id.lv_ExamsList);
        // Confirming returns to the exams list, which now holds the one created exam.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void simpleOptionsCheckCountsAndCredit() throws Exception {
        Activity options = simpleOptions();
        menu(options, R.id.mbtn_CreateExam);
        // Leaving every count empty is refused first.
        assertEquals("لطفا مواد آزمون را مشخص کنید", ShadowToast.getTextOfLatestToast());
        type(options, R.id.txt_MCH, "15");
        type(options, R.id.txt_LA, "۶");
        menu(options, R.id.mbtn_CreateExam);
        // 15 plus ۶ is 21, which is over the limit; with LA 5 the total is 20 and the count check
        // passes.
        assertEquals("تعداد سوالات انتخاب شده برای آزمون باید کمتر از 20 باشد", ShadowToast.getTextOfLatestToast());

        type(options, R.id.txt_LA, "5");
        menu(options, R.id.mbtn_CreateExam);
        // No credit was added here, so creating opens the charge dialog, and its 2000 button opens
        // payment for that amount.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_2000));
        assertEquals("2000", next().getIntent().getStringExtra("amount"));
    }

    @Test
    public void advancedDesignCreatesExam() throws Exception {
        server.addCredit("1", 1);
        Activity first = advancedChapters();
        View math = first.findViewById(R.id.ll_LessonCats);
        click(box(math, "ضرب و تقسیم"));
        // Ticking a topic opens the count dialog at once; unticking it below clears both the topic
        // and its chapter again.
        setCounts("1", "");
        click(box(math, "ضرب و تقسیم"));
        assertFalse(box(math, "ضرب عددهای منفی").isChecked() || box(math, "فصل اول: عددهای صحیح").isChecked());
        click(box(math, "فصل دوم: جبر"));
        setCounts("4", "2");
        // The second child beside the chapter's box is its settings button, shown once counts are
        // set.
        View setting = ((ViewGroup) box(math, "فصل دوم: جبر").getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, setting.getVisibility());
        menu(first, R.id.mbtn_ChooseLessonCats);

        Activity second = next();
        click(box(second.findViewById(R.id.ll_LessonCats), "فصل اول: تجربه و تفکر"));
        setCounts("", "3");
        menu(second, R.id.mbtn_ChooseLessonCats);
        // After the last lesson the menu asks for an exam name instead of opening another chapters
        // screen.
        Dialog name = ShadowDialog.getLatestDialog();
        click(name.findViewById(R.id.btn_Ok));
        assertEquals("لطفا نامی برای امتحان خود انتخاب کنید", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.txt_Title)).setText("آزمون پیشرفته");
        click(name.findViewById(R.id.btn_Ok));

        Activity view = next();
        assertEquals("CreateResult", view.getIntent().getStringExtra("ViewType"));
        JSONObject exam = server.exam(view.getIntent().getStringExtra("Examid"));
        assertEquals("آزمون پیشرفته", exam.getString("title"));
        JSONArray chosen = new JSONObject(exam.getString("options")).getJSONArray("Lessons");
        assertEquals(2, chosen.length());
        // Only 1004 remains for the first lesson, whose entry has id 1, because ضرب و تقسیم was
        // unticked.
        JSONObject algebra = chosen.getJSONObject(0).getJSONArray("Cats").getJSONObject(0);
        assertEquals("1", chosen.getJSONObject(0).getString("id"));
        assertEquals("1004", algebra.getString("id"));
        assertEquals(4, algebra.getInt("MCH"));
        assertEquals(2, algebra.getInt("LA"));
        JSONObject science = chosen.getJSONObject(1).getJSONArray("Cats").getJSONObject(0);
        assertEquals("2001", science.getString("id"));
        assertEquals(0, science.getInt("MCH"));
        assertEquals(3, science.getInt("LA"));
    }

    @Test
    public void advancedChecksCountsStepsBackAndNeedsCredit() throws Exception {
        Activity first = advancedChapters();
        View math = first.findViewById(R.id.ll_LessonCats);
        click(box(math, "فصل دوم: جبر"));
        setCounts("21", "");
        menu(first, R.id.mbtn_ChooseLessonCats);
        // 21 multiple-choice questions in one lesson trips the per-lesson limit, and the screen
        // stays.
        assertEquals("تعداد سوالات انتخاب شده برای درس باید کمتر از 20 باشد", ShadowToast.getTextOfLatestToast());
        // Tapping the settings button reopens the count dialog for the chapter that is already
        // ticked.
        click(((ViewGroup) box(math, "فصل دوم: جبر").getParent()).getChildAt(1));
        setCounts("5", "");
        menu(first, R.id.mbtn_ChooseLessonCats);

        Activity second = next();
        second.onBackPressed();
        // Back from the second lesson moves CurrentLessonIndex back to 0 and closes the screen;
        // going forward again raises it to 1.
        assertEquals(0, Data.advancedExam.CurrentLessonIndex);
        assertTrue(second.isFinishing());
        menu(first, R.id.mbtn_ChooseLessonCats);
        second = next();
        assertEquals(1, Data.advancedExam.CurrentLessonIndex);
        menu(second, R.id.mbtn_ChooseLessonCats);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.txt_Title)).setText("آزمون");
        click(name.findViewById(R.id.btn_Ok));
        // With no credit, the 10000 button of the charge dialog opens payment for that amount.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_10000));
        assertEquals("10000", next().getIntent().getStringExtra("amount"));
    }
}
