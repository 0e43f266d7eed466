/*
 * Plays one raw audio resource per start request in a started, unbound service. start packs the
 * resource id into an intent; onStartCommand releases any earlier player, builds a new one, and
 * starts it only if audio focus is granted. When playback completes, stopSelf leads to onDestroy,
 * which stops and frees the player and gives focus back. onDestroy uses both fields that
 * onStartCommand sets.
 */
package com.valsadex.user.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.valsadex.user.R;

public class BackGroundMusic extends Service {

    /**
     * Set on every start command; onDestroy abandons focus through this same manager.
     */
    AudioManager mAudioManager;

    /**
     * Holds at most one player, because each start request releases the previous one first, so a
     * second sound cuts off the first.
     */
    MediaPlayer mediaPlayer;
    int volume;
    /**
     * Extra key under which start stores the raw resource id that onStartCommand reads back.
     */
    public static final String INTENT_PARAMS_RESOURCE = "resource";

    /**
     * @param raw
     *            文件资源 R.raw.xxx
     */
    public static void start(Context context, @RawRes int raw) {
        Intent intent = new Intent(context, BackGroundMusic.class);
        intent.putExtra(INTENT_PARAMS_RESOURCE, raw);
        // While the service is already running, each call reaches onStartCommand of the same
        // instance, so repeated calls replace the current sound instead of overlapping it.
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //根据传入的资源创建播放器，播放完成后停止服务
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // An intent without the extra plays the default R.raw.notice resource.
        mediaPlayer = MediaPlayer.create(this, intent.getIntExtra(INTENT_PARAMS_RESOURCE, R.raw.notice));
        // With looping off the completion listener can fire and end the service.
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Stopping the service leads to onDestroy, which releases this player.
                stopSelf();
            }
        });

        //获取系统的 audio manager
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        //请求audio focus，获取成功后才开始播放
        if (mAudioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.i(getClass().getName(), "requestAudioFocus successfully.");
            mediaPlayer.start();
        } else {
            // Without focus nothing plays, and the created player stays in the field until the
            // next start or onDestroy releases it.
            Log.e(getClass().getName(), "requestAudioFocus failed.");
        }

        //只播放一次，被系统结束后不再以空intent重启
        return START_NOT_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped and focus given up before release frees the player's resources.
        mediaPlayer.stop();
        mAudioManager.abandonAudioFocus(mListener);
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null keeps the service start-only, so clients cannot bind to it.
        return null;
    }


    //audio focus 变化监听，仅记录日志
    AudioManager.OnAudioFocusChangeListener mListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.i(getClass().getName(), "focusChange=" + focusChange);
        }
    };
}
