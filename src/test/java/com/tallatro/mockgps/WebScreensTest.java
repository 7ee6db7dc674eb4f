/*
 * Covers the two in-app web screens: the browser screen loads whatever is typed into its address
 * box, and the web screen loads its url extra, shows its title extra and closes on back. Loaded
 * addresses are read from Robolectric's WebView shadow, so no page is fetched.
 */
package com.tallatro.mockgps;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.tallatro.AppTestBase;
import com.tallatro.mockgps.utilsactivity.BrowerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebScreensTest extends AppTestBase {

    @Test
    public void browserOpensTypedAddress() {
        BrowerActivity a = Robolectric.buildActivity(BrowerActivity.class).setup().get();
        EditText address = a.findViewById(R.id.et_address);
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.pwv));
        a.findViewById(R.id.btn_search).performClick();
        // An empty address gives a toast and loads nothing.
        assertEquals("请输入网址", toast());
        assertNull(web.getLastLoadedUrl());
        address.setText(" www.example.com ");
        a.findViewById(R.id.btn_search).performClick();
        assertEquals("http://www.example.com", web.getLastLoadedUrl());
        // An address that already has a scheme is loaded unchanged.
        address.setText("https://example.org/a");
        a.findViewById(R.id.btn_search).performClick();
        assertEquals("https://example.org/a", web.getLastLoadedUrl());
    }

    @Test
    public void webActivityShowsPageAndBackCloses() {
        Intent i = new Intent(app, WebActivity.class).putExtra("title", "隐私政策").putExtra("url", "http://127.0.0.1/privacy");
        WebActivity a = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        assertEquals("隐私政策", a.title.getText().toString());
        assertEquals("http://127.0.0.1/privacy", shadowOf((WebView) a.findViewById(R.id.pwv)).getLastLoadedUrl());
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }
}
