// Stand-in for FlowTextView's shape provider interface (not served by any registry; scrambled name kept): supplies the link boxes on display.
package uk.co.deanwild.flowtextview.a;

import java.util.List;

import uk.co.deanwild.flowtextview.c.b_2;

public interface d_2 {

    List<b_2> a();
}
