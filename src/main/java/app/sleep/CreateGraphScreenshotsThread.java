/*
 * Renders each chosen chart into a PNG on a background thread, then saves it or shares it. run
 * first validates six inputs: chart set, period index, WIDTHxHEIGHT size, orientation, color
 * scheme and share mode. It then draws every chart into one reused bitmap and writes it either to
 * a MediaStore image entry or to a file served by a FileProvider, and may finally open a share
 * chooser. Progress goes to the handler as ProgressDialogTask objects with codes 0 to 3; code 3 is
 * posted when validation fails.
 */
package app.sleep;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.OutputStream;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import chart.ChartView;
import chart.DrawBoundsMode;
import chart.Orientation;
import app.data.ChartDataReader;
import util.KeyBuilder;

public final class CreateGraphScreenshotsThread extends Thread {

	public final String screen_width;

	public final EnumSetValue orientation;

	public final String color_scheme;

	public final String density;

	public final String width_text;

	public final AppCompatActivity context;

	public final Handler handler;
	/**
	 * Parsed image width from the dimensions text; image_height holds the height.
	 */
	public int nascent_mark;
	public int image_height;
	public int period_index;
	public ProgressDialog progressDialog;

	public final String mark_multiplier;

	public long acquire_time;
	/**
	 * 1 for DEFAULT, 2 for PRINTER_FRIENDLY.
	 */
	public int color_state;
	/**
	 * 1 for LANDSCAPE, 2 for PORTRAIT.
	 */
	public int site_id;
	/**
	 * Share mode from KeyBuilder.fromName: 1 or 3 insert into MediaStore, 2 writes a file, and 2
	 * and 3 also open a share chooser.
	 */
	public int bin_index;
	public final SettingsStore records;

