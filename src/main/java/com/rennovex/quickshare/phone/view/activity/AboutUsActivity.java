/*
 * Shows an about screen with a left-aligned custom title in the action bar and three cards. Each
 * card opens a web page in whatever app handles ACTION_VIEW. The page is English or Chinese
 * depending on the system language. onCreate inflates the layout before calling setupActionBar,
 * which looks up the cards in that layout.
 */
package com.rennovex.quickshare.phone.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.rennovex.quickshare.phone.R;
import com.zyp.cardview.YcCardView;

/**
 * 关于我们Activity
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    public ActionBar actionBar;

    public YcCardView introCard;
    public YcCardView downloadCard;
    public YcCardView helpCard;


    /**
     * Builds the title as a TextView inside a LinearLayout, places it as the action bar's custom
     * view, then routes clicks on all three cards to this activity's onClick.
     */
    public final void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ripple_actionbar_back_btn);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        TextView textView = new TextView(this);
        textView.setText(R.string.about_us_activity_title_label_text);
        textView.setTextSize(16);
        textView.setTextColor(Color.BLACK);
        LinearLayout linearLayout = new LinearLayout(this);
        // This first setCustomView call gives the layout ActionBar.LayoutParams, which the cast
        // below depends on; the later call re-applies the adjusted params together with the added
        // TextView.
        actionBar.setCustomView(linearLayout, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));//设置标题的布局参数
        ActionBar.LayoutParams tvTitleLP = (ActionBar.LayoutParams) linearLayout.getLayoutParams();
        // 水平方向靠左
        tvTitleLP.gravity = tvTitleLP.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.LEFT;
        linearLayout.addView(textView);
        actionBar.setCustomView(linearLayout, tvTitleLP);//设置标题的内容

        introCard = (YcCardView) findViewById(R.id.cv_about_us_company_introduce);
        introCard.setOnClickListener(this);
        downloadCard = (YcCardView) findViewById(R.id.cv_about_us_app_download);
        downloadCard.setOnClickListener(this);
        helpCard = (YcCardView) findViewById(R.id.cv_about_us_video_help);
        helpCard.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // 获取系统当前的语言
        String language = getResources().getConfiguration().locale.getLanguage();
        // Each branch builds its own ACTION_VIEW intent; a view with any other id is ignored and
        // nothing starts.
        if (v.getId() == R.id.cv_about_us_company_introduce) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            //参数是一个网址
            if (language.contains("en")) {   // 英文
                intent.setData(Uri.parse("http://vendor.example/?lang=en_US"));
            } else {     // 中文
                intent.setData(Uri.parse("http://vendor.example/?lang=zh_CN"));
            }
            //通过startActivity启动该意图
            startActivity(intent);
        } else if (v.getId() == R.id.cv_about_us_app_download) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            //参数是一个网址
            if (language.contains("en")) {   // 英文
                intent.setData(Uri.parse("http://product.example/index_en.html"));
            } else {     // 中文
                intent.setData(Uri.parse("http://product.example/index_zh.html"));
            }
            //通过startActivity启动该意图
            startActivity(intent);
        } else if (v.getId() == R.id.cv_about_us_video_help) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            //参数是一个网址
            if (language.contains("en")) {   // 英文
                intent.setData(Uri.parse("http://product.example/index_help_en.html"));
            } else {     // 中文
                intent.setData(Uri.parse("http://product.example/index_help.html"));
            }
            //通过startActivity启动该意图
            startActivity(intent);
        }
    }

    /**
     * Locks portrait and keeps the screen on, then inflates the layout before setupActionBar,
     * because the card lookups there need these views to exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_about_us);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setElevation(0);
        setupActionBar();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Finishing explicitly before delegating makes the Up arrow close this screen whatever the
     * superclass does with the navigation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

}
