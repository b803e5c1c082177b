/*
 * Draws falling snowflakes from one bitmap over a layout. A Timer posts a message to a Handler
 * every 150 ms, and the Handler invalidates the view so draw runs again. Each draw moves every
 * flake down by its speed and sideways by a random step, and replaces any flake that has passed
 * flapHeight with a new one at the top. A flake's horizontal start comes from
 * random.nextInt(flapWidth), which throws unless flapWidth is positive, so setSnowFlapWidth must
 * be called before setSnowCount. Flakes are drawn only when a bitmap and a positive count are set
 * and the timer is running.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class NorbemexSnowView extends RelativeLayout
{
	private Bitmap bmpSnow = null;
	private Paint paint;
	private Timer timer;
	private Random random;
	private int snowCount = 0, flapWidth = 0, flapHeight = 0;
	private Snow[] snowList;
	private SnowFlapHandler flapHandler;
	
	public NorbemexSnowView(Context context)
	{
		super(context);
		
		initNorbemexSnowView();
	}

	public NorbemexSnowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initNorbemexSnowView();
	}

	public NorbemexSnowView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initNorbemexSnowView();
	}
	
	public void initNorbemexSnowView()
	{
		bmpSnow = null;
		paint = new Paint();
		random = new Random();
		snowCount = 0;
		flapWidth = 0;
		flapHeight = 0;
		// Handler is created with no Looper argument, so it uses the looper of the thread that
		// builds the view, and invalidate runs on that thread.
		flapHandler = new SnowFlapHandler();
		// A layout with no background is skipped when drawn unless told otherwise.
		setWillNotDraw(false);
	}
	
	public void setSnowFlapWidth(int flapWidth)
	{
		this.flapWidth = flapWidth;
	}
	
	public void setSnowFlapHeight(int flapHeight)
	{
		this.flapHeight = flapHeight;
	}
	
	public void setSnowBitmap(Bitmap bmpSnow)
	{
		this.bmpSnow = bmpSnow;
	}
	
	public void setSnowCount(int count)
	{
		// Rebuilds all flakes at the top. A count of zero or below leaves snowList null and draw
		// skips the flakes.
		snowCount = count;
		snowList = null;
		if(snowCount > 0)
		{
			snowList = new Snow[snowCount];
			for(int i = 0; i < snowList.length; i++)
			{
				Snow snow = new Snow();
				// Alpha is 150 to 210 and speed 1 to 3 dp per frame, converted to pixels.
				snow.setAlpha(150 + random.nextInt(61));
				snow.setCurrentX(random.nextInt(flapWidth));
				snow.setCurrentY(0);
				snow.setSpeed(NorbemexAppUtil.dpTopx(getContext(), random.nextInt(3) + 1));
				snow.setMinDistance(NorbemexAppUtil.dpTopx(getContext(), 1));
				snow.setMaxDistance(NorbemexAppUtil.dpTopx(getContext(), 2));
				snowList[i] = snow;
			}
		}
	}

	public void startFlapSnow()
	{
		// Calling it again while running does nothing. The first tick comes after 150 ms.
		if(timer == null)
		{
			timer = new Timer();
			timer.schedule(new SnowFlapTask(), 150, 150);
		}
	}
	
	public void stopFlapSnow()
	{
		if(timer != null)
		{
			// A cancelled Timer cannot be reused, so it is dropped and startFlapSnow makes a new
			// one. With timer null, draw stops drawing flakes.
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		
		if((bmpSnow != null) && (snowCount > 0) && (timer != null))
		{
			for(int i = 0; i < snowCount; i++)
			{
				Snow snow = snowList[i];
				// Motion happens in draw and not in the timer task, so any extra redraw also moves
				// the flakes one step.
				if(snow.getCurrentY() >= flapHeight)
				{
					snow = new Snow();
					snow.setAlpha(150 + random.nextInt(61));
					snow.setCurrentX(random.nextInt(flapWidth));
					snow.setCurrentY(0);
					snow.setSpeed(NorbemexAppUtil.dpTopx(getContext(), random.nextInt(3) + 1));
					snow.setMinDistance(NorbemexAppUtil.dpTopx(getContext(), 1));
					snow.setMaxDistance(NorbemexAppUtil.dpTopx(getContext(), 2));
					snowList[i] = snow;
				}
				else
				{
					// Sideways step is from minDistance to maxDistance inclusive, 1 to 2 dp.
					// nextInt(8) > 3 is true for 4 to 7, so the flake drifts right or left with
					// equal odds.
					int nOffset = random.nextInt(snow.getMaxDistance() - snow.getMinDistance() + 1) + snow.getMinDistance();
					if(random.nextInt(8) > 3)
					{
						snow.setCurrentX(snow.getCurrentX() + nOffset);
					}
					else
					{
						snow.setCurrentX(snow.getCurrentX() - nOffset);
					}
					
					snow.setCurrentY(snow.getCurrentY() + snow.getSpeed());
				}
				
				paint.setAlpha(snow.getAlpha());
				canvas.drawBitmap(bmpSnow, snow.getCurrentX(), snow.getCurrentY(), paint);
			}
		}
	}
	
	/**
	 * Holds one flake's position and look, with positions in pixels.
	 */
	private class Snow
	{
		private int minDistance = 0, maxDistance = 0, speed = 0, alpha = 255, currentX = 0, currentY = 0;

		public int getMinDistance()
		{
			return minDistance;
		}

		public void setMinDistance(int minDistance)
		{
			this.minDistance = minDistance;
		}

		public int getMaxDistance()
		{
			return maxDistance;
		}

		public void setMaxDistance(int maxDistance)
		{
			this.maxDistance = maxDistance;
		}

		public int getSpeed()
		{
			return speed;
		}

		public void setSpeed(int speed)
		{
			this.speed = speed;
		}

		public int getAlpha()
		{
			return alpha;
		}

		public void setAlpha(int alpha)
		{
			this.alpha = alpha;
		}

		public int getCurrentX()
		{
			return currentX;
		}

		public void setCurrentX(int currentX)
		{
			this.currentX = currentX;
		}

		public int getCurrentY()
		{
			return currentY;
		}

		public void setCurrentY(int currentY)
		{
			this.currentY = currentY;
		}
	}
	
	private class SnowFlapTask extends TimerTask
	{
		@Override
		public void run()
		{
			// TimerTask runs on the timer's own thread, so it only posts a message and the
			// invalidate happens on the handler's thread.
			flapHandler.sendEmptyMessage(0);
		}
	}
	
	private class SnowFlapHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					invalidate();
					break;
			}
		}
	}
}
