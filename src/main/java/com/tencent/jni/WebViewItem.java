/*
 * A WebView placed at a given rectangle inside ActivityMain, which adds it to its layout during
 * construction and loads the optional URL. Each page start while the view is shown puts a 40-pixel
 * spinner over its centre and arms a one-shot Timer. Page finish, load error, HTTP auth request,
 * close and onTimeout each remove that spinner and cancel the timer, through the shared mPsBar and
 * mTimerForTimeout fields. If the timer fires first, it only posts a message to the supplied
 * Handler. onTimeout separately removes the spinner and stops a load that has made little
 * progress.
 */
package com.tencent.jni;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.main.ActivityMain;

import java.util.Timer;
import java.util.TimerTask;

public class WebViewItem extends WebView {
	
	private Handler mHandler = null;
	private Timer mTimerForTimeout = null;
	/**
	 * Delay in milliseconds before a page start counts as timed out. It is static, so every
	 * instance shares it.
	 */
	private static long timeout = 5000;
	
	private ProgressBar mPsBar = null;
	/**
	 * Position of the previous touch event, used to measure how far a move has travelled.
	 */
	private float lastEventX = 0.0f;
	private float lastEventY = 0.0f;
	
	public WebViewItem(final ActivityMain activity, int x,
			                                          int y,
			                                          int width, 
			                                          int height,
			                                          String url, 
			                                          int bkColor,
			                                          boolean canChange,
			                                          Handler mHandler) {
		super(activity);
		this.mHandler = mHandler;
		mTimerForTimeout = null;
		mPsBar = null;
	    // Returning false from shouldOverrideUrlLoading keeps followed links loading inside this
	    // view.
	    setWebViewClient(new WebViewClient() {
	    		public boolean shouldOverrideUrlLoading(WebView view,
	    										        String url) {
	    			return false;
	    		}
	    		
	    		public void onLoadResource(WebView view, String url) {
	    			WebViewItem.this.invalidate();
	    			super.onLoadResource(view, url);
	    		}
	    		
	    		public void onPageFinished(WebView view, String url) {
	    			if (mPsBar != null) {
	    				activity.removeView(mPsBar);
	    				mPsBar = null;
	    			}
	    			if (mTimerForTimeout != null) {
	    				mTimerForTimeout.cancel();
	    				mTimerForTimeout = null;
	    			}
	    			super.onPageFinished(view, url);
	    			view.invalidate();
	    		}
	    		
	    		@Override
	    		public void onPageStarted(WebView view,
	    				                  String url,
	    				                  Bitmap favicon) {
	    			super.onPageStarted(view, url, favicon);
	    			// Spinner and timeout only start while the view is on screen; any earlier
	    			// spinner and timeout are replaced.
	    			if (isShown()) {
		    			if (mPsBar != null) {
		    				activity.removeView(mPsBar);
		    				mPsBar = null;
		    			}
		    			mPsBar = new ProgressBar(activity);
		    			mPsBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY);
		    			// Centres the 40x40 spinner on the view. For example, x=100 and width=200
		    			// give a left margin of 180, so the spinner spans 180 to 220 around the
		    			// centre at 200.
		    			int appx = x + (width >> 1) - 20;
		    			int appy = y + (height >> 1) - 20;
		    			RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    			prm.addRule(RelativeLayout.ALIGN_LEFT);
		    			prm.addRule(RelativeLayout.ALIGN_TOP);
		    			prm.leftMargin = appx;
		    			prm.topMargin = appy;
		    			prm.width = 40;
		    			prm.height = 40;
		    			activity.addView(mPsBar, prm);
		    			mPsBar.bringToFront();
		    			if (mTimerForTimeout != null) {
		    				mTimerForTimeout.cancel();
		    			}
		    			mTimerForTimeout = new Timer();
		    		    // The task runs on the Timer's own thread, so it touches no views and only
		    		    // sends a message carrying this view. The Handler must recognise what code
		    		    // 33.
		    		    TimerTask task = new TimerTask() {
		    				@Override
		    				public void run() {
		    					// tell the handler that loading timed out
		    					Message msg = new Message();
		    					msg.what = 33;
		    					msg.obj = WebViewItem.this;
		    					WebViewItem.this.mHandler.sendMessage(msg);
		    				}
		    			};
		    			mTimerForTimeout.schedule(task, timeout);
	    			}
	    		}
	    		
	    		public void onReceivedError(WebView view, 
	    							int errorCode, 
	    							String description, 
	    							String failingUrl) {
	    			if (mPsBar != null) {
	    				activity.removeView(mPsBar);
	    				mPsBar = null;
	    			}
	    			if (mTimerForTimeout != null) {
	    				mTimerForTimeout.cancel();
	    				mTimerForTimeout = null;
	    			}
	    			super.onReceivedError(view,
	    					              errorCode, 
	    					              description, 
	    					              failingUrl);
	    		}
	    		
	    		public void onReceivedHttpAuthRequest(WebView view,
						                                HttpAuthHandler handler,
						                                String host,
						                                String realm) {
	    			super.onReceivedHttpAuthRequest(view, handler, host, realm);
	    			if (mPsBar != null) {
	    				activity.removeView(mPsBar);
	    				mPsBar = null;
	    			}
	    			if (mTimerForTimeout != null) {
	    				mTimerForTimeout.cancel();
	    				mTimerForTimeout = null;
	    			}
	    		}
	    		
	    		public void onReceivedSslError(WebView view,
	    									   SslErrorHandler handler,
	    									   SslError error) {
	    			// Any SSL error cancels that load, and no spinner or timer cleanup happens on
	    			// this path.
	    			handler.cancel();
	    		}
	    });
	    
