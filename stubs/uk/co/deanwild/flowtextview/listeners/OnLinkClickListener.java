// Stand-in for FlowTextView's link-click listener (not served by any registry): told the url of a tapped link.
package uk.co.deanwild.flowtextview.listeners;

public interface OnLinkClickListener {

    void onLinkClick(String url);
}
