/*
 * A full-size overlay that shows the splash_screen drawable with a centred black status line near
 * the bottom. setTitle sends text through mHandler, so callers on other threads still change the
 * label on the handler's thread. hide fades the whole view to transparent over 500 ms and detaches
 * it from its parent when the fade ends, uncovering whatever lies beneath.
 */
package com.pridaren.userVersion;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SplashScreen extends RelativeLayout {
    public SplashScreen(Context context) {
        super(context);

        setBackgroundResource(R.drawable.splash_screen);

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setTextSize(16);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText(this.getString( R.string.Loading));

        // A 300 by 80 dp label box, centred horizontally at the parent's bottom, 10 dp above the
        // edge; at 480 dpi that is 900 by 240 px.
        RelativeLayout.LayoutParams pms1 = new LayoutParams(getPixelsFromDp(300), getPixelsFromDp(80));
        pms1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pms1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pms1.bottomMargin = getPixelsFromDp(10);
        this.addView(titleTextView,pms1);
    }

    /**
     * Kept so a second hide cancels the fade still running before starting a new one.
     */
    private AlphaAnimation mHideAnimation = null;
    public void Anim(View v ,int id){

        Animation hyperspaceJump = AnimationUtils.loadAnimation(getContext(), id);
        v.startAnimation(hyperspaceJump);
    }
    private void setHideAnimation(final View view, int duration){

        // A null view or negative duration is ignored; zero is allowed and fades at once.
        if(null == view || duration < 0){
            return;
        }
        if(null != mHideAnimation){
            mHideAnimation.cancel();
        }
        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        //保持动画结束的时候状态
        mHideAnimation.setFillAfter(true);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                ViewParent parent = view.getParent();
                if(parent instanceof ViewGroup){
                    ((ViewGroup)parent).removeView(view);
                }
            }
        });
        view.startAnimation(mHideAnimation);
    }

    private int getPixelsFromDp(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Integer math truncates: at 420 dpi, 10 dp gives 4200 / 160 = 26.25, returned as 26 px.
        int px = metrics.densityDpi * dp / 160;
        return px;
    }


    TextView  titleTextView;

    /**
     * The no-argument Handler binds to the looper of the thread constructing this view, and this
     * initializer runs before the constructor body.
     */
    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Only code 0, whose obj must be a String from setTitle, is handled; other codes are
            // ignored.
            switch(msg.what)
            {
                case 0:
                    String data = (String)msg.obj;
                    titleTextView.setText(data);
                    break;
            }
        }
    };

    public void setTitle(String title){
        mHandler.obtainMessage(0,title).sendToTarget();
    }
    /**
     * Only makes the label visible again; it does not re-add or un-fade a splash already hidden.
     */
    public void show(){
        this.post(new Runnable() {
            @Override
            public void run() {
                titleTextView.setVisibility(View.VISIBLE);
            }
        });
    }
    public void hide(){
        setHideAnimation(this, 500);
    }
    public String getString( int resID ) { return getContext().getString(resID); }

}