	    setPadding(0, 0, 0, 0);
	    requestFocusFromTouch();

	    WebSettings webSettings = getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setAllowFileAccess(true);
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    webSettings.setLoadsImagesAutomatically(true);
	    webSettings.setUseWideViewPort(false);
	    webSettings.setSupportZoom(true);
	    webSettings.supportMultipleWindows();	    
	    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    webSettings.setNeedInitialFocus(true);
	    
	    this.setBackgroundColor(bkColor);
	    
	    if (canChange) {
	    	setHorizontalScrollBarEnabled(true);
	    	setVerticalScrollBarEnabled(true);
	    }
	    
	    setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url,
										String userAgent,
										String contentDisposition,
										String mimetype,
										long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Hands the download URL to whatever activity handles ACTION_VIEW. If none exists,
				// startActivity throws ActivityNotFoundException.
				activity.startActivity(intent);
			}
	    });
	    
		// The same params are applied here and passed to addView below, so the view sits at (x, y)
		// with the requested size.
		RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(width,height);
		prm.leftMargin = x;
		prm.topMargin = y;
		this.setLayoutParams(prm);
		this.setVisibility(View.VISIBLE);
		this.invalidate();
	    
	    // A null url creates an empty view that a later loadUrl can fill.
	    if (url != null) {
	    	this.loadUrl(url);  
	    }
	    
	    activity.addView(this, prm);
	}
	
	/**
	 * Detaches the view and cleans up its spinner and timer. Cancelling the timer drops the
	 * pending timeout message if it has not yet been sent.
	 */
	public void close(ActivityMain activity){
		activity.removeView(this);
		if (mPsBar != null) {
			activity.removeView(mPsBar);
			mPsBar = null;
		}
		if (mTimerForTimeout != null) {
			mTimerForTimeout.cancel();
			mTimerForTimeout = null;
		}
	}
	
	@Override
	protected void onFocusChanged(boolean focused,
								  int direction,
								  Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		
		// Every focus change starts an independent 800 ms one-shot countdown that re-lays out and
		// redraws the view when it finishes. onTick is empty because the tick interval equals the
		// total time.
		CountDownTimer timer = new CountDownTimer(800, 800) {
			@Override
			public void onFinish() {
				WebViewItem.this.requestLayout();
				WebViewItem.this.invalidate();
			}
									
			@Override
			public void onTick(long millisUntilFinished) {
												
			}
		};
		
		timer.start();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
	}
	
	/**
	 * The spinner is always removed, but the load is only stopped, with a toast, when progress is
	 * below 20. A page at 20 or more keeps loading without a spinner.
	 */
	public void onTimeout(ActivityMain activity) {
		if (mPsBar != null) {
			activity.removeView(mPsBar);
			mPsBar = null;
		}
	    if (this.getProgress() < 20) {
	 	   Toast.makeText(this.getContext(), "加载超时，请稍后重试！", Toast.LENGTH_SHORT).show();
	 	   this.stopLoading();
	    }
	    if (mTimerForTimeout != null) {
	    	mTimerForTimeout.cancel();
	    }
	    mTimerForTimeout = null;
	}
	
    public boolean onTouchEvent(MotionEvent event) {
    	
    	int ea = event.getAction();
    	if (ea == MotionEvent.ACTION_MOVE) {
			int currentTapRadius = ViewConfiguration.getTouchSlop();
    		float distanceX = Math.abs(event.getX()-lastEventX);
    		float distanceY = Math.abs(event.getY()-lastEventY);
    		// A move counts as small when either axis moved less than the touch slop, and then it
    		// skips the relayout. For example, with slop 8, a move of 3 px in X and 50 px in Y
    		// takes this path. Only moves past the slop on both axes fall through.
    		if (distanceX < currentTapRadius || distanceY < currentTapRadius) {
	    		lastEventX = event.getX();
	    		lastEventY = event.getY();
	    		return super.onTouchEvent(event);
    		}
    	}
    	
	    // Every non-move event, and every large move, forces a relayout and redraw before the
	    // WebView handles the event.
	    requestLayout();
	    invalidate();
	    
    	lastEventX = event.getX();
    	lastEventY = event.getY();   	
    	
        return super.onTouchEvent(event);
    }
    
	public void setCacheEnabled(boolean enabled) {
		WebSettings webSettings = getSettings();
		if (enabled) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			// Disabling the cache also clears existing cache entries, including files on disk,
			// before switching to no-cache mode.
			this.clearCache(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
	}
	
	/**
	 * Keeps the spinner's visibility in step with the view. The constructor's call runs while
	 * there is no spinner, so it only affects the view.
	 */
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (mPsBar != null) {
		    mPsBar.setVisibility(visibility);	
		}
	}
}
