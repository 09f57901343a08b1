package com.prilato.xiangxue.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.Screens;
import com.prilato.xiangxue.Waits;
import com.prilato.xiangxue.account.Login;
import com.prilato.xiangxue.ui.activity.AnswerSheetActivity;
import com.prilato.xiangxue.ui.activity.ClassListActivity;
import com.prilato.xiangxue.ui.activity.MainActivity;
import com.prilato.xiangxue.ui.activity.TestPaperContentActivity;
import com.prilato.xiangxue.ui.activity.TestPaperDetailsActivity;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new learner in a free class; a paper opened from its intro, answered and handed in through the
 * answer sheet.
 */
final class Exams {
    private Exams() {
    }

    /** Registers and logs in a new account, which then joins the free class of projectId. */
    static void learnerIn(String projectId) throws Exception {
        Login.newAccount("abc123");
        join(projectId);
    }

    /** Joins the free class of projectId through ClassListActivity. */
    static void join(String projectId) throws Exception {
        ClassListActivity classes = Screens.start(ClassListActivity.class, new Intent().putExtra("projectId", projectId));
        ListView list = (ListView) classes.findViewById(R.id.listView);
        Waits.until("the project's classes", () -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Waits.until("joining the class", classes::isFinishing);
    }

    /** The app from its start (guide seen), on the learning tab. */
    static MainActivity learningTab() throws Exception {
        MainActivity main = Screens.startApp();
        ((RadioGroup) main.findViewById(R.id.tabGroup)).check(R.id.learnTab);
        return main;
    }

    /** The intro of a paper as a task's list row opens it (id, type "exam" or "evaluate"), once loaded. */
    static TestPaperDetailsActivity intro(String id, String type) throws Exception {
        TestPaperDetailsActivity intro = Screens.start(TestPaperDetailsActivity.class,
                new Intent().putExtra("id", id).putExtra("type", type));
        View button = intro.findViewById(R.id.startTest);
        Waits.until("the paper's details", () -> button.getVisibility() == View.VISIBLE);
        return intro;
    }

    /** The paper, started from its intro, once its questions are loaded. */
    static TestPaperContentActivity paper(String id, String type) throws Exception {
        TestPaperDetailsActivity intro = intro(id, type);
        intro.findViewById(R.id.startTest).performClick();
        TestPaperContentActivity paper = Screens.follow(intro, TestPaperContentActivity.class);
        ViewPager pager = pager(paper);
        Waits.until("the questions", () -> pager.getAdapter() != null);
        return paper;
    }

    static ViewPager pager(Activity paper) {
        return (ViewPager) paper.findViewById(R.id.contentViewPager);
    }

    /** The pager's page at position, once it is shown. */
    static Fragment page(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** On the paper's page, taps the options (a multiselect question is then confirmed). */
    static void answer(Activity paper, int position, int... options) {
        Fragment page = page(pager(paper), position);
        ViewGroup all = (ViewGroup) page.getView().findViewById(R.id.optionLayout);
        for (int i : options) {
            all.getChildAt(i).findViewById(R.id.checkRBtn).performClick();
        }
        View confirm = page.getView().findViewById(R.id.confirmAnswerBtn);
        if (confirm != null && confirm.getVisibility() == View.VISIBLE) {
            confirm.performClick();
        }
        idle();
    }

    /** Opens the answer sheet from the paper and hands in; returns the sheet once it has closed. */
    static AnswerSheetActivity handIn(Activity paper) throws Exception {
        paper.findViewById(R.id.showAnswerSheetTv).performClick();
        return handInOn(Screens.follow(paper, AnswerSheetActivity.class));
    }

    /** Hands in on the answer sheet; returns it once it has closed. */
    static AnswerSheetActivity handInOn(AnswerSheetActivity sheet) throws Exception {
        sheet.findViewById(R.id.assignmentBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.enterTv).performClick();
        Waits.until("the hand-in", sheet::isFinishing);
        return sheet;
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
