package uk.co.deanwild.flowtextview.a;

import android.view.MotionEvent;
import android.view.View;

import uk.co.deanwild.flowtextview.c.b_2;

/**
 * Touch listener for flowing text
 * <p>
 * Requires a shape provider to be passed to the constructor
 */
public class a_2 implements View.OnTouchListener {

	private float g;
	private float h;
	private float i;
	private float j = 0;
	private double f = 0;

	private final d_2 d;
	private uk.co.deanwild.flowtextview.b.a_2 e;

	public a_2(d_2 shapeProvider) {
		this.d = shapeProvider;
	}

	/**
	 * Returns true for the first shape whose box strictly contains the point. Points on an edge
	 * miss, and the click counts even with no listener set.
	 */
	private boolean a(float pX, float pY) {
		//run over the shapes on display
		for (b_2 shape : d.a()) {
			float minX = shape.d;
			float minY = shape.i;
			float maxX = minX + shape.g;
			float maxY = minY + shape.h;
			if (pX > minX && pX < maxX && pY > minY && pY < maxY)
			{
				b(shape.j);
				return true;
			}
		}
		return false;
	}

	private void b(String id) {
		if (e != null) e.a(id);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			f = 0;
			g = event.getX();
			h = event.getY();
		}

		if (action == MotionEvent.ACTION_MOVE) {
			i = event.getX();
			j = event.getY();
			// Distance from the down point. For example, down at (0,0) and a move to (6,8) give
			// 10, which is no longer a tap.
			f = a(g, h, i, j);
		}

		// a tap that moved less than 10px still counts as a click
		if (f < 10) {
			if (action == MotionEvent.ACTION_UP) {
				return a(event.getX(), event.getY());
			} else {
				// Returning true for DOWN and small moves keeps the view receiving the gesture, so
				// the UP event arrives. Once the finger moves too far, false is returned.
				return true;
			}
		} else {
			return false;
		}

	}

	private static double a(float x1, float y1, float x2, float y2) {
		return Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
	}

	public uk.co.deanwild.flowtextview.b.a_2 a() {
		return e;
	}

	public void a(uk.co.deanwild.flowtextview.b.a_2 clickListener) {
		this.e = clickListener;
	}

}
