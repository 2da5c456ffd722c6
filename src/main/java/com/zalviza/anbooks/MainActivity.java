/*
 * Shows a full-screen splash image that fades in over two seconds, then opens BrowserActivity on
 * the home URL and closes itself. A two-second delayed message on its own handler drives the
 * switch, and onDestroy cancels it, so a closed splash never launches the browser.
 */
package com.zalviza.anbooks;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class MainActivity extends Activity implements  Handler.Callback {
    private ImageView imageView;
    private Handler handler = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title-bar request must come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏

        setContentView(R.layout.activity_start);
        imageView =  findViewById(R.id.main_image);
        setStartImage();
        handler = new Handler(this);
        // The delay matches the 2000 ms fade in setStartImage, so the image reaches full opacity
        // just as the browser opens.
        handler.sendEmptyMessageDelayed(MESSAGES.MSG_TIME_OVER, 2000);
    }

    private void setStartImage(){
        imageView.setImageResource(R.drawable.start_6);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(imageView,
                PropertyValuesHolder.ofInt("alpha", 10, 255));
        animator.setDuration(2000);
        animator.start();
    }

    private void showBrowser(){
        Intent intent=new Intent(MainActivity.this,BrowserActivity.class);
        intent.setData(Uri.parse(HttpConfig.getHomeUrl()));
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the browser does not
        // return here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(MESSAGES.MSG_TIME_OVER);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MESSAGES.MSG_TIME_OVER:
                showBrowser();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
