/*
 * Draws a live wallpaper clock: each engine repeatedly redraws its surface through its own
 * Handler, every 500 ms times refreshFactor while visible. Each frame puts the time in the centre,
 * the optional weekday above it, the date below it, and seconds and AM/PM to its right, each as a
 * blurred glow stroke under a white fill. All display choices (date layout, font size, glow color,
 * 12/24 hour, blink, which parts show) are read from WallpaperPrefs on every frame, so a change
 * shows at the next frame. onCreateEngine must set context before the engine exists, because the
 * engine's constructor queues the first frame, which reads preferences through it.
 */
package com.lorvera.changephotobackgroud;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.lorvera.changephotobackgroud.util.FontHelper;
import com.lorvera.changephotobackgroud.util.WallpaperPrefs;

import java.util.Calendar;

public class MyWallpaperService extends WallpaperService {

    /**
     * Multiplies the 500 ms gap between frames: 1 gives a frame every 500 ms, 2 every 1000 ms. It
     * is read when each next frame is scheduled.
     */
    public static int refreshFactor = 1; // The lower the number, the faster the refresh rate

    /**
     * Indexed by Calendar.MONTH, which counts from 0, so index 0 must stay January.
     */
    String[] monthNames = { "January", "February", "March", "April",
    		"May", "June", "July", "August", "September", "October",
    		"November", "December" };

    String[] monthAbbreviations = { "Jan", "Feb", "Mar", "Apr",
    		"May", "Jun", "Jul", "Aug", "Sept", "Oct",
    		"Nov", "Dec" };

    /**
     * Indexed by DAY_OF_WEEK minus 1, because Calendar numbers SUNDAY as 1.
     */
    String[] weekdayNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

    /**
     * Indexed by Calendar.AM_PM, which is 0 for AM and 1 for PM.
     */
    String[] amPmMarkers = { "AM", "PM" };
    
    /**
     * Set in onCreateEngine and handed to WallpaperPrefs and FontHelper; it is null until an
     * engine has been created.
     */
    Context context;
    
    /**
     * Base size before density scaling, overwritten on every frame. Stroke widths and the date,
     * weekday, seconds and AM/PM sizes are all fractions of it.
     */
    float fontSize = 120;
    
    static String padTwoDigits(int num) {
    	// Adds a leading zero below 10, so 7 becomes "07" while 12 stays "12".
    	return (num < 10) ? "0" + num : String.valueOf(num);
    }
    
    /**
     * Builds the date text in one of 13 layouts chosen by the date-format preference. Month
     * arrives counting from 0, as Calendar gives it.
     */
    static String formatDate(MyWallpaperService service, int day, int month, int year) {
    	    	
    	// Default layout, kept when the preference is 0 or any value outside 1 to 12.
    	String selectedFormat = day + " " + service.monthNames[month] + " " + year;
    	
    	int option = WallpaperPrefs.getDateFormat(service.context);
    		    			
    	switch (option) {
    		case 1:
    			selectedFormat = service.monthNames[month] + " " + day + ", " + year;
        		break;
    		
    		case 2:
    			selectedFormat = day + " " + service.monthAbbreviations[month] + " " + year;
        		break;
        		
    		case 3:
    			selectedFormat = service.monthAbbreviations[month] + " " + day + ", " + year;
        		break;
        		
    		case 4:
    			// Numeric layouts add 1 to the month, so index 2 prints as "03".
    			selectedFormat = padTwoDigits(month + 1) + "/" + padTwoDigits(day) + "/" + year;
        		break;
        		
    		case 5:
    			selectedFormat = padTwoDigits(day) + "/" + padTwoDigits(month + 1) + "/" + year;
        		break;
        		
    		case 6:
    			selectedFormat = year + "/" +  padTwoDigits(month + 1) + "/" + padTwoDigits(day);
        		break;
        		
    		case 7:
    			selectedFormat = padTwoDigits(month + 1) + "-" + padTwoDigits(day) + "-" + year;
        		break;
        		
    		case 8:
    			selectedFormat = padTwoDigits(day) + "-" + padTwoDigits(month + 1) + "-" + year;
        		break;
        		
    		case 9:
    			selectedFormat = year + "-" +  padTwoDigits(month + 1) + "-" + padTwoDigits(day);
        		break;
        		
    		case 10:
    			selectedFormat = padTwoDigits(month + 1) + "." + padTwoDigits(day) + "." + year;
        		break;
        		
    		case 11:
    			selectedFormat = padTwoDigits(day) + "." + padTwoDigits(month + 1) + "." + year;
        		break;
        		
    		case 12:
    			selectedFormat = year + "." +  padTwoDigits(month + 1) + "." + padTwoDigits(day);
        		break;

    		case 0:
    		default:  
        		break;
    	}
    		
    	return selectedFormat;
    }

