/*
 * Help screen with a back arrow and a centered custom title. It inflates its layout and fills
 * three help lines only when one of four DeviceTypes checks passes. Each line is a format string
 * filled with a title and a body, then parsed as HTML. Both the layout and the text setup depend
 * on the same condition, so if no device type matches, the screen shows only the action bar.
 */
package com.rennovex.quickshare.phone.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.rennovex.quickshare.phone.R;

import unnamed.DeviceTypes;

public class ConnectHelpActivity extends BaseActivity {

    private ActionBar actionBar;

    private TextView titleText;
    private TextView oneWayText,twoWayText,threeWayText,fourWayText,fiveWayText,sixWayText,sevenWayText;

    private ImageView helpImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         if (DeviceTypes.isFirstDeviceType() || DeviceTypes.isSecondDeviceType()
                                    || DeviceTypes.isThirdDeviceType() || DeviceTypes.isFourthDeviceType()) {

            setContentView(R.layout.activity_connect_help);
        }

        // Zero elevation removes the shadow under the action bar. This runs whether or not a
        // layout was set, because the action bar belongs to the window.
        getSupportActionBar().setElevation(0.0f);
        actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ripple_actionbar_back_btn);
        // The default title is hidden and a custom view is shown, so the TextView below becomes
        // the only visible title.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        //修改标题
        titleText = new TextView(this);
        titleText.setText(R.string.actionbar_title_connect_help_label_text);
        titleText.setTextSize(18);
        titleText.setTextColor(Color.BLACK);
        LinearLayout linearLayout = new LinearLayout(this);


        // The first setCustomView only attaches the container so that its ActionBar.LayoutParams
        // can be fetched and edited. The second call applies the edited params.
        actionBar.setCustomView(linearLayout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ActionBar.LayoutParams titlelayout = (ActionBar.LayoutParams) linearLayout.getLayoutParams();

        // Center the title horizontally
        titlelayout.gravity = titlelayout.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(titleText);
        actionBar.setCustomView(linearLayout, titlelayout);


        if (DeviceTypes.isFirstDeviceType() || DeviceTypes.isSecondDeviceType()
                                    || DeviceTypes.isThirdDeviceType() || DeviceTypes.isFourthDeviceType()) {

            //连接帮助文本
            oneWayText = (TextView) findViewById(R.id.tv_one_way);
            // connect_way_two_color takes two arguments, a title and then a body. Html.fromHtml
            // then applies whatever markup the format string wraps around them. The three lines
            // differ only in which pair of strings they use.
            String oneWayStr = String.format(getResources().getString(R.string.connect_way_two_color),
                    this.getString(R.string.connect_help_second_content1_title_label_text),
                    this.getString(R.string.connect_help_second_content1_label_text));
            oneWayText.setText(Html.fromHtml(oneWayStr));
            twoWayText = (TextView) findViewById(R.id.tv_two_way);
            String twoWayStr = String.format(getResources().getString(R.string.connect_way_two_color),
                    this.getString(R.string.connect_help_second_content2_title_label_text),
                    this.getString(R.string.connect_help_second_content2_label_text));
            twoWayText.setText(Html.fromHtml(twoWayStr));
            threeWayText = (TextView) findViewById(R.id.tv_three_way);
            String threeWayStr = String.format(getResources().getString(R.string.connect_way_two_color),
                    this.getString(R.string.connect_help_second_content3_title_label_text),
                    this.getString(R.string.connect_help_second_content3_label_text));
            threeWayText.setText(Html.fromHtml(threeWayStr));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow closes this screen rather than navigating to a parent activity.
        this.finish();
        return super.onSupportNavigateUp();
    }
}
