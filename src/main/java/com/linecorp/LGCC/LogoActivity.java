/*
 * Splash screen that plays a logo video, then moves on to the Tuna activity either when playback
 * completes or on the first touch after the video is prepared. The playback position is kept in a
 * static field across pause and resume so the video continues where it stopped. Sound is muted
 * when the saved player options turn effects off.
 */
package com.linecorp.LGCC;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설명 : 로고 영상을 보여준 뒤 다음 화면으로 넘어간다.
 */
public class LogoActivity extends Activity {

    // 현재 재생위치
    private static int currentPosition = 0;
    private LogoVideoView videoView;
    private String checkFileName = "check.log";

    /**
     * Set once the video is prepared and cleared by the first touch, so a skip can fire only once
     * and never before playback is ready.
     */
    private boolean touchable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        addVideoView();
        applySkip();
    }

    /**
     * New intents delivered to the running activity are ignored, so the video keeps playing.
     */
    @Override
    protected void onNewIntent(Intent intent) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved to the static field so onResume and onPrepared can continue from this point.
        currentPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (videoView == null) {
            finish();
        }

        videoView.seekTo(currentPosition);
        videoView.start();
    }

    /**
     * 비디오 뷰 추가
     */
    // 비디오 뷰를 찾아 리스너를 등록하고, 준비되면 영상을 재생합니다.
    private void addVideoView() {
        if (videoView == null) {
            videoView = (LogoVideoView) findViewById(R.id.videoView);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // setVolume(0, 0) mutes both channels when the stored options turn effects
                    // off.
                    if (!isEffectEnabled()) {
                        mp.setVolume(0, 0);
                    }
                    touchable = true;

                    // 재생위치가 0인경우에는 처음부터 재생
                    if (currentPosition == 0) {
                        videoView.start();
                    }
                    // 그렇지 않은 경우는 이어서 재생
                    else {
                        // 재생위치 이동
                        videoView.seekTo(currentPosition);
                        // 비디오 시작
                        videoView.start();
                    }
                }
            });

            // Reaching the end of the video hands off exactly as a skip does.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    startNextActivity();
                }
            });
        }
    }


    private void applySkip() {

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchable) {
                    touchable = false;
                } else {
                    // Touches before preparation or after the first skip are ignored.
                    return false;
                }

                videoView.stopPlayback();
                startNextActivity();
                Log.d("LogoActivity", "Skip Video");
                // Returning false leaves the event unconsumed even after a skip.
                return false;

            }
        });
    }

    /**
     * Reads player.dat from internal storage, joins all lines into one JSON text and returns
     * option.effect_enabled. A missing file or malformed JSON falls back to true, so sound plays
     * by default.
     */
    private boolean isEffectEnabled() {
        String path = getFilesDir().getAbsolutePath();
        File file = new File(path + File.separator + "player.dat");

        try {
            Scanner scanner = new Scanner(file);
            String result = "";

            while (scanner.hasNext()) {
                result += scanner.nextLine();
            }
            scanner.close();

            JSONObject jsonObj = new JSONObject(result);
            JSONObject option = jsonObj.getJSONObject("option");

            return option.getBoolean("effect_enabled");

        } catch (JSONException e) {
            Log.e("LogoActivity", "IsEffectEnabled Error : " + e.toString());
        } catch (FileNotFoundException e) {
            Log.d("LogoActivity", "IsEffectEnabled Error : " + e.toString());
        }

        return true;
    }

    private void startNextActivity() {

        // CLEAR_TOP and SINGLE_TOP reuse an existing Tuna instance; NEW_TASK starts it in a new
        // task when needed.
        Intent intent = new Intent(this, Tuna.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Disables the transition animation so the switch from the logo is instant.
        overridePendingTransition(0, 0);
        finish(); //스플래시 종료
    }
}
