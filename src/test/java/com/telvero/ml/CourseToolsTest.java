package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.CertificateActivity;
import com.telvero.ml.activities.CompanyLogoActivity;
import com.telvero.ml.activities.CompletedCoursesActvity;
import com.telvero.ml.activities.NewLearningActivity;
import com.telvero.ml.activities.PointsBreakUpActvity;
import com.telvero.ml.activities.RateTheAppActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.engagement.MainDrawerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** L11-L21: the learning tools a user opens from home, against the backend stand-in. */
public class CourseToolsTest extends AppTestBase {

    @Test
    public void ratingTheAppFromTheDrawerReachesTheServer() throws Exception {
        MainDrawerActivity home = home();
        Activity rate = open(drawer(home, "Rate App"), RateTheAppActivity.class);

        rate.findViewById(R.id.average_rb).performClick();
        rate.findViewById(R.id.excellent_rb).performClick();
        rate.findViewById(R.id.ratetheapp).performClick();

        waitUntil(() -> "1".equals(PreferenceManager.getDefaultSharedPreferences(rate).getString("rateapp", null)));
        assertEquals("Thank you for rating the app", ShadowToast.getTextOfLatestToast());
        assertEquals("1", user(ASHA).get("app_rating").getAsString());
    }

    @Test
    public void completedCoursesCertificatesAndPointsComeFromTheServer() throws Exception {
        JsonObject done = new JsonObject();
        done.addProperty("status", "completed");
        learning(ASHA, "202").getAsJsonObject("items").add("2", done);
        array(user(ASHA), "ongoing_courses").add("202");
        MainDrawerActivity home = home();

        Activity completed = open(drawer(home, home.getString(R.string.completed_courses)), CompletedCoursesActvity.class);
        ListView courses = completed.findViewById(R.id.completed_course_lv);
        waitUntil(() -> courses.getAdapter() != null);
        assertTrue(rows(courses).toString(), rows(courses).toString().contains("Opening a Sales Conversation"));
        assertEquals(1, app().getSessionManager().getCompletedCourses().size());

        Activity certificates = open(drawer(home, "Certificates"), CertificateActivity.class);
        ListView list = certificates.findViewById(R.id.certificate_courses_lv);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(rows(list).toString(), rows(list).toString().contains("Opening a Sales Conversation"));
        assertEquals(1, app().getSessionManager().getCertificates().size());

        Activity points = Robolectric.buildActivity(PointsBreakUpActvity.class).setup().get();
        RecyclerView rows = points.findViewById(R.id.points_breakup);
        waitUntil(() -> rows.getAdapter() != null);
        settle();
        String shown = rows(rows).toString();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(shown, shown.contains("Handling Objections"));
    }

    @Test
    public void conversationalLessonShowsMessagesInTurnAndGradesTheChosenWords() throws Exception {
        signIn(ASHA);
        // The # tab's lesson entry (HashTagAdapter) opens the lesson with its bot id.
        Intent intent = new Intent(app(), NewLearningActivity.class).putExtra("BOT_ID", "abcde123456");
        NewLearningActivity lesson = Robolectric.buildActivity(NewLearningActivity.class, intent).setup().get();
        settle();
        assertTrue(texts(lesson.recyclerView).toString(), texts(lesson.recyclerView).contains("Hello! What is your name?"));

        for (String word : "My name is Asha".split(" ")) {
            tapOption(lesson, word);
        }
        settle();
        settle();
        assertTrue(texts(lesson.recyclerView).toString(), texts(lesson.recyclerView).contains("What is your work?"));

        for (String word : "I work in sales".split(" ")) {
            tapOption(lesson, word);
        }
        settle();
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Module completed"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Signs in and opens home from the company logo screen. */
    private MainDrawerActivity home() throws InterruptedException {
        Activity logo = Robolectric.buildActivity(CompanyLogoActivity.class, signIn(ASHA)).setup().get();
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class, nextScreen(logo)).setup().get();
        settle();
        return home;
    }

    /** Taps the drawer entry with this title; returns the screen it starts. */
    private static Intent drawer(MainDrawerActivity home, String title) {
        RecyclerView list = home.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                if (row instanceof TextView && title.equals(((TextView) row).getText().toString())) {
                    row.performClick();
                    return shadowOf(home).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    private static void tapOption(NewLearningActivity lesson, String word) {
        for (int i = 0; i < lesson.optionLayout.getChildCount(); i++) {
            TextView option = (TextView) lesson.optionLayout.getChildAt(i);
            if (word.equals(option.getText().toString())) {
                option.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no option " + word);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    private JsonObject user(String email) {
        for (JsonElement e : server.data().getAsJsonArray("users")) {
            if (email.equals(e.getAsJsonObject().get("email_id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(email);
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    /** The user's learning state in a course on the stand-in, as its uploads leave it. */
    private JsonObject learning(String email, String courseId) {
        JsonObject user = user(email);
        if (!user.has("learning")) {
            user.add("learning", new JsonObject());
        }
        JsonObject all = user.getAsJsonObject("learning");
        if (!all.has(courseId)) {
            JsonObject state = new JsonObject();
            for (String key : new String[]{"items", "scores", "notes", "bookmarks"}) {
                state.add(key, new JsonObject());
            }
            state.addProperty("seconds", 0);
            state.addProperty("view_count", "1");
            state.addProperty("last_item", "0");
            state.add("redo", new JsonArray());
            all.add(courseId, state);
        }
        return all.getAsJsonObject(courseId);
    }

    private static MlearningApplication app() {
        return (MlearningApplication) RuntimeEnvironment.getApplication();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The texts of every row of a list, as its adapter binds them. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        return out;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
