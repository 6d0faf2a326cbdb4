/*
 * Runs a timed tap game in which the player keeps a box aloft while items fly in from the right.
 * startGame measures the play area, resets positions and score, shows the game views, starts the
 * ticking sound and schedules a Timer. While start_flg is set, the Timer posts changePos to the
 * main thread every 20 ms. Each tick moves three items left, scores an item when its centre falls
 * inside the box, respawns items past the right edge and pulls the box down. Touches set an upward
 * speed, and gameOver stops the timer, shows the result and saves a new high score in
 * SharedPreferences.
 */
package com.velnorix.survivor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    private FrameLayout gameFrame;
    private LinearLayout startLayout;
    private ImageView  box,black,orange,pink;
    private ImageView ground;
    private TextView scoreLabel,timeLabel;
    private TextView titleLabel;
    private TextView startScoreLabel;
    private TextView highScoreLabel;
    // Size
    private int frameHeight,boxSize,frameWidth;
    // Position
    private float boxY, orangeX, orangeY, pinkX, pinkY, blackX, blackY;
    /**
     * Created during activity construction on the main thread, so runnables posted from the
     * Timer's background thread run changePos where views may be touched.
     */
    private Handler handler=new Handler();
    private Timer timer;
    //Status check
    private boolean start_flg=false;
    private boolean action_flg=false;
    // Score
    private int score=0;

    // Time
    private long startTime;
    // GameDuration
    private static final long GAME_TIME=60;
    // SharedPreference
    private SharedPreferences sharedPreferences;
    // Sound
    private SoundPlayer soundPlayer;

    private int highScore;

    // Speed
    private int boxSpeed;
    /**
     * Each value is added straight to boxY, and screen Y grows downward, so the upward speed has
     * to be negative to lift the box.
     */
    private int SPEED_BOX_UP;
    private int SPEED_BOX_DOWN;
    private int SPEED_ORANGE;
    private int SPEED_PINK;
    private int SPEED_BLACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        soundPlayer=new SoundPlayer(this);

       gameFrame=findViewById(R.id.gameFrame);
       startLayout=findViewById(R.id.startLayout);
       box=findViewById(R.id.box);
       black=findViewById(R.id.black);
       orange=findViewById(R.id.orange);
       pink=findViewById(R.id.pink);
       ground=findViewById(R.id.ground);
       scoreLabel=findViewById(R.id.scoreLabel);
       timeLabel=findViewById(R.id.timeLabel);
       titleLabel=findViewById(R.id.titleLabel);
       startScoreLabel=findViewById(R.id.startScoreLabel);
       highScoreLabel=findViewById(R.id.highScoreLabel);

       // Hide game views until the game starts
        box.setVisibility(View.INVISIBLE);
        black.setVisibility(View.INVISIBLE);
        orange.setVisibility(View.INVISIBLE);
        pink.setVisibility(View.INVISIBLE );
        scoreLabel.setVisibility(View.INVISIBLE);
        timeLabel.setVisibility(View.INVISIBLE);
        startScoreLabel.setVisibility(View.GONE);


        // The "HIGH_SCORE" key read here must match the key gameOver writes.
        sharedPreferences=getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE);
        highScore=sharedPreferences.getInt("HIGH_SCORE",0);
        highScoreLabel.setText(getString(R.string.high_score,highScore));

        Resources resources=getResources();
        SPEED_BOX_UP = resources.getInteger(R.integer.speed_box_up);
        SPEED_BOX_DOWN = resources.getInteger(R.integer.speed_box_down);
        SPEED_ORANGE = resources.getInteger(R.integer.speed_orange);
        SPEED_PINK = resources.getInteger(R.integer.speed_pink);
        SPEED_BLACK = resources.getInteger(R.integer.speed_black);
    }

    public void changePos(){
        // Time
        long nowTime=System.currentTimeMillis();
        // Integer division gives whole elapsed seconds. At 60,500 ms, sec is 60 and rem is 0,
        // which is still shown; at 61,000 ms, rem is -1 and the game ends.
        long sec=(nowTime-startTime)/1000;
        long rem=GAME_TIME-sec;

        if(rem<0){
            gameOver();
            return;
        }

        timeLabel.setText(getString(R.string.time,rem));

        // Orange

        orangeX-=SPEED_ORANGE;

        // Only the item's centre point is tested, so a partial overlap that misses the centre does
        // not count.
        if(hitCheck(orangeX+(orange.getWidth()/2.0f),orangeY+(orange.getHeight()/2.0f))){
            score+=10;
            soundPlayer.playHitBallSound();
            // Moving the item to -100 makes the check below respawn it in this same tick.
            orangeX=-100;
        }

        if(orangeX<0){

            // Respawns 10% past the right edge, for example at X 1100 in a 1000-wide frame, with a
            // random Y in [0, frameHeight - item height).
            orangeX=(float)Math.floor(frameWidth*1.1);
            orangeY=(float)Math.floor(Math.random()*(frameHeight-orange.getHeight()));
        }
        // Move Orange
        orange.setX(orangeX);
        orange.setY(orangeY);

        //Pink
        pinkX-=SPEED_PINK;

        if(hitCheck(pinkX+(pink.getWidth()/2.0f),pinkY+(pink.getHeight()/2.0f))){
            score+=30;
            soundPlayer.playHitBallSound();
           pinkX=-100;
        }

        if(pinkX<0){
            // Pink respawns five frame widths away, at 5000 for a 1000-wide frame, so it returns
            // far less often than the others.
            pinkX=frameWidth*5;
            pinkY=(float)Math.floor(Math.random()*(frameHeight-pink.getHeight()));
        }
        // Move Pink
        pink.setX(pinkX);
        pink.setY(pinkY);

        // Black
        blackX-=SPEED_BLACK;

        if(hitCheck(blackX+(black.getWidth()/2.0f),blackY+(black.getHeight()/2.0f))){
            score-=30;
            soundPlayer.playHitBlackSound();
           blackX=-100;
        }

        if(blackX<0){
            blackX=(float)Math.floor(frameWidth*1.1);
            blackY=(float)Math.floor(Math.random()*(frameHeight-black.getHeight()));
        }
        // Move black
        black.setX(blackX);
        black.setY(blackY);
        // Move box
        boxY+=boxSpeed;


        // Keeps the box within [0, frameHeight - boxSize], so it stops at the top and rests on the
        // ground.
        if(boxY<0){
            boxY=0;
        }
        if(boxY+boxSize>=frameHeight){
            boxY=frameHeight-boxSize;
        }
        box.setY(boxY);
        // The speed grows after the move, which acts like gravity until a touch resets it to
        // SPEED_BOX_UP.
        boxSpeed+=SPEED_BOX_DOWN;

        if(action_flg){
            // touched screen
            action_flg=false;

        }


        // Hitting black at a low score floors the total at 0; for example, 20 - 30 gives 0, not
        // -10.
        if(score<0){
            score=0;
        }
        scoreLabel.setText(getString(R.string.score,score));

    }

    public void gameOver(){
        // Stop Timer
        if(timer!=null) {
            timer.cancel();
            timer = null;

            start_flg=false;
            soundPlayer.pauseTicking();
            soundPlayer.playTimeOverSound();
        }
        // Show Result
        titleLabel.setText(getString(R.string.time_over));
        titleLabel.setTextColor(getResources().getColor(R.color.colorPink));
        startLayout.setVisibility(View.VISIBLE);
        startScoreLabel.setVisibility(View.VISIBLE);
        scoreLabel.setVisibility(View.INVISIBLE);
        timeLabel.setVisibility(View.INVISIBLE);
        box.setVisibility(View.INVISIBLE);
        orange.setVisibility(View.INVISIBLE);
        pink.setVisibility(View.INVISIBLE);
        black.setVisibility(View.INVISIBLE);

        startScoreLabel.setText(getString(R.string.score,score));
        // Update score
        if(score>highScore){
            highScore=score;
            highScoreLabel.setText(getString(R.string.high_score,score));

            SharedPreferences.Editor editor =sharedPreferences.edit();
            editor.putInt("HIGH_SCORE", highScore);
            editor.apply();
        }

    }

    @Override
    protected void onDestroy(){
        // Stop a running game's timer and ticking, so that neither outlives the activity.
        if(timer!=null) {
            timer.cancel();
            timer = null;
            soundPlayer.pauseTicking();
        }
        super.onDestroy();
    }

    public boolean hitCheck(float x, float y){

        // The box's horizontal position is not read: it is taken to span X from 0 to boxSize.
        // Bounds are inclusive. With boxSize 100 and boxY 300, the point (50, 350) hits and (101,
        // 350) misses.
        if(0<=x && x<=boxSize && boxY<=y && y<=boxY+boxSize){
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent){
        // Touches before a game starts or after it ends change nothing.
        if(start_flg){
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                action_flg = true;
                boxSpeed = SPEED_BOX_UP;
            }
        }

        return super.onTouchEvent(motionEvent);
    }

    /**
     * The view argument is not used.
     */
    public void startGame(View view){
        start_flg=true;

        if (frameHeight==0) {
            //We need to do this because initially it is 0 then change to some value

            // Get frameHeight after
            frameHeight = gameFrame.getHeight() - ground.getHeight();
            frameWidth = gameFrame.getWidth();
            boxSize = box.getHeight();
        }
        // Move to initial position of box
        boxY=frameHeight-boxSize ;
        // Initial Position of coin orange and pink
        orangeX=-100.0f;
        // Starting items at a negative X, orange included, makes the first changePos respawn each
        // at the right edge with a random Y.
        pinkX=-100.0f;
        blackX=-100.0f;
        box.setY(boxY);
        orange.setX(orangeX);
        pink.setX(pinkX);
        black.setX(blackX);

        // Baseline for the countdown computed in changePos.
        startTime=System.currentTimeMillis();
        timeLabel.setText(getString(R.string.time,GAME_TIME));

        score=0;
        scoreLabel.setText(getString(R.string.score,0));

        startLayout.setVisibility(View.INVISIBLE);
        box.setVisibility(View.VISIBLE);

        orange.setVisibility(View.VISIBLE);
        pink.setVisibility(View.VISIBLE );
        black.setVisibility(View.VISIBLE);

        scoreLabel.setVisibility(View.VISIBLE);
        timeLabel.setVisibility(View.VISIBLE);

        soundPlayer.playTicking();
        // Runs with no delay and a 20 ms period, about 50 ticks a second; all speeds are pixels
        // per tick.
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checking the flag stops new ticks from being posted once gameOver clears it,
                // even if the Timer fires again.
                if (start_flg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            changePos();
                        }
                    });
                }
            }
        }, 0, 20);
    }
}
