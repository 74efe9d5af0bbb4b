// Small replacement for the AudioWife library: a MediaPlayer behind a play view, a pause view, a
// seek bar and run-time / total-time views (m:ss). Not the original library.
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

/**
 * One shared player: init first calls release, which also forgets every view, then prepares the
 * new MediaPlayer synchronously, so views must be set after init. Each set call wires its view and
 * shows the current state at once. While playing, progressUpdate reposts itself every second to
 * move the seek bar and run time, and pause and release stop it.
 */
public class AudioWife {

    private static final AudioWife instance = new AudioWife();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (player != null && player.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private MediaPlayer player;
    private View playView, pauseView;
    private SeekBar seekBar;
    private TextView runTimeView, totalTimeView;

    public static AudioWife getInstance() {
        return instance;
    }

    public AudioWife init(Context context, Uri uri) {
        release();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            mediaPlayer.release();
            return this;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showPlaying(false);
                updateProgress();
            }
        });
        player = mediaPlayer;
        return this;
    }

    public AudioWife setPlayView(View view) {
        playView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        showPlaying(isPlaying());
        return this;
    }

    public AudioWife setPauseView(View view) {
        pauseView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        showPlaying(isPlaying());
        return this;
    }

    public AudioWife setSeekBar(SeekBar bar) {
        seekBar = bar;
        bar.setMax(player == null ? 0 : player.getDuration());
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        updateProgress();
        return this;
    }

    public AudioWife setRuntimeView(TextView view) {
        runTimeView = view;
        updateProgress();
        return this;
    }

    public AudioWife setTotalTimeView(TextView view) {
        totalTimeView = view;
        view.setText(format(player == null ? 0 : player.getDuration()));
        return this;
    }

    public void pause() {
        handler.removeCallbacks(progressUpdate);
        if (isPlaying()) {
            player.pause();
        }
        showPlaying(false);
        updateProgress();
    }

    public void release() {
        handler.removeCallbacks(progressUpdate);
        if (player != null) {
            player.release();
            player = null;
        }
        playView = null;
        pauseView = null;
        seekBar = null;
        runTimeView = null;
        totalTimeView = null;
    }

    private void play() {
        if (player == null) {
            return;
        }
        player.start();
        showPlaying(true);
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
    }

    private boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void showPlaying(boolean playing) {
        if (playView != null) {
            playView.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseView != null) {
            pauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private void updateProgress() {
        int position = player == null ? 0 : player.getCurrentPosition();
        if (seekBar != null) {
            seekBar.setProgress(position);
        }
        if (runTimeView != null) {
            runTimeView.setText(format(position));
        }
    }

    private static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
