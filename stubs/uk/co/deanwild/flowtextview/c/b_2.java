// Stand-in for FlowTextView's link box (not served by any registry; scrambled name kept): d = left, i = top, g = width, h = height, j = link.
package uk.co.deanwild.flowtextview.c;

public class b_2 {

    public float d;
    public float i;
    public float g;
    public float h;
    public String j;
}
