/*
 * Stand-in for the chart drawing library's chart screen (no registry serves that library). It takes
 * the kind, the titles and the values from the Intent and draws plain bars or pie slices on a
 * Canvas, with the titles as labels.
 */
package stub.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

public class ChartActivity extends Activity {
	
	public static final String BAR = "bar";
	
	public static final String PIE = "pie";
	
	public static final String EXTRA_TYPE = "type";
	
	public static final String EXTRA_LABEL = "label";
	
	public static final String EXTRA_TITLES = "titles";
	
	public static final String EXTRA_VALUES = "values";
	
	private static final int[] COLORS = {Color.rgb(66, 133, 244), Color.rgb(219, 68, 55),
		Color.rgb(244, 180, 0), Color.rgb(15, 157, 88), Color.rgb(171, 71, 188), Color.rgb(0, 172, 193)};
	
	public static Intent newIntent(Context context, String type, String label, String[] titles, double[] values) {
		Intent intent = new Intent(context, ChartActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_LABEL, label);
		intent.putExtra(EXTRA_TITLES, titles);
		intent.putExtra(EXTRA_VALUES, values);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String label = intent.getStringExtra(EXTRA_LABEL);
		if (label != null) {
			setTitle(label);
		}
		setContentView(new ChartView(this, PIE.equals(intent.getStringExtra(EXTRA_TYPE)),
				intent.getStringArrayExtra(EXTRA_TITLES), intent.getDoubleArrayExtra(EXTRA_VALUES)));
	}
	
	private static class ChartView extends View {
		
		private final boolean pie;
		
		private final String[] titles;
		
		private final double[] values;
		
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		ChartView(Context context, boolean pie, String[] titles, double[] values) {
			super(context);
			this.pie = pie;
			this.titles = titles;
			this.values = values;
			paint.setTextSize(24);
			setBackgroundColor(Color.WHITE);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			double max = 0, sum = 0;
			for (double v : values) {
				max = Math.max(max, v);
				sum += v;
			}
			int width = getWidth(), height = getHeight() - 40;
			float angle = 0;
			for (int i = 0; i < values.length; i++) {
				paint.setColor(COLORS[i % COLORS.length]);
				if (pie) {
					float sweep = (float) (360 * values[i] / sum);
					float size = Math.min(width, height - 30 * values.length) - 20;
					canvas.drawArc(new RectF(10, 10, 10 + size, 10 + size), angle, sweep, true, paint);
					angle += sweep;
					canvas.drawText(titles[i] + " " + (int) values[i], 10, size + 40 + 30 * i, paint);
				} else {
					float slot = (float) width / values.length;
					float top = (float) (height - (height - 40) * values[i] / max);
					canvas.drawRect(slot * i + 10, top, slot * (i + 1) - 10, height, paint);
					paint.setColor(Color.BLACK);
					canvas.drawText(titles[i], slot * i + 10, height + 30, paint);
					canvas.drawText(String.valueOf((int) values[i]), slot * i + 10, top - 8, paint);
				}
			}
		}
	}
}
