/*
 * Decides from a touch stream whether the finger lifted as a tap and whether it landed on one of
 * the links that the span parser reports, passing that link's URL to the listener. onTouch records
 * the down point and the distance of the latest move, and onClick tests the links' boxes.
 */
package uk.co.deanwild.flowtextview.helpers;

import android.view.MotionEvent;
import android.view.View;

import uk.co.deanwild.flowtextview.listeners.OnLinkClickListener;
import uk.co.deanwild.flowtextview.models.HtmlLink;

/**
 * Touch listener for flowing text
 * <p>
 * Requires a shape provider to be passed to the constructor
 */
public class ClickHandler implements View.OnTouchListener {

	private float g;
	private float h;
	private float i;
	private float j = 0;
	private double f = 0;

	private final SpanParser spanParser;
	private OnLinkClickListener onLinkClickListener;

	public ClickHandler(SpanParser spanParser) {
		this.spanParser = spanParser;
	}

	/**
	 * Returns true for the first shape whose box strictly contains the point. Points on an edge
	 * miss, and the click counts even with no listener set.
	 */
	private boolean onClick(float pX, float pY) {
		//run over the shapes on display
		for (HtmlLink link : spanParser.getLinks()) {
			float minX = link.xOffset;
			float minY = link.yOffset;
			float maxX = minX + link.width;
			float maxY = minY + link.height;
			if (pX > minX && pX < maxX && pY > minY && pY < maxY)
			{
				onLinkClick(link.url);
				return true;
			}
		}
		return false;
	}

	private void onLinkClick(String url) {
		if (onLinkClickListener != null) onLinkClickListener.onLinkClick(url);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			// Each gesture starts from zero distance, so a long earlier drag cannot block this
			// tap.
			f = 0;
			g = event.getX();
			h = event.getY();
		}

		if (action == MotionEvent.ACTION_MOVE) {
			i = event.getX();
			j = event.getY();
			// Distance from the down point. For example, down at (0,0) and a move to (6,8) give
			// 10, which is no longer a tap.
			f = getPointDistance(g, h, i, j);
		}

		// a tap that moved less than 10px still counts as a click
		if (f < 10) {
			// Only the latest move counts: drifting 12 px away and back to 3 px gives 3 again, so
			// lifting there still clicks.
			if (action == MotionEvent.ACTION_UP) {
				// The links are tested at the point where the finger lifted, not where it went
				// down.
				return onClick(event.getX(), event.getY());
			} else {
				// Returning true for DOWN and small moves keeps the view receiving the gesture, so
				// the UP event arrives. Once the finger moves too far, false is returned.
				return true;
			}
		} else {
			// False leaves the rest of the gesture to other handling.
			return false;
		}

	}

	private static double getPointDistance(float x1, float y1, float x2, float y2) {
		// Euclidean distance in pixels.
		return Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
	}

	public OnLinkClickListener getOnLinkClickListener() {
		return onLinkClickListener;
	}

	public void setOnLinkClickListener(OnLinkClickListener clickListener) {
		this.onLinkClickListener = clickListener;
	}

}