	/**
	 * Arguments land in fields with different names: chartTypes goes to orientation, periodIndex
	 * to color_scheme, dimensions to density, orientation to screen_width, colorScheme to
	 * width_text and shareMode to mark_multiplier.
	 */
	public CreateGraphScreenshotsThread(EnumSetValue chartTypes, String periodIndex, String dimensions, String orientation, String colorScheme,
	                             String shareMode, SettingsStore records, AppCompatActivity context, Handler handler) {
		this.orientation = chartTypes;
		color_scheme = periodIndex;
		density = dimensions;
		screen_width = orientation;
		width_text = colorScheme;
		mark_multiplier = shareMode;
		this.records = records;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		AbstractCollection chartTypes = orientation;
		boolean hasCharts = chartTypes != null && !chartTypes.isEmpty();

		// period index, must be a non-negative number
		String periodText = color_scheme;
		boolean periodValid;
		if (periodText != null && !periodText.isEmpty()) {
			try {
				period_index = Integer.parseInt(periodText);
				// Parsing "-1" succeeds, but the range check still rejects it.
				periodValid = period_index >= 0;
			} catch (NumberFormatException invalidPeriod) {
				periodValid = false;
			}
		} else {
			periodValid = false;
		}

		// image dimensions in the form WIDTHxHEIGHT
		String dimensions = density;
		boolean dimensionsValid;
		// The text needs at least seven characters, and every one except the first 'x' must be a
		// digit. "800x600" gives width 800 and height 600, while "800x60x" fails the digit scan. A
		// value too big for an int fails parseInt.
		if (dimensions != null && dimensions.length() >= 7) {
			int indexX = dimensions.indexOf('x');
			if (indexX != -1) {
				dimensionsValid = true;
				for (int index = 0; index < dimensions.length(); index++) {
					if (index != indexX && !Character.isDigit(dimensions.charAt(index))) {
						dimensionsValid = false;
						break;
					}
				}

				if (dimensionsValid) {
					try {
						nascent_mark = Integer.parseInt(dimensions.substring(0, indexX));
						image_height = Integer.parseInt(dimensions.substring(indexX + 1));
					} catch (NumberFormatException invalidSize) {
						dimensionsValid = false;
					}
				}
			} else {
				dimensionsValid = false;
			}
		} else {
			dimensionsValid = false;
		}

		boolean orientationValid = false;
		try {
			String chartName = screen_width;

			if (chartName == null) {
				throw new NullPointerException("Name is null");
			}

			int orientationMode;
			// Only the exact names LANDSCAPE and PORTRAIT are accepted; any other name raises
			// IllegalArgumentException and leaves orientationValid false.
			if (chartName.equals("LANDSCAPE")) {
				orientationMode = 1;
			} else {
				if (!chartName.equals("PORTRAIT")) {
					throw new IllegalArgumentException("No enum constant com.rennotec.android.applications.sleepmeter.CreateGraphScreenshotsThread.Orientation." + chartName);
				}

				orientationMode = 2;
			}

			site_id = orientationMode;
			orientationValid = true;
		} catch (IllegalArgumentException invalidOrientation) {
		}

		boolean colorSchemeValid = false;
		try {
			String chartName = width_text;

			if (chartName == null) {
				throw new NullPointerException("Name is null");
			}

			int colorMode;
			if (chartName.equals("DEFAULT")) {
				colorMode = 1;
			} else {
				if (!chartName.equals("PRINTER_FRIENDLY")) {
					throw new IllegalArgumentException("No enum constant com.rennotec.android.applications.sleepmeter.CreateGraphScreenshotsThread.ColorScheme." + chartName);
				}

				colorMode = 2;
			}

			color_state = colorMode;
			colorSchemeValid = true;
		} catch (IllegalArgumentException invalidColorScheme) {
		}

		boolean shareModeValid = false;
		try {
			bin_index = KeyBuilder.fromName(mark_multiplier);
			shareModeValid = true;
		} catch (IllegalArgumentException invalidShareMode) {
		}

		Handler handler = this.handler;

		if (hasCharts && periodValid && dimensionsValid && orientationValid && colorSchemeValid && shareModeValid) {
			handler.post(new ProgressDialogTask(this, 0));
			int orientationMode = site_id;
			// Landscape uses width by height and portrait swaps them, so "800x600" gives an
			// 800-by-600 bitmap in landscape and a 600-by-800 one in portrait.
			Bitmap bitmap = Bitmap.createBitmap(orientationMode == 1 ? nascent_mark : image_height, orientationMode == 1 ? image_height : nascent_mark, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(false);
			paint.setStyle(Paint.Style.FILL);
			// The background fill is -16777216 (opaque black in ARGB) for DEFAULT and -1 (opaque
			// white) for PRINTER_FRIENDLY; PRINTER_FRIENDLY also sets each chart's annotation
			// color to black below.
			if (color_state == 1) {
				paint.setColor(-16777216);
			} else {
				paint.setColor(-1);
			}

			ArrayList uris = new ArrayList(chartTypes.size());
			// One reader serves the loadData call of every chart.
			ChartDataReader reader = new ChartDataReader(13, false);
			Iterator iterator = chartTypes.iterator();
			AppCompatActivity context = this.context;

			while (iterator.hasNext()) {
				ChartType chartType = (ChartType) iterator.next();
				app.sleep.chart.ChartView chart = IconResolver.instantiateWidget(chartType, context, records, null);

				if (color_state == 2) {
					chart.setAnnotationColor(-16777216);
				}

				// All charts share the bitmap, so it is filled with the background first to wipe
				// the previous chart; save and restore keep canvas changes made while drawing from
				// reaching the next chart.
				canvas.drawRect(0.0F, 0.0F, (float) canvas.getWidth(), (float) canvas.getHeight(), paint);
				canvas.save();
				chart.setDrawBoundsMode(DrawBoundsMode.CANVAS);
				chart.setOrientation(site_id == 1 ? Orientation.LANDSCAPE : Orientation.PORTRAIT);
				ChartView chartView = (ChartView) chart;
				// hasData stays false while the chart is configured and loaded, and is set true
				// only just before drawing.
				chartView.hasData = false;
				chart.configure();
				chart.loadData(period_index, reader);
				chartView.hasData = true;
				if (chartView.drawBoundsMode == DrawBoundsMode.VIEW) {
					chartView.invalidate();
				}

				chart.getView().draw(canvas);
				canvas.restore();

				int shareMode = bin_index;
				int urisBefore = uris.size();
				// Modes 1 and 3 add a MediaStore URI, and mode 2 adds a FileProvider URI for a PNG
				// named after the chart in the screenshots directory. Any other mode adds nothing,
				// so no image is written for that chart.
				if (shareMode != 1 && shareMode != 3) {
					if (shareMode == 2) {
						File dir = BackupStorage.screenshotsDir;

						if (dir.exists() || dir.mkdirs()) {
							uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
									new File(dir, chartType.getLocalizedName(context.getResources(), R.array.reportChartSeries) + ".png")));
						}
					}
				} else {
					ContentValues values = new ContentValues(3);
					values.put("mime_type", "image/png");
					values.put("datetaken", System.currentTimeMillis());
					// The display name is the chart's localized name followed by its period bounds
					// as yyyy-MM-dd, in parentheses.
					values.put("_display_name",
							chartType.getLocalizedName(context.getResources(), R.array.reportChartAvailable) + " ("
							+ DateFormat.format("yyyy-MM-dd", chart.getPeriodLowerBound()) + " - "
							+ DateFormat.format("yyyy-MM-dd", chart.getPeriodUpperBound()) + ")");
					try {
						uris.add(context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
					} catch (UnsupportedOperationException unsupported) {
						// A MediaStore refusal ends the whole run here, after the final progress
						// task is posted.
						handler.post(new ProgressDialogTask(this, 2));
						return;
					}
				}

				// Only a URI added for this chart is written, so a failed directory creation skips
				// the write.
				if (uris.size() > urisBefore) {
					try {
						// Writes to the URI just added for this chart. On a write failure that URI
						// is dropped from the list, and the loop continues.
						OutputStream stream = context.getContentResolver().openOutputStream((Uri) uris.get(uris.size() - 1));
						boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						stream.close();
						if (!written) {
							uris.remove(uris.size() - 1);
						}
					} catch (Exception writeError) {
						uris.remove(uris.size() - 1);
					}
				}

				// Per-chart progress is posted only when more than one chart is rendered.
				if (chartTypes.size() > 1) {
					handler.post(new ProgressDialogTask(this, 1));
				}
			}

			int shareMode = bin_index;
			// Mode 1 only saves. Modes 2 and 3 share whatever URIs were written: one URI goes as
			// SEND with a single stream extra, several go as SEND_MULTIPLE with a list.
			if (!uris.isEmpty() && (shareMode == 2 || shareMode == 3)) {
				Intent intent = new Intent(uris.size() > 1 ? "android.intent.action.SEND_MULTIPLE"
						: "android.intent.action.SEND");
				intent.setType("image/png");
				if (Objects.equals(intent.getAction(), "android.intent.action.SEND")) {
					intent.putExtra("android.intent.extra.STREAM", (Parcelable) uris.get(0));
				} else {
					intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
				}

				context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.send_image)));
			}

			handler.post(new ProgressDialogTask(this, 2));
			return;
		}

		// Any failed check ends the run here without drawing.
		handler.post(new ProgressDialogTask(this, 3));
	}
}
