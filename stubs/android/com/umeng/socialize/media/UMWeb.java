// Stand-in for the Umeng share SDK (not served on Maven Central): the members the app calls.
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
    }

    /** The text handed to the system share sheet: title, description and the page address. */
    public String toText() {
        StringBuilder text = new StringBuilder();
        for (String part : new String[] {title, description, url}) {
            if (part != null && !part.isEmpty()) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        return text.toString();
    }
}