    @Override
    public Engine onCreateEngine() {
    	// Must come before the engine is built, since its constructor posts the first frame, which
    	// needs this context.
    	context = this;
        return new WallpaperEngine(this);
    }

    /**
     * Runs the frame loop for one wallpaper surface and stops or restarts it as visibility and the
     * surface change.
     */
    class WallpaperEngine extends Engine  {
    
    	final MyWallpaperService service;

        /**
         * A no-argument Handler is bound to the looper of the thread that builds the engine, so
         * every frame runs on that thread.
         */
        private final Handler handler = new Handler();
        /**
         * Any Throwable is only printed. The next frame is scheduled at the end of drawFrame, so
         * an exception inside it leaves no frame queued until visibility changes again.
         */
        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    drawFrame(WallpaperEngine.this);
                }
                catch (Throwable t) {
                	t.printStackTrace();
                }
            }
        };
        /**
         * Starts true so that the frame posted by the constructor reschedules itself.
         */
        private boolean visible = true;
               
        public WallpaperEngine(MyWallpaperService service) {
        	this.service = service;
            // Until onSurfaceChanged runs, width and height are 0. If lockCanvas returns null,
            // nothing is drawn, but the loop still reschedules.
            handler.post(drawRunnable);
        }
                
        void drawFrame(WallpaperEngine wallpaperEngine) {
            final SurfaceHolder holder = wallpaperEngine.getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    // Filling with black each frame keeps the previous frame's text from showing
                    // through.
                    c.drawColor(Color.BLACK);  //clear any old ones
                
                    Calendar calendar = Calendar.getInstance();
                          
                    // get the time
                    String hour_twelve = padTwoDigits(calendar.get(Calendar.HOUR));
                    // HOUR runs 0 to 11, so in 12-hour mode noon and midnight read "00" until they
                    // are replaced below; HOUR_OF_DAY runs 0 to 23.
                    String hour_twentyfour = padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY));
                    String minute = padTwoDigits(calendar.get(Calendar.MINUTE));
                    String second = padTwoDigits(calendar.get(Calendar.SECOND));
                    
                    // get the date
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DATE);
                    String weekday = weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
                    
                    // get the time (am or pm)
                    String ampm = amPmMarkers[calendar.get(Calendar.AM_PM)];
                    
                    // A stored size of 60 gives (60 + 60) * 0.83 = 99.6.
                    fontSize = (float) ((WallpaperPrefs.getFontSize(service.context) + 60) * 0.83);
                    
                    //set up paint for foreground text
                    Paint textPaint = new Paint();
                    textPaint.setAntiAlias(true); //smoothes out pixelated text
                    textPaint.setDither(true);
                    //this code make all the font sizes look the same size across all phone resolutions
                    int fontPixelsize = (int) (fontSize * getResources().getDisplayMetrics().scaledDensity + 0.5f);
                    // Converts to pixels with rounding: 99.6 at a scaledDensity of 2 gives
                    // (int)(199.2 + 0.5) = 199.
                    textPaint.setTextSize(fontPixelsize);

                    textPaint.setColor(Color.WHITE);                    
                    textPaint.setTypeface( FontHelper.getTypeface(service.context) );
                    
                    Paint strokePaint = new Paint();
                        
                    // Copies the size and typeface so the glow outlines the same glyphs. Style,
                    // color, width and blur are then set for the glow.
                    strokePaint.set(textPaint);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeJoin(Paint.Join.ROUND);
                    strokePaint.setStrokeCap(Paint.Cap.ROUND);
                    strokePaint.setColor(WallpaperPrefs.getGlowColor(service.context));

                    // The width uses the unscaled size, so 99.6 gives 24.9.
                    strokePaint.setStrokeWidth(fontSize / 4);
                    strokePaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
                    
                    // time string: hours + minutes
                    String time;
                    
                    if (WallpaperPrefs.is24HourFormat(service.context)) {
                    	//24 hour time
                    	time = hour_twentyfour + ":" + minute;
                    	} else {
                    	//12 hour
                    	//if it is 12 o'clock, replace this with 12 instead of 00
                    	if(hour_twelve.equals("00")) hour_twelve = "12";

                    	time = hour_twelve + ":" + minute;
                    }

                    // get the date string
                    String date = formatDate(service, day, month, year);
                    
                    //position for the time digits is center-middle
                    Rect rect = new Rect();
                    // Measures the time text so it can be centred and the other parts placed
                    // around it.
                    textPaint.getTextBounds( time, 0, time.length(), rect );

                    // Half the width and half the height of the time; later parts are placed at
                    // these offsets from the centre.
                    int numbersWidth  = Math.abs( rect.width() ) / 2;
                    int numbersHeight = Math.abs( rect.height() ) / 2;
                    
                    // alternate the glow width on every frame
                    if (WallpaperPrefs.isBlinkEnabled(service.context)) {
                    	// The flag lives on the engine, so the glow alternates between fontSize/4
                    	// and fontSize/7 on each frame, every 500 ms when refreshFactor is 1.
                    	if (strokeAlternate) {
                    		strokeAlternate = false;
                    		strokePaint.setStrokeWidth(fontSize / 4);
                    	} else {
                    		strokeAlternate = true;
                    		strokePaint.setStrokeWidth(fontSize / 7);
                    	}
                    }
                                        
                    // add it to a path so we can draw it later
                    Path strokePath = new Path();
                    // The baseline at half the height plus half the text height centres the time
                    // vertically. x sits 20 px left of centred, and the seconds and AM/PM x
                    // positions subtract the same 20.
                    textPaint.getTextPath(time, 0, time.length(), wallpaperEngine.width / 2 - numbersWidth - 20, wallpaperEngine.height / 2 + numbersHeight, strokePath);

                    //draw stroke
                    c.drawPath(strokePath, strokePaint);
                    // The stroke is drawn first, so the blurred glow sits behind the white fill.
                    c.drawPath(strokePath, textPaint);

                    //set up for date paint
                    // correctly set the size of the date font
                    int datefontPixelsize = (int) ((float) (fontSize / 3.5) * getResources().getDisplayMetrics().scaledDensity + 0.5f);
                	// From here on, CENTER alignment makes x the middle of each string, for the
                	// date, weekday, seconds and AM/PM alike.
                	textPaint.setTextSize(datefontPixelsize);
                    textPaint.setTextAlign(Paint.Align.CENTER);
            
                    // Paint.set copies the new size and alignment but also overwrites the glow
                    // settings, so style, color, width and blur must be set again after each copy.
                    strokePaint.set(textPaint);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeJoin(Paint.Join.ROUND);
                    strokePaint.setStrokeCap(Paint.Cap.ROUND);
                    strokePaint.setColor(WallpaperPrefs.getGlowColor(service.context));

                    // Blink only affects the time's glow; this width is fixed.
                    strokePaint.setStrokeWidth(fontSize / 8);
                    strokePaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
                                        
                    if (WallpaperPrefs.isDateShown(service.context)) {
                        // draw the date text below the time
                    	c.drawText(date, (wallpaperEngine.width / 2), (wallpaperEngine.height / 2 + numbersHeight + (int) ((int) (fontSize / 2) * getResources().getDisplayMetrics().scaledDensity + 0.5f)), strokePaint);
                    	// The baseline lies (int)(fontSize/2) scaled pixels below the time's
                    	// baseline; the cast truncates before scaling.
                    	c.drawText(date, (wallpaperEngine.width / 2), (wallpaperEngine.height / 2 + numbersHeight + (int) ((int) (fontSize / 2) * getResources().getDisplayMetrics().scaledDensity + 0.5f)), textPaint);
                    }
                    
                    // the day (eg. "Sunday")
                    if (WallpaperPrefs.isWeekdayShown(service.context)) {
                    	// The baseline lies (int)(fontSize/3.5) scaled pixels above the top of the
                    	// time.
                    	c.drawText(weekday, wallpaperEngine.width / 2, (wallpaperEngine.height / 2 - numbersHeight - (int) ((int) (fontSize / 3.5) * getResources().getDisplayMetrics().scaledDensity + 0.5f)), strokePaint);
                    	c.drawText(weekday, wallpaperEngine.width / 2, (wallpaperEngine.height / 2 - numbersHeight - (int) ((int) (fontSize / 3.5) * getResources().getDisplayMetrics().scaledDensity + 0.5f)), textPaint);
                    }                    
                    // seconds
              	  	textPaint.setTextSize((int) ((float) (fontSize / 4.5) * getResources().getDisplayMetrics().scaledDensity + 0.5f));
                    // Seconds and AM/PM use fontSize/4.5, scaled the same way.
                    strokePaint.set(textPaint);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeJoin(Paint.Join.ROUND);
                    strokePaint.setStrokeCap(Paint.Cap.ROUND);
                    strokePaint.setColor(WallpaperPrefs.getGlowColor(service.context));

                    strokePaint.setStrokeWidth(fontSize / 10);
                    strokePaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
                    
                    if (WallpaperPrefs.isSecondsShown(service.context)) {	
                    	// Centred (5 + fontSize/4) scaled pixels past the time's right edge, on
                    	// the time's baseline.
                    	c.drawText(second, wallpaperEngine.width / 2 + numbersWidth - 20 + (int) ((5 + (fontSize/4)) * getResources().getDisplayMetrics().scaledDensity + 0.5f), wallpaperEngine.height / 2 + numbersHeight, strokePaint);
                    	c.drawText(second, wallpaperEngine.width / 2 + numbersWidth - 20 + (int) ((5 + (fontSize/4)) * getResources().getDisplayMetrics().scaledDensity + 0.5f), wallpaperEngine.height / 2 + numbersHeight, textPaint);
                    }
                    
                    // draw the "am" or "pm" (only in 12 hour format)
                    
                	if (!WallpaperPrefs.is24HourFormat(service.context)) {
                    	// Same x as the seconds, with the baseline fontSize/6 scaled pixels below
                    	// the top of the time, so it sits above the seconds.
                    	c.drawText(ampm, wallpaperEngine.width / 2 + numbersWidth - 20 + ((int) ((5 + (fontSize/4)) * getResources().getDisplayMetrics().scaledDensity + 0.5f)), (wallpaperEngine.height / 2 - numbersHeight + (int) ((fontSize/6) * getResources().getDisplayMetrics().scaledDensity + 0.5f)), strokePaint);
                    	c.drawText(ampm, wallpaperEngine.width / 2 + numbersWidth - 20 + ((int) ((5 + (fontSize/4)) * getResources().getDisplayMetrics().scaledDensity + 0.5f)), (wallpaperEngine.height / 2 - numbersHeight + (int) ((fontSize/6) * getResources().getDisplayMetrics().scaledDensity + 0.5f)), textPaint);
                	}
                }
            } finally {
                if (c != null) {
                	try {
                		// An IllegalArgumentException from unlocking is swallowed so that
                		// rescheduling below still happens.
                		holder.unlockCanvasAndPost(c);
                	} catch (IllegalArgumentException e) {
                	}
                }
            }
            // Dropping any pending frame first keeps at most one queued, for example when
            // onVisibilityChanged has also posted one.
            handler.removeCallbacks(drawRunnable); //just in case this doesn't get shut off here
            if (visible) {
            	//this handles animating it
                handler.postDelayed(drawRunnable, 500 * refreshFactor);
            }
        }
        
        boolean strokeAlternate = false;

        /**
         * Surface size in pixels, from onSurfaceChanged; zero before the first call.
         */
        private int width;
        private int height;

        @Override
        public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public final void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing visible stops a frame that is already running from rescheduling itself.
            visible = false;
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public final void onVisibilityChanged(boolean visible) {
            // Showing draws at once and restarts the loop; hiding drops the pending frame.
            this.visible = visible;
            if (visible) {
                handler.post(drawRunnable);
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }
    }
}
