// Stand-in for FlowTextView's link box (not served by any registry): its position, size and url.
package uk.co.deanwild.flowtextview.models;

public class HtmlLink {

    public float xOffset;
    public float yOffset;
    public float width;
    public float height;
    public String url;
}
