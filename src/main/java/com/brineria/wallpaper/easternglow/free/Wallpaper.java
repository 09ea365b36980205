/*
 * Runs an animated live wallpaper that draws layered bitmaps (background, two drifting fog copies,
 * a bridge, falling rotating leaves and a lamp) onto the wallpaper surface. The service reads
 * screen density once in onCreate, and each engine it creates loads its bitmaps, applies the
 * stored preferences and starts a Draw thread that repeatedly calls drawFrame while the wallpaper
 * is visible. drawBackground and cleanup are synchronized on the engine, so bitmaps are not
 * recycled in the middle of a frame. The frame delay adapts to the measured frames per second, and
 * leaves that leave the screen are replaced to track the configured leaf count.
 */
package com.brineria.wallpaper.easternglow.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class Wallpaper extends WallpaperService {
	private final Handler mHandler = new Handler();
	
	/**
	 * Latest reading pushed by mPhoneStateListener; it stays null until the first callback
	 * arrives.
	 */
	public SignalStrength signal;
	TelephonyManager manager;
	ServiceState serviceState =new ServiceState();
	int networkType; // The network type we are attached to
	Display display;
	
	/**
	 * These three switches are false and nothing in this class sets them, so the telephony
	 * listener, battery receiver and touch events stay off unless a caller changes them.
	 */
	boolean checksBattery=false;
	boolean checksSignal=false;
	boolean usesTouch=false;
	/**
	 * Screen density from onCreate; it scales the fog's 20-pixel vertical offset, so a density of
	 * 2.0 places the fog 40 pixels below centre.
	 */
	float density=1.0f; // default is 1.0f
	
	public Handler getHandler() {
		return mHandler;
	}
	
	
	/**
	 * Copies each telephony callback into the service fields, which the engine's signal helpers
	 * read.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
    	@Override
    	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
    		Wallpaper.this.signal = signalStrength;
    	}			
    	@Override
        public void onServiceStateChanged(ServiceState serviceState) {
    		Wallpaper.this.serviceState = serviceState;
    	}
    };
	
	@Override
    public void onCreate()
    {
        super.onCreate();
        // Registration and the first network type read happen only here, so networkType is not
        // refreshed after creation.
        if(checksSignal) {
        	manager=(TelephonyManager) getSystemService (Context.TELEPHONY_SERVICE);
        	manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        	networkType=manager.getNetworkType();
        }
        
        
        // Metrics are read once per service; every engine shares this display for leaf spawn
        // bounds and density for fog placement.
        display=((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        density=metrics.density;
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public Engine onCreateEngine() {

		// If the engine constructor throws, for example while decoding bitmaps, the message is
		// logged and null is returned to the framework.
		WallpaperEngine engine=null;
	    try {
	        engine = new WallpaperEngine();
	    }
	    catch(Exception x){
	        Log.v("Primary fail.",x.getMessage());
	    }
	    return engine;
	}
	
	public class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener{
		
		private final Paint mPaint = new Paint();
	    private float mOffset;
	    private float mTouchX = -1;
	    private float mTouchY = -1;
	    private long mStartTime;
	    private float mCenterX;
	    private float mCenterY;
	    Calendar cal;
	    Typeface typeFace;
	    /**
	     * RGB_565 stores no alpha, so it is used only for the opaque background drawn first.
	     */
	    public final Bitmap.Config FAST_BITMAP_CONFIG=Bitmap.Config.RGB_565;
	    int margin=12;
	    
	    // Primary variables
	    int signalPercentage=-1;
	    int batteryScale=-1;
	    int batteryLevel=-1;
	    boolean isLandscape=false;
	    float textWidth=0f;
	    float textHeight=0f;
	    boolean isDay=true;
	    long last=0l;
	    private boolean mVisible;
	    boolean notRunning=true;
	    
	    //Effects
	    
	    boolean threadCompleted=true;
	    
	    Animation rainAnim=new Animation();
	    Animation riverAnim=new Animation();
	    /**
	     * Volatile because the Draw thread polls this field to decide whether to keep looping, and
	     * cleanup sets it to null from another thread.
	     */
	    volatile Draw drawThread=new Draw();
	    int frames=0;
	    int timeSinceLastFrame=0;
	    int framesPerSecond=0;
	    /**
	     * Sleep between frames in milliseconds; drawBackground keeps it between 25 and 50.
	     */
	    int frameDelay=30;
	    
	    Resources res;
	    Bitmap background;
	    Bitmap leaf_med; 
	    Bitmap leaf_small; 
	    Bitmap leaf_large;
	    Bitmap lamp;
	    ArrayList<Sprite> leafCollection=new ArrayList<Sprite>();
	    
	    int screen_width=0;
	    int screen_height=0;
	    
	    //Attributes for rain particle effects
	    Random r=new Random();
	    long rainElapsed=0l;
	    
	    //Settings
	    int leafCount=20;
	    
	    boolean showLeaves=true;
	    
	    boolean showFogFar=true;
	    
	    boolean showFogNear=true;
	    
	    Bitmap fog2;
	    Bitmap fog3;
	    
	    Bitmap bridge;
	    
	    ScrollingImage farFog;
	    ScrollingImage closeFog;
	    
	    
	    // Preferences
	    SharedPreferences preferences;
	    
	    
	    /**
	     * Loads every bitmap before the first frame because drawBackground draws them without null
	     * checks.
	     */
	    WallpaperEngine() {
	    	
	    	final Paint paint=mPaint;
	    	paint.setAntiAlias(true);
	        paint.setStrokeCap(Paint.Cap.ROUND);
	        paint.setStyle(Paint.Style.STROKE);
	        
	        //Load images
	        res=getResources();
	        
	        background=loadBitmap(res.getDrawable(R.drawable.background),FAST_BITMAP_CONFIG);
	        
	        fog2=BitmapFactory.decodeResource(res,R.drawable.fog4);
	        
			Log.d("Init","Passed fog.");
			
	        bridge=null;
	        lamp=null;
	        System.gc();
			// The scroll width is the fog bitmap's width, so the two fog copies tile edge to edge.
			farFog=new ScrollingImage(fog2.getWidth(),50f,-1);
			
			Log.d("Init","Passed scrolling image.");
			
	        bridge=BitmapFactory.decodeResource(res,R.drawable.bridge);
	        lamp=BitmapFactory.decodeResource(res,R.drawable.lamp);
			
	        Log.d("Init","Passed lamp.");
			
			System.gc();
			
			leaf_med=BitmapFactory.decodeResource(res,R.drawable.leaf_mediun);
	        leaf_small=BitmapFactory.decodeResource(res,R.drawable.leaf_small);
	        leaf_large=BitmapFactory.decodeResource(res,R.drawable.leaf_large);
			
			Log.d("Init","Passed leaf.");
			
			
			System.gc();
			
			// leafCount is still its default of 20 here because preferences are read below; the
			// draw loop later grows or shrinks the collection to the stored count.
			for(int i=0; i<leafCount; i++) loadNewLeaf();
			
			mStartTime = SystemClock.elapsedRealtime();
			
			try {
				// A missing or unreadable font is ignored and the paint keeps its default
				// typeface.
				typeFace=Typeface.createFromAsset(getAssets(), "fonts/ARIAL.TTF");
				paint.setTypeface(typeFace);
			}
			catch(Exception x){
				
			}
			
			preferences=getSharedPreferences("autumnwallpapersettingsfree",MODE_PRIVATE);
			preferences.registerOnSharedPreferenceChangeListener(this);
			
			// A null key re-reads every setting, applying the stored values before the first
			// frame.
			onSharedPreferenceChanged(preferences,null);
			
			paint.setFakeBoldText(false);
			
			paint.setStrokeWidth(0);
			paint.setTextSize(16);
			
			// Started last, once all bitmaps and leaves exist, since the thread may draw as soon
			// as the engine is visible.
			drawThread.start();
	    }
	    
	    private Sprite getNewLeaf() {
	    	// Each size is picked with roughly one-third probability: below 0.33 small, below 0.66
	    	// medium, otherwise large.
	    	float leafChance=r.nextFloat();
			Sprite myLeaf=new Sprite();
			
			if(leafChance<0.33f) myLeaf.bitmap=leaf_small;
			else if(leafChance<0.66f) myLeaf.bitmap=leaf_med;
			else myLeaf.bitmap=leaf_large;
			
			myLeaf.x=r.nextFloat()*display.getWidth();
			myLeaf.y=r.nextFloat()*display.getHeight();
			
			// Zeroing one coordinate puts the new leaf on the left or top edge, so it enters the
			// screen from there as it drifts right and down.
			if(r.nextFloat()>0.5) myLeaf.x=0;
			else myLeaf.y=0;
			
			myLeaf.rotation=r.nextFloat()*360.0f;
			
			// Speeds are milliseconds per pixel between 10 and 60, so a larger value means a
			// slower leaf; see Sprite.update.
			myLeaf.speed=new MyVector(r.nextFloat()*50.0f+10.0f,r.nextFloat()*50.0f+10.0f);
			myLeaf.rotationSpeed=r.nextFloat()*50.0f+10.0f;
			return myLeaf;
	    }
	    
	    private void loadNewLeaf() {
			Sprite myLeaf=getNewLeaf();
			leafCollection.add(myLeaf);
		}
	    
	    /**
	     * Renders a drawable into a new bitmap of its intrinsic size using the given pixel config;
	     * a drawable with no intrinsic size would give non-positive dimensions to createBitmap.
	     */
	    public Bitmap loadBitmap(Drawable sprite, Bitmap.Config bitmapConfig) {
		    final int width = sprite.getIntrinsicWidth();
		    final int height = sprite.getIntrinsicHeight();
		    final Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
		    final Canvas canvas = new Canvas(bitmap);
		    sprite.setBounds(0, 0, width, height);
		    sprite.draw(canvas);
		    return bitmap;
		}
	    
	    
	    
	    
	    
	    /**
	     * Re-reads all settings whenever any key changes, so the key argument is not used and may
	     * be null.
	     */
	    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	        
	        showLeaves=sharedPreferences.getBoolean("showLeaves", true);
	        showFogFar=sharedPreferences.getBoolean("showFogFar", true);
	        showFogNear=sharedPreferences.getBoolean("showFogNear", true);
	        
	        String leafCounts=sharedPreferences.getString("leafCounts", "Normal");
	        
	        // Comparison ignores case: "few" gives 5, "normal" gives 20, and any other string,
	        // such as "Many", gives 35.
	        if(leafCounts.equalsIgnoreCase("Few")) leafCount=5;
	        else if(leafCounts.equalsIgnoreCase("Normal")) leafCount=20;
	        else leafCount=35;
	    }
	    
	    @Override
	    public void onCreate(SurfaceHolder surfaceHolder) {
	    	super.onCreate(surfaceHolder);
	        if(usesTouch) setTouchEventsEnabled(true);
	        if(checksBattery) {
	        	registerReceiver(this.batteryInfo, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	        }

	    }
	    
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Stops rescheduling before cleanup recycles the bitmaps the draw path uses.
	        notRunning=true;
	        Wallpaper.this.getHandler().removeCallbacks(drawRunnable);
	        cleanup();
	    }
	
	    @Override
	    public void onVisibilityChanged(boolean visible) {
	        mVisible = visible;
	        if (visible) {
	            // Draws one frame at once; later frames come from the Draw thread, which checks
	            // mVisible.
	            drawFrame();
	        } else {
	            notRunning=true;
	            Wallpaper.this.getHandler().removeCallbacks(drawRunnable);
	        }
	    }
	
	    @Override
	    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	        super.onSurfaceChanged(holder, format, width, height);
	        mCenterX = width/2.0f;
	        mCenterY = height/2.0f;
	        screen_width=width;
	        screen_height=height;
	        // Landscape is any surface wider than tall; drawBackground then pins the horizontal
	        // offset to 0.
	        if(width>height) isLandscape=true;
	        else isLandscape=false;
	        
	        // Any exception from drawing during a resize is swallowed so the resize still
	        // completes.
	        try {
	        	drawFrame();
	        }
	        catch(Exception x) {
	        	
	        }
	    }
	    
	    @Override
	    public void onSurfaceCreated(SurfaceHolder holder) {
	        super.onSurfaceCreated(holder);
	    }
	    
	    @Override
	    public void onSurfaceDestroyed(SurfaceHolder holder) {
	    	
	        super.onSurfaceDestroyed(holder);
	        // Cleared before cleanup so the Draw thread stops calling drawFrame for this surface.
	        mVisible = false;
	        notRunning=true;
	        Wallpaper.this.getHandler().removeCallbacks(drawRunnable);
	        cleanup();
	    }
	    
	    /**
	     * Called from both onSurfaceDestroyed and onDestroy. Synchronized with drawBackground, so
	     * nothing is recycled while the Draw thread is drawing; it also ends the Draw thread.
	     */
	    private synchronized void cleanup() {
	    	if(background!=null) background.recycle();
	    	if(fog2!=null) fog2.recycle();
	    	if(fog3!=null) fog3.recycle();
	    	if(lamp!=null) lamp.recycle();
	    	if(bridge!=null) bridge.recycle();
	    	if(leaf_med!=null) leaf_med.recycle();
	    	if(leaf_small!=null) leaf_small.recycle();
	    	if(leaf_large!=null) leaf_large.recycle();
	    	if(leafCollection!=null) leafCollection.clear();
	    	
	    	drawThread=null;
	    	System.gc();
	    }
	    
	    @Override
	    public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
	        // Scrolls the scene at half the launcher's pixel offset; an xPixels of -200 shifts the
	        // background by -100.
	        mOffset = xPixels*0.5f;
	        drawFrame();
	    }
	
	    
	    @Override
	    public void onTouchEvent(MotionEvent event) {
	        // Move events clear the touch point, while down, up and other actions record the event
	        // coordinates.
	        if (event.getAction() == MotionEvent.ACTION_MOVE) {
	            mTouchX = -1;
	            mTouchY = -1;
	        } else {
	            mTouchX = event.getX();
	            mTouchY = event.getY();
	        }
	        super.onTouchEvent(event);
	    }
	
		private final Runnable drawRunnable=new Runnable() {
			@Override
			public void run() {
					// Once this runs, threadCompleted stays false, so drawFrame posts this
					// runnable at most one more time.
					threadCompleted=false;
				}
			};
			
			/**
			 * Locks the surface, draws one frame and always posts the canvas in the finally block
			 * so the surface is released even if drawing throws.
			 */
			void drawFrame() {
			    final SurfaceHolder holder = getSurfaceHolder();
			    Canvas c = null;
				try {
					c = holder.lockCanvas();
					if (c != null) {
						drawBackground(c);
					}
				} catch(Exception x) {
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
				try {
					if(threadCompleted)
					{
						Wallpaper.this.getHandler().removeCallbacks(drawRunnable);
						notRunning=false;
						Wallpaper.this.getHandler().post(drawRunnable);
					}
				} 
				catch (Exception e) {
				}
			}
			
			/**
			 * Synchronized with cleanup so the bitmaps are not recycled while a frame is being
			 * drawn with them.
			 */
			synchronized void drawBackground(Canvas c) {
				
				if(mVisible) {
					if(isLandscape) mOffset=0.0f;
					long now = SystemClock.elapsedRealtime();
					long elapsed = (now - last);
					
					
			        // The first frame, and any gap over a second such as after the wallpaper was
			        // hidden for 5 s, counts as 0 ms, so sprites and fog do not jump.
			        if(last==0l) elapsed=0l;
			        if(elapsed>1000l) elapsed=0l;

			        
					
					timeSinceLastFrame += elapsed;
					// Once per accumulated second of frame time the delay is tuned: with
					// frameDelay 30 and 28 frames it becomes 32, with 12 frames it becomes 28, and
					// the result is clamped to 25–50.
					if(timeSinceLastFrame>=1000) {
						framesPerSecond=frames;
						if(framesPerSecond>25) {
							frameDelay+=2;
						}
						if(framesPerSecond<=15) {
							frameDelay-=2;
						}
						if(frameDelay>50) frameDelay=50;
						if(frameDelay<25) frameDelay=25;
						timeSinceLastFrame=0;
						frames=0;
					}
					
					// Fog advances even when hidden by preferences, so it resumes at its current
					// scroll position when re-enabled.
					farFog.update(elapsed);
					
					c.drawBitmap(background, mOffset,0, mPaint);
					if(showFogFar) {
						// Both copies are centred on the screen, 20 density-scaled pixels below
						// centre, and shifted by their scroll positions so one trails the other by
						// the image width.
						c.drawBitmap(fog2, mCenterX-(fog2.getWidth()/2)+farFog.getFirstImagePosition(), (mCenterY-(fog2.getHeight()/2))+(20f*density), mPaint);
						c.drawBitmap(fog2, mCenterX-(fog2.getWidth()/2)+farFog.getSecondImagePosition(), (mCenterY-(fog2.getHeight()/2))+(20f*density), mPaint);
					}
					
					// Anchored to the bottom-right corner of the background bitmap and moved by
					// the same offset, so it scrolls with the background.
					c.drawBitmap(bridge, mOffset+(background.getWidth()-bridge.getWidth()), (background.getHeight()-bridge.getHeight()), mPaint);
					
					if(showLeaves) {
					
						int visibleLeaves=0;
						
						for(Sprite leaf: leafCollection) {
							// Position and rotation are advanced before the visibility test, so a
							// leaf that has just crossed an edge is skipped in this frame.
							leaf.update(elapsed);
							if(leaf.isVisible()) {
								visibleLeaves++;
								// Each leaf is translated and rotated around its top-left corner,
								// and the canvas state is restored afterwards so the next leaf
								// starts untransformed.
								c.save();
								c.translate(leaf.x, leaf.y);
								c.rotate(leaf.rotation);
								c.drawBitmap(leaf.bitmap, 0, 0, mPaint);
				    			c.restore();
							}
						}
						
	
						
						// Reconciles the visible count with leafCount: an off-screen leaf is
						// replaced when the counts match, kept while a new leaf is appended when
						// short, or removed when over.
						for(int i=0; i<leafCollection.size(); i++) {
							Sprite l=leafCollection.get(i);
							if(!l.isVisible()) {
								if(visibleLeaves==leafCount) {
									leafCollection.set(i,getNewLeaf());
								}
								else if(visibleLeaves<leafCount)
								{
									leafCollection.add(getNewLeaf());
									visibleLeaves++;
									
								}
								else if(visibleLeaves>leafCount)
								{
									visibleLeaves--;
									leafCollection.remove(l);
									
								}
							}
						}
					}
					// Drawn last so it sits above the leaves, at the bottom-left corner of the
					// background.
					c.drawBitmap(lamp, mOffset, background.getHeight()-lamp.getHeight(), mPaint);
					
					// Only visible frames update last, so the first frame after showing again hits
					// the over-one-second rule and uses 0 elapsed.
					last=now;
					frames++;
				}
			}
			 
			void drawTouchPoint(Canvas c) {
			    if (mTouchX >=0) {
			    }
			}
			
			/**
			 * Maps signal quality to 0–100: GSM scales asu linearly with 15 or more as full, so
			 * asu 9 gives 60; CDMA and EVDO give their 0–4 level times 25.
			 */
			void updateSignalStrength() {
				if(!isCdma()) {
					int asu = signal.getGsmSignalStrength();
					if(asu>=15) signalPercentage=100;
					else signalPercentage=(int)((asu/15.0f)*100.0f); 
				}
				else {
					if(isEvdo()) signalPercentage=getEvdoLevel()*25;
					else signalPercentage=getCdmaLevel()*25;
				}
			}
			
			private boolean isCdma() {
				// A null signal counts as not CDMA, so the GSM branch is taken.
				return (signal != null) && !signal.isGsm();
			}
			
			private boolean isEvdo() {
				// Only the two EVDO network types read in onCreate count; the service state is
				// checked only for null.
				return ( serviceState != null)	&& ((networkType == TelephonyManager.NETWORK_TYPE_EVDO_0) || (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A));
			}
			
			private int getCdmaLevel() {
				final int cdmaDbm = signal.getCdmaDbm();
				final int cdmaEcio = signal.getCdmaEcio();
				int levelDbm;
				int levelEcio;
			
				if (cdmaDbm >= -75) levelDbm = 4;
				else if (cdmaDbm >= -85) levelDbm = 3;
				else if (cdmaDbm >= -95) levelDbm = 2;
				else if (cdmaDbm >= -100) levelDbm = 1;
				else levelDbm = 0;
			
				if (cdmaEcio >= -90) levelEcio = 4;
				else if (cdmaEcio >= -110) levelEcio = 3;
				else if (cdmaEcio >= -130) levelEcio = 2;
				else if (cdmaEcio >= -150) levelEcio = 1;
				else levelEcio = 0;
			
				// Returns the weaker of the two levels: -80 dBm gives 3 and Ec/Io -140 gives 1, so
				// the result is 1.
				return (levelDbm < levelEcio) ? levelDbm : levelEcio;
			}
			
			private int getEvdoLevel() {
				int evdoDbm = signal.getEvdoDbm();
				int evdoSnr = signal.getEvdoSnr();
					
				int levelEvdoDbm;
				int levelEvdoSnr;
				
				if (evdoDbm >= -65) levelEvdoDbm = 4;
				else if (evdoDbm >= -75)levelEvdoDbm = 3;
				else if (evdoDbm >= -90)levelEvdoDbm = 2;
				else if (evdoDbm >= -105)levelEvdoDbm = 1;
				else levelEvdoDbm = 0;
				
				if (evdoSnr >= 7)levelEvdoSnr = 4;
				else if (evdoSnr >= 5)levelEvdoSnr = 3;
				else if (evdoSnr >= 3)levelEvdoSnr = 2;
				else if (evdoSnr >= 1)levelEvdoSnr = 1;
				else levelEvdoSnr = 0;
					
				// Takes the weaker level as for CDMA: -70 dBm gives 3 and SNR 4 gives 2, so the
				// result is 2.
				return (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
			}

			/**
			 * Returns day.month.year with day and month zero-padded to two digits; the time string
			 * is built but not returned.
			 */
			private String getDateFormatted() {
				cal= Calendar.getInstance();
				int minute=cal.get(Calendar.MINUTE);
				int hour=cal.get(Calendar.HOUR_OF_DAY);
				int day=cal.get(Calendar.DAY_OF_MONTH);
				int month=cal.get(Calendar.MONTH);
				// Calendar months start at 0, so one is added to get the calendar month number.
				month+=1;
				int year=cal.get(Calendar.YEAR);
				String addMinute="";
				String addDay="";
				String addMonth="";
				if(minute<10) addMinute="0";
				if(month<10) addMonth="0";
				if(day<10) addDay="0";
				String time=String.valueOf(hour)+":"+addMinute+String.valueOf(minute);
				String date=addDay+String.valueOf(day)+"."+addMonth+String.valueOf(month)+"."+String.valueOf(year);
				return date;
			}
			
			
			/**
			 * Returns the hour unpadded and the minute padded to two digits, so hour 9, minute 5
			 * gives "9:05".
			 */
			private String getTimeFormatted() {
				cal= Calendar.getInstance();
				int minute=cal.get(Calendar.MINUTE);
				int hour=cal.get(Calendar.HOUR_OF_DAY);
				int day=cal.get(Calendar.DAY_OF_MONTH);
				int month=cal.get(Calendar.MONTH);
				month+=1;
				int year=cal.get(Calendar.YEAR);
				String addMinute="";
				String addDay="";
				String addMonth="";
				if(minute<10) addMinute="0";
				if(month<10) addMonth="0";
				if(day<10) addDay="0";
				
				String time=String.valueOf(hour)+":"+addMinute+String.valueOf(minute);
				String date=addDay+String.valueOf(day)+"."+addMonth+String.valueOf(month)+"."+String.valueOf(year);			
				return time;
			}
	    
			private BroadcastReceiver batteryInfo = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent i) {
					String action = i.getAction();
					if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
						// The level and scale extras default to 0 and 100 when missing.
						batteryLevel=i.getIntExtra("level", 0);
						batteryScale=i.getIntExtra("scale", 100);
					}
				}
			};
			
			/**
			 * A moving, rotating bitmap whose bounds check uses the surface size from
			 * onSurfaceChanged.
			 */
			public class Sprite {
				public Sprite() {
					
				}
				public float x=0.0f;
				public float y=0.0f;
				public Bitmap bitmap;
				public float rotation;
				public float rotationSpeed=20.0f;
				public MyVector speed=new MyVector(50.0f,50.0f);
				/**
				 * Each axis moves elapsed milliseconds divided by its speed, so 30 ms at speed 15
				 * moves 2 pixels; rotation turns elapsed divided by rotationSpeed degrees.
				 */
				public void update(long time) {
					x+=(time/speed.x);
					y+=(time/speed.y);
					rotation+=(time/rotationSpeed);
					
					
				}
				public boolean isVisible() {
					// Edges count as visible. Until onSurfaceChanged sets the size, both bounds
					// are 0 and only a sprite at exactly (0,0) passes.
					if(x>screen_width || x<0.0f || y>screen_height || y<0.0f) {
						return false;
					} 
					else {
						return true;
					}
				}
				Animation animation;
			}
			
			public class MyVector {
				public float x;
				public float y;
				public MyVector(float newX, float newY) {
					x=newX;
					y=newY;
				}
				

				
			}
			
			/**
			 * Class that describes a simple scrolling image
			 * @param _imageWidth the image's width. Make sure the image is scalled to fit the width of the screen before
			 * sending. The image will be scalled repeated. If the image does not fit the screen you will see its edges.
			 * @param _speed, the amount of milliseconds it would take make it move one pixel. lower value means faster 
			 */
			public class ScrollingImage {
				float offset=0.0f;
				float offsetNext=0.0f;
				float speed=50.0f;
				//the amount if pixels we've moved since start.
				float moved=0.0f;
				int imageWidth=0;
				int direction =-1;
				public ScrollingImage(int _imageWidth, float _speed, int _direction) {
					imageWidth=_imageWidth;
					speed=_speed;
					
					direction=_direction;
					
					// With direction -1 the second copy starts one image width to the right, at
					// +imageWidth, so it follows the first copy across the screen.
					offsetNext=-imageWidth*direction;//take account of direction: the offset should be on the opposite direction
				}
				public void update(long elapsed) {
					
					
						// Leapfrogging: with width 100 and direction -1, once moved passes 100 the
						// first copy jumps to 200, and once it passes 200 the second jumps to 300,
						// keeping the two copies adjacent.
						if(moved>imageWidth+Math.abs(offset))
							offset=offsetNext+imageWidth*-direction; //take account of direction
						if(moved>imageWidth+Math.abs(offsetNext))
							offsetNext=offset+imageWidth*-direction;
					
					
					
					// Checks run before this increment, so a jump is seen one update after moved
					// crosses the threshold.
					moved+=(elapsed/speed);
				}
				
				public float getMoved() {
					return moved;
				}
				public float getFirstImagePosition() {
					// Screen shift of the first copy: its fixed offset plus the distance moved in
					// the scroll direction.
					return offset+moved*direction; //take account of direction
				}
				public float getSecondImagePosition() {
					return offsetNext+moved*direction;
				}
			}
			
			/**
			*	 * Class to handle bitmap animations.
			*		*/
			public class Animation {
				int currentFrame=0;
				
				Random rand=new Random();
				
				boolean hasNextAnimation=false;
				
				boolean animationComplete=false;
				
				boolean hasPreviousAnimation=false;
				
				//once the last frame is displayed, will we reverse the array?
				boolean reverseWhenCompleted=false;
				
				boolean autoReverse=false;
				
				ArrayList<AnimationFrame> animation=new ArrayList<AnimationFrame>();
				
				/**
					* At the end of this current animation, go to the following animation.
						* If unused, animation will repeat this once it has finished playing animation.
							* @param next the animation that follows this current animation
								*/
				Animation nextAnimation;
				
				/**
					* If the current animation is reversed (by another animation require it), go to an animation and animate it
						* @param previous the animation that is played when reversing this current animation
							*/
				Animation previousAnimation;
				
				/**
					* Get the number of frames in this animation.
						* @return the number of frames
						*		 */
				public int count() {
					// This check matters only if animation is null, since the field is initialised
					// to an empty list.
					if(animation==null) return 0;
					else return animation.size();
				}
				
				public void setDefaultTimeToNextFrame(int wait) {
					for(AnimationFrame af:animation) af.setTimeToNextFrame(wait);
				}
				
				public boolean getIsAnimationComplete() {
					return animationComplete;
				}
				
				public void setIsAnimationComplete(final boolean newIsAnimationComplete) {
					animationComplete=newIsAnimationComplete;
				}
				
				public boolean getHasNextAnimation() {
					return hasNextAnimation;
				}
				
				public void setHasNextAnimation(final boolean newHasNextAnimation) {
					hasNextAnimation=newHasNextAnimation;
				}
				
				public boolean getHasPreviousAnimation() {
					return hasPreviousAnimation;
				}
				
				public void setHasPreviousAnimation(final boolean newHasPreviousAnimation) {
					hasPreviousAnimation=newHasPreviousAnimation;
				}
				
				public boolean getReverseWhenCompleted() {
					return reverseWhenCompleted;
				}
				
				public void setReverseWhenCompleted(final boolean newReverseWhenCompleted) {
					reverseWhenCompleted=newReverseWhenCompleted;
				}
				
				public boolean getAutoReverse() {
					return autoReverse;
				}
				
				public void setAutoReverse(final boolean newAutoReverse) {
					autoReverse=newAutoReverse;
				}
				
				public Animation getNextAnimation() {
					return nextAnimation;
				}
				
				public Animation getPreviousAnimation() {
					return previousAnimation;
				}
				
				public void atCompletionGoTo(Animation next) {
					nextAnimation=next;
					hasNextAnimation=true;
				}
				
				public void atReverseGoTo(Animation previous) {
					previousAnimation=previous;
					hasPreviousAnimation=true;
				}
				
				public void addFrame(AnimationFrame f) {
					animation.add(f);
					// indexOf returns the first equal element, so adding the same frame twice
					// numbers it by its first position.
					f.setFrameNumber(animation.indexOf(f));
				}
				
				public void reverse() {
					ArrayList<AnimationFrame> newAnimation=new ArrayList<AnimationFrame>();
					// Rebuilds the list back to front and renumbers each frame to its new
					// position, then restarts at frame 0.
					for(int x=animation.size()-1; x>=0; x--) {
						AnimationFrame f=animation.get(x);
						newAnimation.add(f);
						f.setFrameNumber(newAnimation.indexOf(f));
					}
					animation=newAnimation;
					currentFrame=0;
				}
				
				public void reverseDestinations() {
					Animation currentNextAnimation=getNextAnimation();
					Animation currentPreviousAnimation=getPreviousAnimation();
					// Swaps the two links and marks both present even if either link was null.
					atCompletionGoTo(currentPreviousAnimation);
					atReverseGoTo(currentNextAnimation);
				}
				
				public void updateCurrentFrame() {
					// Advances until the last frame; at the end it reverses if either reverse flag
					// is set, then loops to 0 unless a next animation exists and autoReverse is
					// off, in which case it marks itself complete.
					if(currentFrame<animation.size()-1) {
						currentFrame++;
					}
					else {
						//at completion
						
						if(autoReverse || reverseWhenCompleted) {
							reverse();
						}
						if(autoReverse || !getHasNextAnimation() ) {
							currentFrame=0;
						}
						else {
							setIsAnimationComplete(true);
						}
					}
				}
				
				/**
				 * Precondition: the list must hold at least one frame, or get(currentFrame)
				 * throws.
				 */
				public AnimationFrame getNextFrame(long currentTime) {
					AnimationFrame currentAnimationFrame=animation.get(currentFrame);
					long elapsedTime=currentTime-currentAnimationFrame.lastTime;
					
					AnimationFrame newAnimationFrame;
					
					//enough time has been spent at this frame so we can go to next frame
					if(elapsedTime>=currentAnimationFrame.timeToNextFrame) {
						//compute a new delay
						if(currentAnimationFrame.getRandomizeTimeToNextFrame()) {
							// The new delay is drawn from low (inclusive) to high (exclusive),
							// 50–149 ms by default; high must exceed low for nextInt. It is stored
							// on the frame being left, so it applies the next time that frame is
							// shown.
							currentAnimationFrame.setTimeToNextFrame(rand.nextInt(currentAnimationFrame.timeToNextFrameHighBounds-currentAnimationFrame.timeToNextFrameLowBounds)+currentAnimationFrame.timeToNextFrameLowBounds);
						}
						updateCurrentFrame();
						newAnimationFrame=animation.get(currentFrame);
						// Only the frame just entered gets its timestamp set, so its delay is
						// measured from now.
						newAnimationFrame.lastTime=currentTime;
					}
					//not yet enough time has been spent at this frame
					else {
						newAnimationFrame=currentAnimationFrame;
					}
					return newAnimationFrame;
				}
				
				public void reset() {
					for(AnimationFrame f:animation) {
						// Every frame must hold a bitmap here, since recycle is called without a
						// null check.
						f.getBitmap().recycle();
						f.setBitmap(null);
					}
					animation.clear();
				}
			}
			
			public class AnimationFrame {
				int frame=0;
				int resourceID=0;
				
				/**
				 * Milliseconds the frame stays current before getNextFrame advances.
				 */
				int timeToNextFrame=100;
				
				//time at which animations was last used
				long lastTime=0l;
				
				Bitmap bitmap;
				
				boolean randomizeTimeToNextFrame=false;
				/**
				 * Range for randomized delays, used only when randomizeTimeToNextFrame is true.
				 */
				int timeToNextFrameLowBounds=50;
				int timeToNextFrameHighBounds=150;
				
				public int getFrameNumber() {
					return frame;
				}
				
				public void setFrameNumber(final int newFrame) {
					frame=newFrame;
				}
				
				public int getResourceID() {
					return resourceID;
				}
				
				public void setResourceID(int id) {
					resourceID=id;
				}
				
				//time to next frame, in milliseconds
				public int getTimeToNextFrame() {
					return timeToNextFrame;
				}
				
				public void setTimeToNextFrame(final int newTimeToNextFrame) {
					timeToNextFrame=newTimeToNextFrame;
				}
				
				public long getLastTime() {
					return lastTime;
				}
				
				public void setLastTime(final long newLastTime) {
					lastTime=newLastTime;
				}
				

				public Bitmap getBitmap() {
					return bitmap;
				}
				
				public void setBitmap(final Bitmap newBitmap) {
					bitmap=newBitmap;
				}

				public boolean getRandomizeTimeToNextFrame() {
					return randomizeTimeToNextFrame;
				}
				
				/**
				*		 * whether or not to randomize the delay between this frame and the next
				*				*/
				public void setRandomizeTimeToNextFrame(final boolean newRandomizeTimeToNextFrame) {
					randomizeTimeToNextFrame=newRandomizeTimeToNextFrame;
				}
				
				public void setBoundsForTimeToNextFrame(int low, int high) {
					timeToNextFrameLowBounds=low;
					timeToNextFrameHighBounds=high;
				}
			}
			
			/**
			 * Sleeps frameDelay milliseconds between frames, until cleanup drops this thread.
			 */
			public class Draw extends Thread {
				@Override
				public void run() {
				// Identity check on the volatile field: when cleanup sets drawThread to null, the
				// loop ends after the current sleep.
				while(drawThread==this) {
					try {
						// An interrupted sleep is ignored and the loop continues.
						Thread.sleep(frameDelay);
					} catch (InterruptedException e) {
					}
					// drawFrame locks the surface from this background thread; frame timing is
					// handled inside drawBackground.
					if(mVisible) drawFrame();
				}
				}
			}
			
	}	
}
