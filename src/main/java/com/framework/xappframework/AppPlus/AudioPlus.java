/*
 * Plays an audio file from the web root with one MediaPlayer kept in a static field, so every
 * AudioPlus instance shares it. PlaySound tears down any player still held, builds a new one, sets
 * its source and listeners, and prepares it asynchronously. The prepared callback starts playback,
 * and the completion or error callback releases the player and clears the field.
 */
package com.framework.xappframework.AppPlus;

import android.media.MediaPlayer;

import com.framework.xappframework.Framework.XAppWebView;

import java.io.File;

/*************************************************
 描    述：音频
 *************************************************/
public class AudioPlus extends XAppPlus {
    /**
     * Static, so a call from any instance stops a sound another instance started; it is null while
     * nothing is loaded.
     */
    private static MediaPlayer mediaPlayer;
    public AudioPlus()
    {
        super();
    }

    public synchronized void PlaySound(String sound)
    {
        // No separator is inserted, so a web root of /x/www/ with sound a.mp3 gives /x/www/a.mp3;
        // if that file does not exist the call does nothing.
        String filename = XAppWebView.wwwrootPath + sound;
        File soundFile = new File(filename);
        if (soundFile.exists()) {
            try
            {
                // Stop and free the previous player first so two sounds do not overlap and its
                // native resources are returned.
                if (mediaPlayer != null)
                {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (mediaPlayer == null)
                    mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(filename);
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mediaPlayer.reset();//重置mp
                        mediaPlayer.release();//释放资源
                        mediaPlayer = null;
                        return true;//已处理，不再回调OnCompletion
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayer.release();
                        mediaPlayer=null;
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
                // Preparation runs off the calling thread and playback begins only in onPrepared,
                // so PlaySound returns before any sound starts.
                mediaPlayer.prepareAsync();
            }
            catch (Exception e){
                e.printStackTrace();
                if (mediaPlayer != null)
                    mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
