// Stand-in for FlowTextView's span parser (not served by any registry): supplies the link boxes on display.
package uk.co.deanwild.flowtextview.helpers;

import java.util.List;

import uk.co.deanwild.flowtextview.models.HtmlLink;

public interface SpanParser {

    List<HtmlLink> getLinks();
}
