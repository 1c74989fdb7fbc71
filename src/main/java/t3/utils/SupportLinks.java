package t3.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Web links to the vendor's pages. The link methods return a new link with a tracking parameter
 * added; {@link #toLink(String)} gives the SWT {@code Link} markup, which the program opens with
 * {@code Program.launch}.
 */
public final class SupportLinks {

    private static final String SITE = "https://vendor.example/";

    public static final SupportLinks PURCHASE = new SupportLinks(SITE + "buy");
    public static final SupportLinks SUPPORT = new SupportLinks(SITE + "support");
    public static final SupportLinks LICENSE_MANAGER = new SupportLinks(SITE + "license-manager");

    /** Address to write to for a licence renewal. */
    public static final String RENEWAL_EMAIL = "sales@vendor.example";

    /** The program's version, from the jar's manifest ("dev" when run from classes). */
    public static final String VERSION = version();

    private final String url;
    private final Map<String, String> params;

    private SupportLinks(String url) {
        this(url, new LinkedHashMap<>());
    }

    private SupportLinks(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    private static String version() {
        String v = SupportLinks.class.getPackage().getImplementationVersion();
        return v == null ? "dev" : v;
    }

    private SupportLinks with(String key, String value) {
        Map<String, String> copy = new LinkedHashMap<>(params);
        copy.put(key, value);
        return new SupportLinks(url, copy);
    }

    /** @return this link with the product (part of the program) it is opened from */
    public SupportLinks forProduct(String product) {
        return with("utm_source", product);
    }

    public SupportLinks source(String product) {
        return forProduct(product);
    }

    /** @return this link with the section of the program it is opened from */
    public SupportLinks forSection(String section) {
        return with("utm_medium", section);
    }

    public SupportLinks medium(String section) {
        return forSection(section);
    }

    /** @return this link with the topic it is about */
    public SupportLinks forTopic(String topic) {
        return with("utm_campaign", topic);
    }

    public SupportLinks campaign(String topic) {
        return forTopic(topic);
    }

    /** @return this link with where in the program it is opened ("inapp", ...) */
    public SupportLinks fromSource(String origin) {
        return with("utm_content", origin);
    }

    /** @return the address with its parameters */
    public String getUrl() {
        StringBuilder sb = new StringBuilder(url);
        char sep = '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sep).append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            sep = '&';
        }
        return sb.toString();
    }

    /** @return the SWT {@code Link} markup {@code <a href="url">text</a>} */
    public String toLink(String text) {
        return "<a href=\"" + getUrl() + "\">" + text + "</a>";
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
