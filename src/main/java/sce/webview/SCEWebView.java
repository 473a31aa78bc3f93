/*
 * Shows an Android WebView over the SDL game's content layout and lets game code size, place, fill
 * and show it. The constructor builds the view on the UI thread. It first derives mOneOverScale
 * factors from the SDL surface's fixed resolution versus its real size, so that callers can pass
 * coordinates in game resolution. Every later method hands its work to the UI thread with
 * runOnUiThread and does nothing while mWebView is null, which happens before creation or after it
 * failed.
 */
package sce.webview;

import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;

import org.libsdl.app.SDLActivity;

public class SCEWebView
{
    private WebView mWebView;
    private SDLActivity mActivity;
    /**
     * Multiplier from game-resolution units to view pixels, set once in the constructor.
     */
    private float mOneOverScaleX;
    private float mOneOverScaleY;
    
    public SCEWebView(SDLActivity activity)
    {
    	mActivity = activity;
    	
    	// 创建WebView 
    	activity.runOnUiThread(new Runnable()
    	{
    		public void run() 
    		{
    			ViewGroup contentLayout =  (ViewGroup)SDLActivity.getContentView();
    			
        			// Assumes the first child is the SDL surface. Its private fixed size gives the
        			// game's render resolution.
        			View view = contentLayout.getChildAt(0);
    			
    			float scaleX = 1.0f;
    	    	float scaleY = 1.0f;
    			
    			try
    			{
    			    Field mFixedWidthField = view.getClass().getDeclaredField("mFixedWidth");
    			    Field mFixedHeightField = view.getClass().getDeclaredField("mFixedHeight");
    			    mFixedWidthField.setAccessible(true);
    			    mFixedHeightField.setAccessible(true);
    			    int mFixedWidth = mFixedWidthField.getInt(view);
    			    int mFixedHeight = mFixedHeightField.getInt(view);

    			    int width = view.getWidth();
    			    int height = view.getHeight();

    			    // For example, a fixed width of 1280 on a view 2560 px wide gives scaleX 0.5,
    			    // so mOneOverScaleX is 2 and x 100 is placed at 200 px. If the reflective read
    			    // fails, the scale stays 1.
    			    scaleX = (float)mFixedWidth / width;
    			    scaleY = (float)mFixedHeight / height;
                }
    			catch (Exception e)
    			{

                }

                mOneOverScaleX = 1.0f / scaleX;
    			mOneOverScaleY = 1.0f / scaleY;
    			
    			try
    			{
    		        mWebView = new WebView(activity);
			  	}
    			catch (Exception e)
    			{
			  		e.printStackTrace();
			  		return;
    			}
    			// Starts at 100 by 100 px until setSize is called.
    			contentLayout.addView(mWebView, 100, 100);
    			mWebView.getSettings().setJavaScriptEnabled(true);
    			mWebView.setWebViewClient(new WebViewClient()
    			{
    				@Override
    			    public boolean shouldOverrideUrlLoading(WebView view, String url)
    				{
    			    	// Returning false lets the WebView load http and https URLs itself. Every
    			    	// other scheme returns true, so it is not loaded.
    			    	if (URLUtil.isNetworkUrl(url))
    			    	{
    			    		return false;
    			    	}

    			    	return true;
    			    }
    			});
    	        mWebView.setWebChromeClient(new WebChromeClient());
    		}
    	});
    }    
       
    public void setSize(int width, int height)
    {
    	mActivity.runOnUiThread(new Runnable()
    	{
    	    public void run()
    		{
    	    	if (mWebView == null) return;
    	    	ViewGroup.LayoutParams params = mWebView.getLayoutParams();
    	        // Converts the game-resolution size to view pixels. The cast truncates toward
    	        // zero.
    	        params.width = (int)(width * mOneOverScaleX);
    	        params.height = (int)(height * mOneOverScaleY);
    	        mWebView.setLayoutParams(params);
    		}
    	});
    }

    public void setPos(int x, int y)
    {
    	mActivity.runOnUiThread(new Runnable() 
    	{
    		public void run()
    		{
    	        if (mWebView == null) return;
    	        mWebView.setX((int)(x * mOneOverScaleX));
    	        mWebView.setY((int)(y * mOneOverScaleY));
    		}
    	});
    }
    
    /**
     * Posts two separate UI tasks, size then position, so the view may draw once between them.
     */
    public void setRect(int x, int y,int width, int height)
    {  
    	setSize(width,height);
    	setPos(x,y); 
    }  
     
    public void loadUrl(String url)
    {
    	mActivity.runOnUiThread(new Runnable()
    	{
    		public void run() 
    		{
    			if (mWebView == null) return;
    			mWebView.loadUrl(url);
    		}
    	});
    }  
     
    public void loadHtmlString(String html)
    {
    	mActivity.runOnUiThread(new Runnable()
    	{
    		public void run() 
    		{
       			if (mWebView == null) return;
       			// Base64 content avoids loadData's handling of characters such as '#' and '%' in
       			// raw HTML.
       			String newHtml = Base64.encodeToString(html.getBytes(),Base64.NO_PADDING);
    			mWebView.loadData(newHtml, "text/html", "base64");
    		}
    	});
    }
    
    public void setVisible(boolean isVisible)
    {
    	mActivity.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			if (mWebView == null) return;
    			if(isVisible)
    			{
     				mWebView.setVisibility(View.VISIBLE);
    			}
    			else
    			{
    				// INVISIBLE keeps the view's layout space, unlike GONE.
    				mWebView.setVisibility(View.INVISIBLE);
    			}
    		}
    	});
    }
}
