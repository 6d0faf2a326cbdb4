/*
 * Plays the game's audio: a SoundPool holding three short effects loaded at construction, plus a
 * looping MediaPlayer for the ticking track. The pool, effect IDs and player are static, so
 * constructing another SoundPlayer replaces them for every instance.
 */
package com.velnorix.survivor;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

public class SoundPlayer {

    private static SoundPool soundPool;
    private static int hitBallSound;
    private static int hitBlackSound;
    private static int timeOverSound;

    private AudioAttributes audioAttributes;
    /**
     * At most three effects can sound at once.
     */
    private final int SOUND_POOL_MAX=3;

    private static MediaPlayer mediaPlayer;


    public SoundPlayer(Context context){
        // Initialize sound
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes=new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            soundPool=new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(SOUND_POOL_MAX)
                    .build();
        }else{
            soundPool=new SoundPool(SOUND_POOL_MAX, AudioManager.STREAM_MUSIC,0);
        }

        //Read resources

        hitBallSound=soundPool.load(context, R.raw.hit_ball,1);
        // load returns IDs at once while decoding continues in the background, so a play issued
        // before loading finishes may be silent.
        hitBlackSound=soundPool.load(context, R.raw.hit_black,1);
        timeOverSound=soundPool.load(context, R.raw.timeover,1);

        // media player

        mediaPlayer=MediaPlayer.create(context, R.raw.ticking);
        // Looping keeps the ticking going for the whole game; start after pause resumes from the
        // paused position.
        mediaPlayer.setLooping(true);
    }

    public void playHitBallSound(){
        // Plays the effect once at full left and right volume, priority 1, normal rate.
        soundPool.play(hitBallSound,1.0f,1.0f,1,0,1.0f);
    }

    public void playHitBlackSound(){
        soundPool.play(hitBlackSound,1.0f,1.0f,1,0,1.0f);
    }
    public void playTimeOverSound(){
        soundPool.play(timeOverSound,1.0f,1.0f,1,0,1.0f);
    }

    public void playTicking(){
        mediaPlayer.start();
    }

    public void pauseTicking(){
        // Skips pausing when no player was created.
        if(mediaPlayer!=null) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying(){
        return mediaPlayer.isPlaying();
    }
}
