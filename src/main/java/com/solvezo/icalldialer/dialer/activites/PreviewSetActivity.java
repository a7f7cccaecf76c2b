/*
 * Previews an image or video chosen for the incoming-call screen, using the "path", "thumb",
 * "videoName" and "isVideo" extras. For an image, a switch toggles a blurred background, which is
 * computed on a background thread and shown with Glide. For a video, the player gets the path and
 * the blur flag on each resume. Done writes the chosen file path (the blurred copy when blur is
 * on) to "inc_screen_uri" and the thumbnail to "in_call_thumb", then finishes with RESULT_OK. The
 * isBlur flag is shared by the switch, the blur thread's UI callback, onResume and the save path.
 */
package com.solvezo.icalldialer.dialer.activites;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.player.StrechPlayerView;
import com.solvezo.icalldialer.dialer.utils.BlurTransformation;
import com.solvezo.icalldialer.dialer.utils.DialogUtils;
import com.solvezo.icalldialer.screen.utils.Constant;
import com.solvezo.icalldialer.screen.utils.Preference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PreviewSetActivity extends AppCompatActivity {

    private LinearLayout loutBack,loutDone;
    private RelativeLayout rl_blur;
    private SwitchCompat switchBlur;
    private ImageView ivBg;
    private StrechPlayerView videoView;
    private String path,thumbPath,videoName;
    /**
     * isBlur starts false, so the first preview and a save made without touching the switch both
     * use the original path.
     */
    private boolean isBlur=false,isVideo;

    private Preference mPreference;
    /**
     * The app's internal files directory, set in onCreate, where the blurred JPEG is written.
     */
    private File rootFile;

    private void findByID(){
        loutBack=findViewById(R.id.loutBack);
        loutDone=findViewById(R.id.loutDone);
        rl_blur=findViewById(R.id.rl_blur);
        switchBlur=findViewById(R.id.switchBlur);
        ivBg = findViewById(R.id.ivBg);
        videoView = findViewById(R.id.videoView);
        // The preference is created here, so findByID must run before DonePreview can store
        // anything.
        mPreference=new Preference(this);
    }

    private boolean isNetworkAvailable() {
        return Constant.isOnline(this);
    }

    /**
     * Moves a view down from 0 to 5.2 times its parent's height over 800 ms, speeding up as it
     * goes.
     */
    private Animation SlideToDown() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 5.2f);
        animation.setDuration(800);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Moves a view left by one full parent width over 800 ms. Its listener callbacks do nothing.
     */
    private Animation outToLeftAnimation() {
        TranslateAnimation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(800);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        outtoLeft.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        return outtoLeft;
    }

    public void DonePreview() {
        try {
            // The blurred copy is named from videoName, so "bg.jpg" becomes "bg_blur.jpg" in the
            // files directory. A name without ".jpg" is kept unchanged. If videoName is null, the
            // exception is caught and nothing is stored.
            File blurFile = new File(rootFile, videoName.replace(".jpg", "_blur.jpg"));
            String incScreen = checkBlurValue(blurFile.getAbsolutePath());

            mPreference.setString("inc_screen_uri", incScreen);
            // The thumbnail path is stored unchanged whether or not blur is on.
            mPreference.setString("in_call_thumb", thumbPath);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With blur on, this decodes path, blurs it, writes a quality-100 JPEG to fileName and returns
     * fileName. With blur off it returns path. It returns null if the output file cannot be
     * written, and DonePreview stores that null as-is.
     */
    public String checkBlurValue(String fileName){
        try {
            if (isBlur){
                // This decodes and blurs the full image on the calling thread, which is the UI
                // thread when it is reached from the Done button.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // try-with-resources closes the stream even if compress throws, and the
                // IOException then leads to the null return.
                try (FileOutputStream out = new FileOutputStream(fileName)) {
                    BlurTransformation.fastblur(bitmap).compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                return fileName;
            }else
                return path;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The preferences are written before RESULT_OK is set and the activity finishes.
     */
    public void saveAndFinish(){
        DonePreview();
        setResult(RESULT_OK);
        finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
        // Releases the player once the activity has been told to finish.
        videoView.onDestroy();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_set);
        // Set before any click listener can reach DonePreview.
        rootFile=getFilesDir();
        findByID();

        loutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loutDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               saveAndFinish();
            }
        });

        try {
            path=getIntent().getStringExtra("path");
            thumbPath=getIntent().getStringExtra("thumb");
            videoName=getIntent().getStringExtra("videoName");
            isVideo=getIntent().getBooleanExtra("isVideo",false);

            // Video mode hides the blur switch and the image background and shows only the player.
            // Image mode does the reverse.
            if (isVideo){
                rl_blur.setVisibility(View.GONE);
                ivBg.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
            }else {
                rl_blur.setVisibility(View.VISIBLE);
                ivBg.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
            }

        }catch (Exception e){
            // If reading the extras throws, an alert is shown whose Ok button closes the screen.
            DialogUtils.openAlertDialog(PreviewSetActivity.this, "Something went wrong!", "Ok", null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            e.printStackTrace();

        }

        // Each toggle calls setBlur, which updates isBlur and redraws the background.
        switchBlur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked) {
                setBlur(isChecked);
            }
        });

    }

    /**
     * isBlur is set first so that the UI-thread check on the blur result and a later DonePreview
     * both see the latest choice.
     */
    public void setBlur(final boolean isChecked){
        isBlur=isChecked;
        if (isChecked) {
            // Decoding and blurring run on a new thread so they do not block the UI thread. Only
            // the Glide load is posted back to it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapFactory.decodeFile(path);
                    final Bitmap fastblur = BlurTransformation.fastblur(bitmap);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A result that arrives after blur was turned off again, or after the
                            // screen is gone, is dropped.
                            if (!isBlur || isDestroyed()) return;
                            Glide.with(PreviewSetActivity.this).load(fastblur).thumbnail(0.01f).centerCrop().into(ivBg);
                        }
                    });
                }
            }).start();
        } else {
            // Turning blur off reloads the original file directly, replacing any blurred image
            // already shown.
            Glide.with(PreviewSetActivity.this).load(path).thumbnail(0.01f).centerCrop().into(ivBg);
        }
    }

    /**
     * Pauses the player whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoView!=null){
            videoView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // For a video the player is resumed before the path and blur flag are set; for an
            // image ivBg shows the picture as the blur switch has it.
            if (videoView!=null){
                if (isVideo){
                    videoView.onResume();
                    // The blur flag is passed on, so the player applies the switch's current
                    // state. In video mode the switch is hidden, so this stays false.
                    videoView.setVideoPath(path,isBlur);
                    videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                }else {
                    // Redraws the image for the current switch state. On the first resume after
                    // onCreate, isBlur is false, so the original picture is shown.
                    setBlur(isBlur);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Releases the player when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView!=null){
            videoView.onDestroy();
        }
    }
}
