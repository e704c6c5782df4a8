/*
 * Robolectric tests that drive the start screen (MainActivity) and the round screen (playing)
 * through real clicks and intents, then check text, visibility, saved preferences and the intents
 * passed between the two screens. play() starts a round the way the app does and stores the
 * controller, the activity and the wall-clock start time. The target(), score() and rightView()
 * helpers read that round, and roundAt() measures time from its start. endRound() cancels the
 * round's timer after every test. The high-score tests share the "values" preferences file with
 * the app.
 */
package com.talsavel.talsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Kept so a test can later walk the round through pause, stop and destroy.
     */
    private ActivityController<playing> controller;
    private playing round;
    /**
     * Wall-clock time right after setup(), which roundAt() offsets from; the round's own clock is
     * taken to start at about this moment.
     */
    private long roundStart;

    @After
    public void endRound() {
        // Null when the test never called play(); otherwise it stops the countdown so it does not
        // run past the test.
        if (round != null) round.timer.cancel();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Throws IndexOutOfBoundsException when no view shows the text, which fails the test with no
     * extra assertion.
     */
    private static View withText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static SharedPreferences prefs() {
        // Robolectric resets application state between tests, so each test starts with no stored
        // high score, which is why the first start screen shows 0.
        return RuntimeEnvironment.getApplication().getSharedPreferences("values", Context.MODE_PRIVATE);
    }

    private static MainActivity main(String finalScore) {
        // The manifest's launcher entry, as a home screen starts the app.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talsavel.talsavel");
        // The score travels as a String extra, the same form the round sends at its end.
        if (finalScore != null) intent.putExtra("FinalScore", finalScore);
        // setup() runs create, start and resume, so the labels are filled before any assertion
        // reads them.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Starts a round the way the app does: Play on the start screen, then the started intent. */
    private void play() {
        MainActivity main = main(null);
        withText(main, "Play").performClick();
        // Robolectric only records the started intent, so the test pops it here and builds the
        // round from it itself.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(playing.class.getName(), started.getComponent().getClassName());
        // Resolving the intent proves playing is declared in the manifest and not merely named.
        assertNotNull(started.resolveActivityInfo(main.getPackageManager(), 0));
        controller = Robolectric.buildActivity(playing.class, started).setup();
        round = controller.get();
        roundStart = System.currentTimeMillis();
    }

    private String target() {
        // Leaves the bare target, such as "the Circle" or "Red".
        return text(round, R.id.task).replace("Click on ", "");
    }

    private int score() {
        return Integer.parseInt(text(round, R.id.score));
    }

    private View rightView(String target) {
        // Seven targets in all: three shape names, three colours that point at the same shapes
        // (Red is the circle), and anything else, which means tapping the background.
        switch (target) {
            case "the Circle": case "Red": return round.findViewById(R.id.circle);
            case "the Square": case "Yellow": return round.findViewById(R.id.square);
            case "the Triangle": case "Green": return round.findViewById(R.id.triangle);
            default: return round.back;
        }
    }

    /** Waits until ms milliseconds of the round have passed, then runs what reached the UI thread. */
    private void roundAt(long ms) throws InterruptedException {
        // For example, roundAt(5500) called 200 ms after roundStart sleeps 5300 ms; if the moment
        // has already passed it skips the sleep and only drains the looper.
        long left = roundStart + ms - System.currentTimeMillis();
        if (left > 0) Thread.sleep(left);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startScreenShowsZeroAndStoredHighScore() {
        MainActivity first = main(null);
        assertEquals("SCORE: 0", text(first, R.id.score));
        assertEquals("HIGHSCORE: 0", text(first, R.id.highscore));

        // commit() writes synchronously, so the next start screen reads 12.
        prefs().edit().putInt("highscore", 12).commit();
        assertEquals("HIGHSCORE: 12", text(main(null), R.id.highscore));
    }

    @Test
    public void finalScoreAboveHighScoreIsShownAndSaved() {
        prefs().edit().putInt("highscore", 5).commit();
        // 8 beats the stored 5, so it is both shown and saved.
        MainActivity a = main("8");
        assertEquals("SCORE: 8", text(a, R.id.score));
        assertEquals("HIGHSCORE: 8", text(a, R.id.highscore));
        assertEquals(8, prefs().getInt("highscore", 0));
    }

    @Test
    public void lowerOrNegativeFinalScoreKeepsHighScore() {
        prefs().edit().putInt("highscore", 5).commit();
        // A negative final score is shown as given, yet never replaces the stored high score.
        for (String score : new String[] {"3", "-4"}) {
            MainActivity a = main(score);
            assertEquals("SCORE: " + score, text(a, R.id.score));
            assertEquals("HIGHSCORE: 5", text(a, R.id.highscore));
            assertEquals(5, prefs().getInt("highscore", 0));
        }
    }

    @Test
    public void infoOpensScrollableRulesAndCloses() {
        MainActivity a = main(null);
        View info = a.findViewById(R.id.info), close = a.findViewById(R.id.closeInfo);
        assertEquals(View.INVISIBLE, info.getVisibility());
        withText(a, "Rules").performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(((TextView) info).getMovementMethod() instanceof ScrollingMovementMethod);
        // The rules must state the 20-second round length that the timer tests rely on.
        assertTrue(((TextView) info).getText().toString().contains("20 seconds"));

        close.performClick();
        assertEquals(View.INVISIBLE, info.getVisibility());
        assertEquals(View.INVISIBLE, close.getVisibility());
    }

    @Test
    public void roundScreenShowsFirstTargetAndEveryLayoutHoldsItsViews() {
        play();
        assertTrue(text(round, R.id.task).startsWith("Click on "));
        assertEquals("0", text(round, R.id.score));
        assertEquals("20", text(round, R.id.time));

        int[] layouts = {R.layout.activity_playing, R.layout.activity_playing2, R.layout.activity_playing3,
                R.layout.activity_playing4, R.layout.activity_playing5, R.layout.activity_playing6};
        // Each of the six layouts the round can show must keep the same ids, so code that looks
        // them up keeps working after a swap.
        for (int layout : layouts) {
            round.setContentView(layout);
            assertTrue(round.findViewById(R.id.back) instanceof ConstraintLayout);
            for (int id : new int[] {R.id.score, R.id.time, R.id.task}) {
                assertEquals(View.VISIBLE, round.findViewById(id).getVisibility());
            }
            assertEquals(View.INVISIBLE, round.findViewById(R.id.plus2).getVisibility());
            assertEquals(View.INVISIBLE, round.findViewById(R.id.minus2).getVisibility());
            for (int id : new int[] {R.id.circle, R.id.square, R.id.triangle}) {
                assertTrue(round.findViewById(id).hasOnClickListeners());
            }
        }
    }

    @Test
    public void tapsScoreByTargetAndWrongTapsShowMinusTwo() throws InterruptedException {
        play();
        View[] all = {round.findViewById(R.id.circle), round.findViewById(R.id.square),
                round.findViewById(R.id.triangle), round.back};
        Set<String> seen = new HashSet<>();
        int expected = 0;
        // Stops once all seven targets have appeared, with 200 turns as a bound. Each turn taps
        // the three wrong views first, at -2 each, with the target unchanged, then the right one
        // for +1. That gives -5 per turn, so the score ends below zero.
        for (int i = 0; i < 200 && seen.size() < 7; i++) {
            String target = target();
            seen.add(target);
            View right = rightView(target);
            for (View wrong : all) {
                if (wrong == right) continue;
                wrong.performClick();
                expected -= 2;
                assertEquals(expected, score());
                assertEquals(target, target());
            }
            right.performClick();
            expected++;
            assertEquals(expected, score());
            // A new target must differ from the one just hit, or this fails.
            assertNotEquals(target, target());
        }
        assertEquals(7, seen.size());
        assertTrue(score() < 0);

        View minus2 = round.findViewById(R.id.minus2);
        assertEquals(View.VISIBLE, minus2.getVisibility());
        // The -2 label must hide itself again within 1.3 seconds.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, minus2.getVisibility());
    }

    @Test
    public void timeCountsDownAndBonusNeedsItsMark() throws InterruptedException {
        play();
        // Five right taps give 5; at the 5-second mark a +2 bonus brings it to 7 and shows the +2
        // label.
        for (int i = 0; i < 5; i++) rightView(target()).performClick();
        roundAt(5500);
        assertEquals("15", text(round, R.id.time));
        assertEquals(7, score());
        View plus2 = round.findViewById(R.id.plus2);
        assertEquals(View.VISIBLE, plus2.getVisibility());
        // By 7.2 seconds the +2 label is hidden again.
        roundAt(7200);
        assertEquals(View.INVISIBLE, plus2.getVisibility());

        // With no taps since the last mark, the 10-second mark must leave the score at 7 and show
        // no bonus.
        roundAt(10500);
        assertEquals("10", text(round, R.id.time));
        assertEquals(7, score());
        assertEquals(View.INVISIBLE, plus2.getVisibility());
    }

    @Test
    public void roundEndOpensStartScreenWithFinalScore() throws InterruptedException {
        play();
        // Picks a view that cannot be the right one: the background, or the circle when the target
        // itself is the background.
        View wrong = rightView(target()) == round.back ? round.findViewById(R.id.circle) : round.back;
        wrong.performClick();
        // 600 ms past the 20-second round, leaving room for the end-of-round work to reach the
        // main thread.
        roundAt(20600);
        Intent next = shadowOf(round).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("-2", next.getStringExtra("FinalScore"));
        assertTrue(round.isFinishing());

        // Once the finished round is destroyed, its clock stops ticking.
        controller.pause().stop().destroy();
        // The join is bounded so that a thread that keeps running fails the assertion instead of
        // hanging the test.
        round.thread.join(1500);
        assertFalse(round.thread.isAlive());
    }

    @Test
    public void backShowsSnackbarAndRoundGoesOn() {
        play();
        round.onBackPressed();
        // Lets the snackbar posted by the back press lay out before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = (TextView) withText(round, "You cannot go back at this stage");
        assertEquals(Color.WHITE, message.getCurrentTextColor());
        // Two parents up from the message text is the bar whose background colour is checked.
        View bar = (View) message.getParent().getParent();
        assertEquals(Color.BLACK, ((ColorDrawable) bar.getBackground()).getColor());
        assertFalse(round.isFinishing());
    }
}
