/*
 * Checks that UrlBuilder.buildUrl appends alternating key and value arguments as query parameters
 * after those the link already has. The values must be encoded so a space or an ampersand reads
 * back intact, and the path must stay as it was.
 */
package com.lorrenia.framework.url;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlBuilderTest {

    @Test
    public void paramsAreAddedEncodedAfterThoseTheLinkHas() {
        // An unencoded "&" would split the title into two parameters, so reading it back whole
        // shows that it was encoded.
        String url = UrlBuilder.buildUrl("https://m.karaoke.example/v/original-song?showBar=1",
                "title", "Get the songs & more", "showNavigation", "true");

        Uri uri = Uri.parse(url);
        assertEquals("1", uri.getQueryParameter("showBar"));
        assertEquals("Get the songs & more", uri.getQueryParameter("title"));
        assertEquals("true", uri.getQueryParameter("showNavigation"));
        assertEquals("/v/original-song", uri.getPath());
    }
}
