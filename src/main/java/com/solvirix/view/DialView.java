/*
 * Draws a vehicle dashboard on a SurfaceView: a speed dial whose needle rotates, a battery-level
 * overlay, range and temperature text, warning icons, a clock, the speed and the energy
 * percentage. The setters only store readings in fields. A thread started in surfaceCreated
 * repeatedly calls myDraw to paint a frame and then Speed_Smooth to move the drawn needle angle
 * one step toward its target. surfaceCreated must run first, because it scales the bitmaps and
 * records the screen size and bgRect that drawing depends on; surfaceDestroyed clears running so the
 * loop stops.
 */
package com.solvirix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solvirix.drawdialdemo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DialView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	/**
	 * Needle angle actually drawn; Speed_Smooth moves it toward bigDialDegrees each frame, so the
	 * needle eases instead of jumping.
	 */
	public int bigDialDegrees_Smooth;
	/**
	 * Target needle angle computed by setSpeed or set directly through setBigDialDegrees.
	 */
	public int bigDialDegrees;
	public int smallDialDegrees;
	public int mileage;
	public int temperature;
	public int Speed_KM_H;
	/**
	 * Tens digit of the energy percentage, used by getCapBitmap to choose the battery overlay.
	 */
	public int percentCap;

	public int pEnergy;
	public boolean warn_flag_lvolt;
	public boolean warn_flag_cap;
	public boolean warn_flag_ltemp;
	public boolean warn_flag_htemp;
	public boolean warn_flag_bt;
	public boolean warn_flag_load;

	private Bitmap bigDialBmp;
	private Bitmap bigPointerBmp;
	private Bitmap smallDialBmp;
	private Bitmap smallPointerBmp;

	private Bitmap cap00_bitmap;
	private Bitmap cap10_bitmap;
	private Bitmap cap20_bitmap;
	private Bitmap cap30_bitmap;
	private Bitmap cap40_bitmap;
	private Bitmap cap50_bitmap;
	private Bitmap cap60_bitmap;
	private Bitmap cap70_bitmap;
	private Bitmap cap80_bitmap;
	private Bitmap cap90_bitmap;
	private Bitmap cap99_bitmap;

	private SurfaceHolder holder;
	private Canvas canvas;
	private Rect bgRect;
	private Thread thread;
	/**
	 * Loop condition for run; set true just before the thread starts and false when the surface is
	 * destroyed.
	 */
	private volatile boolean running;
	private int screenW;
	private int screenH;
	private Paint paint;

	public DialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);

		paint.setColor(Color.argb(0xff, 0xcf, 0x3c, 0x0b));
		paint.setTextSize(22);

		setFocusable(true);
		setFocusableInTouchMode(true);

	}

	public void myDraw() {
		try {
			// Locks the full-screen rect built in surfaceCreated, so a whole frame is redrawn each
			// time.
			canvas = holder.lockCanvas(bgRect);
			canvas.drawColor(Color.WHITE);
			drawBigDial();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// lockCanvas returns null when the surface is not available
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	public final String getString(int id) {
		return getResources().getString(id);
	}

	/**
	 * Maps the tens index to its overlay, for example 5 to cap50_bitmap; every value outside 0 to
	 * 9, including 10 for a full 100 percent and any negative value, falls to cap99_bitmap.
	 */
	public Bitmap getCapBitmap(int cap) {
		Bitmap mbitmap = null;
		switch (cap) {
		case 0:
			mbitmap = cap00_bitmap;
			break;
		case 1:
			mbitmap = cap10_bitmap;
			break;
		case 2:
			mbitmap = cap20_bitmap;
			break;
		case 3:
			mbitmap = cap30_bitmap;
			break;
		case 4:
			mbitmap = cap40_bitmap;
			break;
		case 5:
			mbitmap = cap50_bitmap;
			break;
		case 6:
			mbitmap = cap60_bitmap;
			break;
		case 7:
			mbitmap = cap70_bitmap;
			break;
		case 8:
			mbitmap = cap80_bitmap;
			break;
		case 9:
			mbitmap = cap90_bitmap;
			break;
		default:
			mbitmap = cap99_bitmap;
		}
		return mbitmap;

	}

	public void setSpeed(int speed) {
		// 1Km/h = 1000
		bigDialDegrees = speed / 87 + 246;
		Speed_KM_H = speed / 1000;
	}

	public void setRotate(int speed) {
		// For example 4000 gives 4000 / 40 + 235 = 335.
		smallDialDegrees = speed / 40 + 235;
	}

	public void setMileage(int mil) {
		mileage = mil;
	}

	public void setTemperature(int temp) {
		temperature = temp;
	}

	public void setCap(int n) {
		// n is a percentage: 57 gives percentCap 5 (the cap50 overlay) and pEnergy 57 for the
		// text.
		percentCap = n / 10;
		pEnergy = n;
	}

	public void setWarnLowVolt(boolean flag) {
		warn_flag_lvolt = flag;

	}

	public void setWarnLowEnergy(boolean flag) {
		warn_flag_cap = flag;

	}

	public void setWarnLowTemp(boolean flag) {
		warn_flag_ltemp = flag;

	}

	public void setWarnHighTemp(boolean flag) {
		warn_flag_htemp = flag;

	}

	public void setWarnBt(boolean flag) {
		warn_flag_bt = flag;

	}

	public void setWarnLoad(boolean flag) {
		warn_flag_load = flag;

	}

	@SuppressLint("SimpleDateFormat")
	public void drawBigDial() {

		// Dial at the origin; save and restore bracket the rotation so that only the pointer is
		// turned.
		canvas.drawBitmap(bigDialBmp, 0, 0, paint);
		canvas.save();
		// 指针旋转的调用函数
		canvas.rotate(bigDialDegrees_Smooth, screenW / 2,
				bigPointerBmp.getHeight() / 2 + screenH * 22 / 100);
		// The pointer's top sits at 22 percent of the height, so the pivot above (that offset plus
		// half the pointer height) is the pointer's own centre.
		canvas.drawBitmap(bigPointerBmp, (screenW / 2 - bigPointerBmp.getWidth() / 2), screenH*22/100, paint);
		canvas.restore();

		// 电量相关得绘制函数
		canvas.drawBitmap(getCapBitmap(percentCap), 0, 0, paint);

		Paint painttext = new Paint(Paint.ANTI_ALIAS_FLAG);
		painttext.setTextSize(35);
		painttext.setColor(Color.WHITE);
		// Both text lines start at one forty-second of the width, at four and five fifteenths of
		// the height.
		canvas.drawText(getString(R.string.xuhang) + ":"
				+ String.valueOf(mileage) + getString(R.string.unit_km), screenW*1/42,
				screenH * 4 / 15, painttext);
		canvas.drawText(getString(R.string.wendu) + ":"
				+ Integer.toString(temperature) + getString(R.string.unit_c), screenW*1/42,
				screenH * 5 / 15, painttext);

		// The Bluetooth icon is always drawn, as the alert or the OK image. Every icon is decoded
		// from resources again each frame and sits three icon widths from the right edge. Low
		// energy and low voltage share the row at six tenths, and low and high temperature share
		// seven tenths, so when both of a pair are set the later one is drawn over the first.
		if (warn_flag_bt) {
			Bitmap bmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.warn_bt);
			canvas.drawBitmap(bmap, screenW-bmap.getWidth()*3, screenH * 5 / 10, paint);
		} else {
			Bitmap bmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.warn_btok);
			canvas.drawBitmap(bmap, screenW-bmap.getWidth()*3, screenH * 5 / 10, paint);
		}
		if (warn_flag_cap) {
			Bitmap bmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.warn_cap);
			canvas.drawBitmap(bmap, screenW-bmap.getWidth()*3, screenH * 6 / 10, paint);
		}
		if (warn_flag_lvolt) {
			Bitmap bmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.warn_lvolt);
			canvas.drawBitmap(bmap, screenW-bmap.getWidth()*3, screenH * 6 / 10, paint);
		}
		if (warn_flag_ltemp) {
			Bitmap bmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.warn_ltemp);
			canvas.drawBitmap(bmap, screenW-bmap.getWidth()*3, screenH * 7 / 10, paint);
		}
		if (warn_flag_htemp) {
			Bitmap bmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.warn_htemp);
			canvas.drawBitmap(bmap, screenW-bmap.getWidth()*3, screenH * 7 / 10, paint);
		}
		if (warn_flag_load) {
			Bitmap bmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.warn_load);
			canvas.drawBitmap(bmap, screenW-bmap.getWidth()*3, screenH * 8 / 10, paint);
		}

		// 时间数字
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
		// Clock is formatted each frame from the current time as 24-hour hours and minutes.
		String text = sDateFormat.format(new Date());

		// The same Paint is reused: size 80 for the clock and speed, then 35 for the percentage.
		painttext.setTextSize(80);
		painttext.setColor(Color.WHITE);
		canvas.drawText(text, screenW/42, screenH * 2 / 15, painttext);
		// 速度数字
		text = String.valueOf(Speed_KM_H);
		canvas.drawText(text, (screenW / 2) - 40, screenH * 3 / 4, painttext);
		painttext.setTextSize(35);
		text = String.valueOf(pEnergy) + "%";
		canvas.drawText(text, (screenW / 2) - 35, screenH * 7 / 8, painttext);

	}

	public void Speed_Smooth() {
		// 246 is the zero-speed angle, so the drawn needle never goes below it at the start of a
		// call; it then steps one degree toward the target.
		if (bigDialDegrees_Smooth < 246)
			bigDialDegrees_Smooth = 246;
		if (bigDialDegrees_Smooth < bigDialDegrees)
			bigDialDegrees_Smooth++;
		else if (bigDialDegrees_Smooth > bigDialDegrees)
			bigDialDegrees_Smooth -= 1;
		// While the speed reads zero this takes five more degrees, so a falling needle drops six
		// per frame; at rest the stored value ends each call at 241 and is clamped back to 246 on
		// the next.
		if (Speed_KM_H == 0 && bigDialDegrees_Smooth + 4 > bigDialDegrees) {
			bigDialDegrees_Smooth -= 5;
		}
	}

	@Override
	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			myDraw();
			Speed_Smooth();
			long end = System.currentTimeMillis();
			try {
				// Frame pacing: a 12 ms frame sleeps 38 ms, giving about 50 ms per frame; frames
				// of 30 ms or longer start the next one immediately.
				if (end - start < 30) {
					Thread.sleep(50 - (end - start));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scale factors are display pixels divided by image pixels on each axis: a 1920 by 1080
	 * display and a 960 by 540 image give 2.0 and 2.0; the image is decoded only to read its size.
	 */
	public Matrix getmatrix(int resource) {
		Bitmap BitmapOrg = BitmapFactory.decodeResource(getResources(),
				resource);
		DisplayMetrics dm2 = getResources().getDisplayMetrics();
		float scaleWidth = (float) dm2.widthPixels / BitmapOrg.getWidth();
		float scaleHeight = (float) dm2.heightPixels / BitmapOrg.getHeight();

		// 创建操作图片用的矩阵对象
		Matrix matrix = new Matrix();

		// 缩放图片操作
		matrix.postScale(scaleWidth, scaleHeight);
		return matrix;
	}

	/**
	 * Applies the matrix with filtering; every layer uses the dashboard's matrix, so all layers
	 * scale alike and stay aligned when drawn at the origin.
	 */
	public Bitmap resizeBitmap(int resource, Matrix matrix) {
		Bitmap BitmapOrg = BitmapFactory.decodeResource(getResources(),
				resource);
		return Bitmap.createBitmap(BitmapOrg, 0, 0,
				BitmapOrg.getWidth(), BitmapOrg.getHeight(), matrix, true);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Matrix matrix = getmatrix(R.drawable.signsec_dashboard_01);

		bigDialBmp = resizeBitmap(R.drawable.signsec_dashboard_01, matrix);
		bigPointerBmp = resizeBitmap(R.drawable.signsec_pointer_01, matrix);

		cap00_bitmap = resizeBitmap(R.drawable.cap00, matrix);
		cap10_bitmap = resizeBitmap(R.drawable.cap10, matrix);
		cap20_bitmap = resizeBitmap(R.drawable.cap20, matrix);
		cap30_bitmap = resizeBitmap(R.drawable.cap30, matrix);
		cap40_bitmap = resizeBitmap(R.drawable.cap40, matrix);
		cap50_bitmap = resizeBitmap(R.drawable.cap50, matrix);
		cap60_bitmap = resizeBitmap(R.drawable.cap60, matrix);
		cap70_bitmap = resizeBitmap(R.drawable.cap70, matrix);
		cap80_bitmap = resizeBitmap(R.drawable.cap80, matrix);
		cap90_bitmap = resizeBitmap(R.drawable.cap90, matrix);
		cap99_bitmap = resizeBitmap(R.drawable.cap99, matrix);

		smallDialBmp = resizeBitmap(R.drawable.signsec_dashboard_small_bg,
				matrix);
		smallPointerBmp = resizeBitmap(R.drawable.signsec_pointer_02, matrix);

		// Read before the thread starts because drawBigDial positions everything from these sizes
		// and myDraw locks bgRect.
		screenH = this.getHeight();
		screenW = this.getWidth();
		bgRect = new Rect(0, 0, screenW, screenH);

		running = true;
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Ends the render loop and waits out its current iteration, so nothing draws on the gone
		// surface and a quickly recreated one never gets a second thread.
		running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public int getBigDialDegrees() {
		return bigDialDegrees;
	}

	/**
	 * Unlike setSpeed this leaves Speed_KM_H unchanged; the needle still eases to the new angle
	 * through Speed_Smooth.
	 */
	public void setBigDialDegrees(int bigDialDegrees) {
		this.bigDialDegrees = bigDialDegrees;
	}

}
