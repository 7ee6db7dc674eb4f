/*
 * A clickable text span that draws its text in the app's primary colour and, on click, opens the
 * web page activity with a title and page address chosen by a code string. Code "1" opens the
 * service agreement page and "2" the privacy policy; any other non-null code opens nothing. An
 * optional ToPrivate callback runs first on every click, before the page launch.
 */
package com.tallatro.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.tallatro.mockgps.R;
import com.tallatro.mockgps.WebActivity;

public class MyClickText extends ClickableSpan {

    String code;
    private Activity context;
    /**
     * Null when the span is built with the two-argument constructor, in which case clicks skip the
     * callback.
     */
    ToPrivate toPrivate;

    public MyClickText(Activity context, String code) {
        this.context = context;
        this.code = code;
    }
    public MyClickText(Activity context, String code,ToPrivate toPrivate) {
        this.context = context;
        this.code = code;
        this.toPrivate=toPrivate;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onClick(View widget) {
        if(toPrivate!=null){
            toPrivate.toPrivate();
        }
        try {

            if(code.equals("1")){
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("url", "http://www.policy-site.example/service_policy.html");
                context.startActivity(intent);
            }
            if(code.equals("2")){
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "http://www.policy-site.example/privacy_policy.html");
                context.startActivity(intent);
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public interface ToPrivate{
        void toPrivate();
    }
}
