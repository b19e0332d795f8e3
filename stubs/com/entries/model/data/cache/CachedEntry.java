/*
 * Replacement for the cached link-preview content of the link-preview library the app uses (not
 * served here). The accessors keep the short names the app calls.
 */
package com.entries.model.data.cache;

import java.util.ArrayList;
import java.util.List;

public class CachedEntry {

    public String title = "";
    public String description = "";
    public String htmlCode;
    public String finalUrl = "";
    public String canonicalUrl = "";
    public final List<String> images = new ArrayList<String>();

    /** The page title. */
    public String a() {
        return title;
    }

    /** The page description. */
    public String b() {
        return description;
    }

    /** The fetched page, null when nothing was fetched. */
    public String c() {
        return htmlCode;
    }

    /** The URL after redirects. */
    public String d() {
        return finalUrl;
    }

    /** The site's canonical URL, shown as the link text. */
    public String e() {
        return canonicalUrl;
    }

    /** The image URLs found on the page. */
    public List<String> f() {
        return images;
    }
}
