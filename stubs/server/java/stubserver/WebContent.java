// Stands in for the web sites the app reads or shows: the blog (https://www.blog.example/blog-feed.xml and its
// articles), the pages shown in the in-app WebView (www.app-site.example, www.vineyard-pass.example,
// www.membership-shop.example, www.studio-site.example) and the connectivity probe http://httpbin.org/get.
// The data is stubs/server/data/blog.json and pages.json.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Web content built from data: the RSS 2.0 feed from blog.json (newest first; each item with title, link,
 * pubDate, description and an image enclosure on content.example), one HTML page per article at its link,
 * the fixed pages of pages.json, and a page for each catalog element whose website_url, event_url or web_url is
 * the URL asked (its name or title and its description, in English).
 */
public final class WebContent {
    static final String BLOG_HOST = "www.blog.example";
    static final String FEED_PATH = "/blog-feed.xml";
    static final int BLOG_IMAGE_WIDTH = 600;
    static final int BLOG_IMAGE_HEIGHT = 400;
    private static final String[] URL_FIELDS = {"website_url", "event_url", "web_url"};

    private WebContent() {}

    // ---------------------------------------------------------------- blog

    static Map<String, Object> blog() {
        return Json.parseObject(resource("/blog.json"));
    }

    /** Makes the feed answer with this HTTP status instead of the RSS (e.g. 500 for a failing blog); 200 serves it again. */
    public static void setFeedStatus(int status) {
        synchronized (Shared.lock()) {
            Shared.replace("feedStatus", status);
        }
    }

    static int feedStatus() {
        synchronized (Shared.lock()) {
            return Shared.part("feedStatus", () -> 200);
        }
    }

    static Set<String> blogImages() {
        Set<String> images = new LinkedHashSet<>();
        for (Object a : Json.list(blog().get("articles"))) images.add(Json.str(Json.obj(a), "image"));
        return images;
    }

    static String articleLink(Map<String, Object> article) {
        return "https://" + BLOG_HOST + "/" + Json.str(article, "slug");
    }

    /** The RSS 2.0 feed, newest article first. */
    static String feed() {
        Map<String, Object> blog = blog();
        Map<String, Object> channel = Json.obj(blog.get("channel"));
        List<Map<String, Object>> articles = new ArrayList<>();
        for (Object a : Json.list(blog.get("articles"))) articles.add(Json.obj(a));
        articles.sort((a, b) -> Long.compare(Json.num(b, "published"), Json.num(a, "published")));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
        x.append("<title>").append(esc(Json.str(channel, "title"))).append("</title>\n");
        x.append("<link>https://").append(BLOG_HOST).append("/</link>\n");
        x.append("<description>").append(esc(Json.str(channel, "description"))).append("</description>\n");
        x.append("<language>").append(esc(Json.str(channel, "language"))).append("</language>\n");
        if (!articles.isEmpty()) x.append("<lastBuildDate>").append(rfc822(Json.num(articles.get(0), "published"))).append("</lastBuildDate>\n");
        for (Map<String, Object> a : articles) {
            String image = Json.str(a, "image");
            x.append("<item>\n<title>").append(esc(Json.str(a, "title"))).append("</title>\n");
            x.append("<link>").append(esc(articleLink(a))).append("</link>\n");
            x.append("<guid isPermaLink=\"true\">").append(esc(articleLink(a))).append("</guid>\n");
            x.append("<pubDate>").append(rfc822(Json.num(a, "published"))).append("</pubDate>\n");
            x.append("<description>").append(esc(Json.str(a, "description"))).append("</description>\n");
            x.append("<enclosure url=\"https://content.example/stg/img/").append(esc(image))
                    .append("\" length=\"").append(Media.png(BLOG_IMAGE_WIDTH, BLOG_IMAGE_HEIGHT, Media.colour(image)).length)
                    .append("\" type=\"image/png\"/>\n</item>\n");
        }
        return x.append("</channel>\n</rss>\n").toString();
    }

    // ---------------------------------------------------------------- pages

    /** The HTML page at host + path, or null. */
    static String page(String host, String path) {
        if (host.equals(BLOG_HOST)) {
            List<String> titles = new ArrayList<>();
            for (Object o : Json.list(blog().get("articles"))) {
                Map<String, Object> a = Json.obj(o);
                if (path.equals("/" + Json.str(a, "slug"))) {
                    return html(Json.str(a, "title"), List.of(Json.str(a, "description")));
                }
                titles.add(Json.str(a, "title"));
            }
            return path.equals("/") ? html(Json.str(Json.obj(blog().get("channel")), "title"), titles) : null;
        }
        Object fixed = Json.parseObject(resource("/pages.json")).get(host + path);
        if (fixed != null) {
            List<String> paragraphs = new ArrayList<>();
            for (Object p : Json.list(Json.obj(fixed).get("text"))) paragraphs.add(String.valueOf(p));
            return html(Json.str(Json.obj(fixed), "title"), paragraphs);
        }
        return catalogPage(host + path);
    }

    /** A page for the catalog element whose URL field is https://host/path. */
    private static String catalogPage(String hostPath) {
        for (String prefix : CatalogStore.COLLECTIONS.keySet()) {
            for (Map<String, Object> e : CatalogStore.all(prefix)) {
                for (String field : URL_FIELDS) {
                    String url = Json.str(e, field);
                    if (url == null || !url.replaceFirst("^https?://", "").replaceFirst("^([^/]*)$", "$1/").equals(hostPath)) continue;
                    String title = Json.str(e, "name");
                    if (title == null) title = CatalogStore.text(Json.str(e, "title_string_key"), "en");
                    if (title == null) title = CatalogStore.text(Json.str(e, "button_title_key"), "en");
                    List<String> paragraphs = new ArrayList<>();
                    String description = CatalogStore.text(Json.str(e, "description_text_key"), "en");
                    if (description != null) paragraphs.add(description);
                    for (String k : new String[] {"address", "phone"}) {
                        if (Json.str(e, k) != null && !Json.str(e, k).isEmpty()) paragraphs.add(Json.str(e, k));
                    }
                    return html(title == null ? Json.str(e, "key") : title, paragraphs);
                }
            }
        }
        return null;
    }

    private static String html(String title, List<String> paragraphs) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html lang=\"en\">\n<head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>");
        h.append(esc(title)).append("</title></head>\n<body>\n<h1>").append(esc(title)).append("</h1>\n");
        for (String p : paragraphs) h.append("<p>").append(esc(p)).append("</p>\n");
        return h.append("</body>\n</html>\n").toString();
    }

    // ---------------------------------------------------------------- httpbin

    /** httpbin's /get: the query arguments, the request headers, the caller's address and the URL. */
    static Map<String, Object> httpbinGet(String url, Map<String, String> query, Map<String, String> headers,
            String origin) {
        // Unlike httpbin, a query key given more than once yields only its last value (parseForm
        // keeps one value per key) rather than a list of all of them. The origin is the local
        // address the request came from, not the caller's public address.
        return Json.of("args", new LinkedHashMap<String, Object>(query), "headers", new LinkedHashMap<String, Object>(headers),
                "origin", origin, "url", url);
    }

    // ---------------------------------------------------------------- helpers

    private static String rfc822(long epochSeconds) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochSecond(epochSeconds).atZone(ZoneOffset.UTC));
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String resource(String name) {
        try (InputStream in = WebContent.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException(name + " is not on the class path (stubs/server/data)");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
