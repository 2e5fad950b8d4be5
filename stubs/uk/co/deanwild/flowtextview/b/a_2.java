// Stand-in for FlowTextView's link-click listener (not served by any registry; scrambled name kept): told the url of a tapped link.
package uk.co.deanwild.flowtextview.b;

public interface a_2 {

    void a(String url);
}
