/*
 * Robolectric tests drive the game's activity through its start screen, a running game and game
 * over, by clicking the start button, sending touches and running the main looper. Each test
 * builds a new activity in setUp, and tearDown ends any game still running on it. tick() idles the
 * looper until the timer has moved the items or the start screen is back, so each assertion sees
 * the state after a game step. Items are put on the box by writing the activity's private float
 * fields through reflection, and ShadowSystemClock moves time on so the sixty-second limit can be
 * reached at once.
 */
package com.velnorix.survivor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

// The game's own package is instrumented so that its clock is the looper's clock, which the
// tests move on instead of waiting out the minute.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velnorix.survivor")
public class MainActivityTest {

    /**
     * Replaced by some tests with a newly built activity, and tearDown then ends the game on the
     * replacement only.
     */
    private MainActivity activity;
    private ShadowLooper looper;

    @Before
    public void setUp() {
        // The host's media info for the clips; two minutes, so that ticking loops no more
        // than once in a game.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        // Shadow of the main looper; tick() idles it to run the game's posted work.
        looper = shadowOf(Looper.getMainLooper());
        // setup() takes the activity through create, start and resume, so its views exist and have
        // sizes before any test reads them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Stops a running game's timer, which would otherwise post into the next test's looper. */
    @After
    public void tearDown() {
        activity.gameOver();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the game's timer has moved the items once, or the game is over. */
    private void tick() throws InterruptedException {
        // The orange's X is the sign that a step ran, and the loop below stops once it differs
        // from this value.
        float orangeX = view(R.id.orange).getX();
        // The bound of 2000 one-millisecond sleeps caps the wait. The loop also stops once the
        // start layout is visible, because after game over the items no longer move.
        for (int i = 0; i < 2000 && orangeX == view(R.id.orange).getX()
                && view(R.id.startLayout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(1);
            looper.idle();
        }
    }

    private void touch() {
        // A single ACTION_DOWN at (160, 400) with no meta state; the box tests treat it as a tap
        // on the game frame.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 160, 400, 0));
    }

    @Test
    public void launchShowsStartScreen() {
        assertEquals("High Score : 0", text(R.id.highScoreLabel));
        assertEquals(View.VISIBLE, view(R.id.startLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.titleLabel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ground).getVisibility());
        assertEquals(View.GONE, view(R.id.startScoreLabel).getVisibility());
        assertGameViewsHidden();
    }

    @Test
    public void startButtonStartsGame() throws InterruptedException {
        view(R.id.startButton).performClick();
        assertEquals(View.INVISIBLE, view(R.id.startLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.box).getVisibility());
        assertBoxOnGround();
        // Before the first step the orange waits off the left edge at -100.
        assertEquals(-100, view(R.id.orange).getX(), 0);
        assertEquals("Score : 0", text(R.id.scoreLabel));
        assertEquals("Time : 60", text(R.id.timeLabel));
        // After one step the orange's X is past the frame's width, so it has been moved off to the
        // right.
        tick();
        assertTrue(view(R.id.orange).getX() > view(R.id.gameFrame).getWidth());
    }

    @Test
    public void touchLiftsBoxAndGravityBringsItBack() throws InterruptedException {
        view(R.id.startButton).performClick();
        touch();
        tick();
        tick();
        // Two steps after the touch the box is above its resting Y.
        assertTrue(view(R.id.box).getY() < groundTop());
        // Forty more steps are enough for gravity to bring the box back down to the ground.
        for (int i = 0; i < 40; i++) {
            tick();
        }
        assertBoxOnGround();
    }

    @Test
    public void caughtItemsChangeScoreByTheirValue() throws Exception {
        view(R.id.startButton).performClick();
        tick();
        catchItem("orange");
        assertEquals("Score : 10", text(R.id.scoreLabel));
        assertTrue(view(R.id.orange).getX() > view(R.id.gameFrame).getWidth());
        catchItem("pink");
        // Worked example: orange adds 10, pink adds 30 (10 to 40), and black takes 30 (40 back to
        // 10).
        assertEquals("Score : 40", text(R.id.scoreLabel));
        catchItem("black");
        assertEquals("Score : 10", text(R.id.scoreLabel));
    }

    /** Puts the item where the box is, so that the next tick catches it. */
    private void catchItem(String item) throws Exception {
        set(item + "X", 30);
        set(item + "Y", view(R.id.box).getY());
        // One step sees the item overlapping the box, which counts the catch and moves the item
        // away.
        tick();
    }

    private void set(String field, float value) throws Exception {
        // setFloat needs the field to be declared as a float, or it throws
        // IllegalArgumentException.
        field(MainActivity.class, field).setFloat(activity, value);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        // Needed because the item fields and sound fields read here are not public.
        field.setAccessible(true);
        return field;
    }

    @Test
    public void timeCountsDownFromSixtyAndThenEndsTheGame() throws InterruptedException {
        view(R.id.startButton).performClick();
        // At 1.5 seconds in, the label shows 59, so it counts down whole seconds from 60.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        tick();
        assertEquals("Time : 59", text(R.id.timeLabel));
        // At 60.5 seconds the label shows 0, but the start layout is still hidden, so the game is
        // still running.
        ShadowSystemClock.advanceBy(Duration.ofMillis(59000));
        tick();
        assertEquals("Time : 0", text(R.id.timeLabel));
        assertEquals(View.INVISIBLE, view(R.id.startLayout).getVisibility());
        // At 61.5 seconds the next step ends the game.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        tick();
        assertEquals(View.VISIBLE, view(R.id.startLayout).getVisibility());
    }

    private void endGame() throws InterruptedException {
        // Sixty-one seconds is past the limit, so the tick that follows ends the game.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        tick();
    }

    @Test
    public void gameOverShowsResultAndKeepsHighScore() throws Exception {
        view(R.id.startButton).performClick();
        tick();
        catchItem("orange");
        endGame();
        assertEquals(activity.getString(R.string.time_over), text(R.id.titleLabel));
        assertEquals(activity.getColor(R.color.colorPink), ((TextView) view(R.id.titleLabel)).getCurrentTextColor());
        assertEquals("Score : 10", text(R.id.startScoreLabel));
        assertEquals(View.VISIBLE, view(R.id.startScoreLabel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.startLayout).getVisibility());
        assertGameViewsHidden();
        assertEquals("High Score : 10", text(R.id.highScoreLabel));
        view(R.id.startButton).performClick();
        assertEquals("Score : 0", text(R.id.scoreLabel));
        assertEquals(View.INVISIBLE, view(R.id.startLayout).getVisibility());
        // Ends the restarted game before the field is replaced, because tearDown would only end
        // the game on the new activity.
        activity.gameOver();
        // A new activity still shows 10, so the high score outlives the activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("High Score : 10", text(R.id.highScoreLabel));
    }

    @Test
    public void soundsPlayForWhatHappensInTheGame() throws Exception {
        SoundPlayer soundPlayer = (SoundPlayer) field(MainActivity.class, "soundPlayer").get(activity);
        // Read with get(null) because soundPool is a static field of SoundPlayer.
        ShadowSoundPool pool = shadowOf((SoundPool) field(SoundPlayer.class, "soundPool").get(null));
        view(R.id.startButton).performClick();
        assertTrue(soundPlayer.isPlaying());
        tick();
        catchItem("orange");
        assertTrue(pool.wasResourcePlayed(R.raw.hit_ball));
        // Clears the record so the pink check below cannot pass because of the orange's earlier
        // hit_ball.
        pool.clearPlayed();
        catchItem("pink");
        assertTrue(pool.wasResourcePlayed(R.raw.hit_ball));
        assertFalse(pool.wasResourcePlayed(R.raw.hit_black));
        catchItem("black");
        assertTrue(pool.wasResourcePlayed(R.raw.hit_black));
        assertFalse(pool.wasResourcePlayed(R.raw.timeover));
        endGame();
        assertTrue(pool.wasResourcePlayed(R.raw.timeover));
        assertFalse(soundPlayer.isPlaying());
    }

    @Test
    public void boxStaysBetweenFrameTopAndGround() throws InterruptedException {
        view(R.id.startButton).performClick();
        for (int i = 0; i < 30; i++) {
            touch();
            tick();
            // Repeated touches never lift the box above the frame's top.
            assertTrue(view(R.id.box).getY() >= 0);
        }
        // After thirty touch-and-step pairs the box is held at exactly 0.
        assertEquals(0, view(R.id.box).getY(), 0);
    }

    @Test
    public void scoreShownNeverGoesBelowZero() throws Exception {
        view(R.id.startButton).performClick();
        tick();
        catchItem("black");
        // Black would take the score from 0 to -30, but the label shows 0.
        assertEquals("Score : 0", text(R.id.scoreLabel));
        catchItem("orange");
        // Then 10, not -20: the stored score was held at 0, not just the text shown.
        assertEquals("Score : 10", text(R.id.scoreLabel));
    }

    @Test
    public void touchWithNoGameRunningIsIgnored() throws InterruptedException {
        // With no game running this touch must not lift the box once the game starts.
        touch();
        view(R.id.startButton).performClick();
        tick();
        assertBoxOnGround();
    }

    @Test
    public void lowerScoreKeepsTheHighScore() throws Exception {
        // commit() writes at once, so the activity built on the next line reads 50.
        activity.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE).edit().putInt("HIGH_SCORE", 50).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("High Score : 50", text(R.id.highScoreLabel));
        view(R.id.startButton).performClick();
        tick();
        catchItem("orange");
        endGame();
        assertEquals("Score : 10", text(R.id.startScoreLabel));
        assertEquals("High Score : 50", text(R.id.highScoreLabel));
        // The game scored 10, which is below 50, so the stored high score is left as it was.
        assertEquals(50, activity.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE).getInt("HIGH_SCORE", 0));
    }

    /** Where the box rests: the frame's height less the ground's and the box's. */
    private float groundTop() {
        return view(R.id.gameFrame).getHeight() - view(R.id.ground).getHeight() - view(R.id.box).getHeight();
    }

    private void assertBoxOnGround() {
        assertEquals(groundTop(), view(R.id.box).getY(), 0);
    }

    private void assertGameViewsHidden() {
        // The ground is left out because it stays visible on the start screen, as
        // launchShowsStartScreen checks.
        for (int id : new int[] {R.id.box, R.id.orange, R.id.pink, R.id.black, R.id.scoreLabel, R.id.timeLabel}) {
            assertEquals(View.INVISIBLE, view(id).getVisibility());
        }
    }
}
