/*
 * Plays voice comments one at a time and keeps an animated icon on whichever ImageView currently
 * shows the playing comment. playVoice stops current playback and then either toggles off, when
 * the same comment is tapped again, or asks the subclass's loadVoiceFile to fetch the audio with a
 * VoiceLogic listener. That listener hands the local path to playLoadedVoice, which starts
 * SpeexManager playback on the main looper after a short delay and spawns a VoicePlayTask thread
 * that polls the player until playback ends. playingComment, voiceImage and playing are shared by
 * the main thread, the loader callback and the polling thread, and the later stages recheck
 * playingComment so that a newer selection cancels older work.
 */
package com.cybezo.comments.media;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.cybezo.fileload.VoiceFileLoadManager.OnVoiceFileLoadListener;
import com.cybezo.fileload.VoiceFileLoadManager.VoiceFileLoadResponse;
import com.cybezo.framework.mvp.Presenter;
import com.cybezo.model.Comment;
import com.cybezo.xmut.R;
import com.gauss.SpeexManager;

public abstract class VoicePlayPresenter extends Presenter {
    /**
     * The comment whose audio is loading or playing; null when nothing is selected. Matches always
     * go through Comment.equals.
     */
    Comment playingComment;
    ImageView voiceImage;
    /**
     * Set from the delayed start until completion; refreshVoiceView only reconciles icons while it
     * is true.
     */
    boolean playing = false;
    VoicePlayTask playTask;

    /**
     * The cast relies on bg_comment_voiceplay producing an AnimationDrawable when set as the
     * image.
     */
    final void startVoiceAnimation(ImageView v) {
        if (v != null) {
            v.setImageResource(R.drawable.bg_comment_voiceplay);
            AnimationDrawable g = (AnimationDrawable) v.getDrawable();
            g.start();
        }
    }

    /**
     * Stops the animation only if one is showing, then resets the view to the static signal icon.
     */
    final void stopVoiceAnimation(ImageView v) {
        if (v != null) {
            Drawable g = v.getDrawable();
            if (g instanceof AnimationDrawable) {
                ((AnimationDrawable) g).stop();
            }
            v.setImageResource(R.drawable.vector_voice_signal_3);
        }
    }

    public void stopPlaying() {
        SpeexManager.getInstance().stopPlay();
    }


    /**
     * Acts as a toggle. lastPlayed is captured before anything is reset, so tapping the playing
     * comment again clears the selection and nothing restarts. Both the old image and the new one
     * are stopped first, because a recycled view may still show a stale animation.
     */
    public void playVoice(final Comment comment, ImageView iv) {
        Comment lastPlayed = playingComment;
        SpeexManager.getInstance().stopPlay();
        stopVoiceAnimation(voiceImage);
        stopVoiceAnimation(iv);
        playing = false;
        // comment must be non-null. A different comment becomes the selection and its file is
        // loaded; its animation starts later, from VoiceLogic.onStart.
        if (!comment.equals(lastPlayed)) {
            playingComment = comment;
            voiceImage = iv;
            final VoiceLogic voiceLogic = new VoiceLogic(comment);
            loadVoiceFile(comment, voiceLogic);
        } else {
            playingComment = null;
            voiceImage = null;
        }
    }

    protected abstract void loadVoiceFile(Comment comment, OnVoiceFileLoadListener voiceFileLoadListener);

    /**
     * Drops results for comments that are no longer selected, e.g. a file that finishes loading
     * after the user tapped another comment.
     */
    private void playLoadedVoice(Comment comment, String localPath) {
        if (comment.equals(playingComment)) {
            // Interrupts an earlier poller so that its loop ends and it stops writing the shared
            // fields.
            if (playTask != null && playTask.isAlive()) {
                playTask.interrupt();
                playTask = null;
            }
            // Prepares a looper when the calling thread has none; the Handler below is bound to
            // the main looper either way.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            Handler v = new Handler(Looper.getMainLooper());
            // Playback starts on the main thread after 100 ms. The selection is checked again
            // inside because it may change during that wait.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!comment.equals(playingComment)) {
                        return;
                    }
                    playing = true;
                    SpeexManager.getInstance().startPlay(localPath);
                    playTask = new VoicePlayTask(playingComment);
                    playTask.start();
                }
            }, 100L);
        }
    }

    /**
     * Used when list rows are rebound during playback. If the playing row's ImageView now shows
     * another comment, its animation is stopped. If the playing comment appears in a different
     * ImageView, the animation moves to that view.
     */
    public void refreshVoiceView(Comment comment, ImageView iv) {
        if (playing) {
            if (iv == voiceImage && !comment.equals(playingComment)) {
                stopVoiceAnimation(voiceImage);
                voiceImage = null;
            } else if (iv != voiceImage && comment.equals(playingComment)) {
                stopVoiceAnimation(voiceImage);
                voiceImage = iv;
                startVoiceAnimation(voiceImage);
            }
        }
    }

    private class VoiceLogic implements OnVoiceFileLoadListener {
        private Comment comment;

        public VoiceLogic(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onFileLoaded(VoiceFileLoadResponse response) {
            // On failure the icon is reset only if this comment is still selected. The view is
            // captured first because the fields are cleared right after posting.
            if (response.result) {
                playLoadedVoice(comment, response.localPath);
            } else if (comment.equals(playingComment)) {
                final ImageView v = voiceImage;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        stopVoiceAnimation(v);
                    }
                });
                playingComment = null;
                voiceImage = null;
            }
        }

        /**
         * Starts the animation when the download begins, on whatever image is selected at that
         * moment.
         */
        @Override
        public void onStart(String netPath) {
            startVoiceAnimation(voiceImage);
        }
    }

    /**
     * Polls SpeexManager every 500 ms and reports completion once playback has started and then
     * stopped. It ends on completion or when interrupted.
     */
    private class VoicePlayTask extends Thread {
        Comment record;

        public VoicePlayTask(Comment r) {
            this.record = r;
        }

        @Override
        public void run() {
            int second = 0;
            boolean notPlaying = true;
            while (notPlaying) {
                try {
                    onProgress(second * 1000, 0);
                    Thread.sleep(500);
                    SpeexManager mgr = SpeexManager.getInstance();
                    // Started but no longer playing means the clip finished, so the loop ends. If
                    // the player is running but the selection has moved to another comment,
                    // completion is reported and the counter resets. Before the player has
                    // started, the counter stays at zero.
                    if (!mgr.isPlaying() && mgr.isStarted()) {
                        onComleted();
                        notPlaying = false;
                    } else if (mgr.isStarted()) {
                        if (playingComment != null && playingComment.equals(record)) {
                            second++;
                        } else {
                            onComleted();
                            second = 0;
                        }
                    } else {
                        second = 0;
                    }
                } catch (InterruptedException e) {
                    notPlaying = false;
                }
            }
        }

        /**
         * Interrupts this thread when its record is no longer selected, so the following sleep
         * throws and the loop exits.
         */
        protected void onProgress(int current, int total) {
            playing = true;
            if (!record.equals(playingComment)) {
                interrupt();
            }
        }

        /**
         * Runs on the polling thread, so the captured image is reset through a post to the main
         * looper after the selection fields are cleared.
         */
        private void onComleted() {
            playing = false;
            playingComment = null;
            final ImageView v = voiceImage;
            voiceImage = null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    stopVoiceAnimation(v);
                }
            });
        }

    }

}
