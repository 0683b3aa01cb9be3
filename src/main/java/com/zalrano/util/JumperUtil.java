/*
 * Builds click listeners that turn a tapped piece of text into navigation, and opens a map screen
 * for a coordinate pair. Each listener factory returns a new anonymous TextLinkClickListener that
 * captures the given activity. LinkEnabledTextView passes it the span text, or an empty string
 * when the view itself was tapped. Text starting with "@" opens a user page by name, text with a
 * web prefix opens the in-app web view, and text starting with "#" opens a label search; each
 * factory handles its own subset of these cases.
 */
package com.zalrano.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.view.event.MyMapActivity;
import com.zalrano.view.pictures.PictureWallFatActivity;
import com.zalrano.view.user.UserHomePageActivity;
import com.zalrano.webview.SimpleWebView;

import java.util.Locale;

public class JumperUtil {

	private final static String TAG = JumperUtil.class.getSimpleName();

    /**
     * Handles the widest set of cases. An empty string with a View stored as the tag forwards the
     * tap to that view, any other empty string clears the view's span-click timestamp, and
     * non-empty text is routed by its prefix.
     */
    public static TextLinkClickListener getLinkTextListenerForEvent(final Activity activity){
        return new TextLinkClickListener(){
            @Override
            public void onTextLinkClick(View textView, String clickedString) {
                if(Logger.isLoggingEnabled()){
                    Logger.info(TAG,"\t getLinkTextListenerForEvent --> " +clickedString);
                }
                // LinkEnabledTextView sends the empty string for a tap outside any span, so the
                // tagged view receives that click instead.
                if(TextUtils.isEmpty(clickedString) && textView.getTag() instanceof View){
                    if(Logger.isLoggingEnabled()){
                        Logger.info(TAG,"\t textView.getTag() is view");
                    }
                    ((View)textView.getTag()).performClick();
                }else{
                    if(Logger.isLoggingEnabled()){
                        Logger.info(TAG,"\t try to jump ...");
                    }
                    String text = clickedString;
                    // Reaching here with empty text means the tag was not a View; the cast below
                    // assumes the tapped view is a LinkEnabledTextView.
                    if(TextUtils.isEmpty(text)){
                        ((LinkEnabledTextView)textView).resetLastClickableSpanDealedTime();
                        return;
                    }
                    text = text.trim();
                    if(text.startsWith("@")){
                        // Example: "@ alice " trims to "@ alice", and dropping the "@" and
                        // trimming again gives "alice"; a bare "@" leaves nothing, so no page
                        // opens.
                        text = text.substring(1).trim();
                        if(!TextUtils.isEmpty(text)){
                            UserHomePageActivity.jumpToThis(activity, null, null,  null, text);
                        }
                    }else if(text.toLowerCase(Locale.getDefault()).startsWith("http") || text.toLowerCase(Locale.getDefault()).startsWith("https:") || text.toLowerCase(Locale.getDefault()).startsWith("www.")){
                        SimpleWebView.jumpToThis(activity, text);
                    }else if(text.startsWith("#")){
                        // Every "#" is removed, not just the leading one, so the span "#cat#"
                        // produced for a closed hashtag searches for "cat".
                        String tags = text.trim().replaceAll("#", "");
                        PictureWallFatActivity.jumpToThisForSearchByLabel(activity,tags);
                    }
                }
            }

        };
    }

    /**
     * Built on each call, so the listener is bound to the activity passed in that call.
     */
    public static TextLinkClickListener getLinkTextHttpListener(final Activity activity) {
			return new TextLinkClickListener() {
				@Override
				public void onTextLinkClick(View textView, String clickedString) {
					if (!TextUtils.isEmpty(clickedString)) {
						clickedString = clickedString.trim();
					}
					
					// A null or empty string is ignored entirely, including the empty string sent
					// for a tap on the view outside any span.
					if(!TextUtils.isEmpty(clickedString)){
						if (clickedString.toLowerCase(Locale.getDefault()).startsWith("http:")|| clickedString.toLowerCase(Locale.getDefault()).startsWith("https:")|| clickedString.toLowerCase(Locale.getDefault()).startsWith("www.")) {
							SimpleWebView.jumpToThis(activity, clickedString);
						}else{
							// Clearing the timestamp makes isbHasClickableSpanDealed report false,
							// so the tap does not count as handled by a span.
							if(textView instanceof LinkEnabledTextView){
								((LinkEnabledTextView)textView).resetLastClickableSpanDealedTime();
							}
						}
					}
				}
			};
	}

	private static TextLinkClickListener mLinkTextHttpListener;

	/**
	 * Uses the same routing as the event listener but never forwards to a tag view or clears the
	 * timestamp; the empty string from a plain view tap returns at once.
	 */
	public static TextLinkClickListener getLinkTextDefaultListener(final Activity activity) {
		return new TextLinkClickListener() {
			@Override
			public void onTextLinkClick(View textView, String clickedString) {
				String text = clickedString;
				if (TextUtils.isEmpty(text)) {
					return;
				}
				text = text.trim();
				if (text.startsWith("@")) {
					text = text.substring(1).trim();
					if (!TextUtils.isEmpty(text)) {
						UserHomePageActivity.jumpToThis(activity, null,null, null,text);
					}
				} else {
					if (text.toLowerCase(Locale.getDefault()).startsWith("http") || text.toLowerCase(Locale.getDefault()).startsWith("https:") || text.toLowerCase(Locale.getDefault()).startsWith("www.")) {
						SimpleWebView.jumpToThis(activity, text);
					} else if (text.startsWith("#")) {
						String tags = text.trim().replaceAll("#", "");
						PictureWallFatActivity.jumpToThisForSearchByLabel(activity,tags);
					}
				}
			}
		};
	}
	
	//AtName
	public static TextLinkClickListener getLinkTextAtNameHttpListener(final Activity activity){
		// Handles "@" names and web prefixes only; hashtag text falls through without any effect.
		return new TextLinkClickListener(){
			@Override
			public void onTextLinkClick(View textView, String clickedString) {
				String text = clickedString;
				if (TextUtils.isEmpty(text)) {
					return;
				}
				text = text.trim();
				if (text.startsWith("@")) {
					text = text.substring(1).trim();
					if (!TextUtils.isEmpty(text)) {
						UserHomePageActivity.jumpToThis(activity, null,null, null,text);
					}
				} else {
					if (text.toLowerCase(Locale.getDefault()).startsWith("http")|| text.toLowerCase(Locale.getDefault()).startsWith("https:")|| text.toLowerCase(Locale.getDefault()).startsWith("www.")) {
						SimpleWebView.jumpToThis(activity, text);
					} 
				}
			}
			
		};
	}
	
	/**
	 * A null item is ignored; otherwise its string latitude and longitude go to the overload
	 * below.
	 */
	public static void jumpToMyMapActivity(Activity activity,V2StreamItemDS dao){
		if(dao!=null){
			jumpToMyMapActivity(activity, dao.sLatitude,dao.sLongitude);
		}
	}
	
	public static void jumpToMyMapActivity(Activity activity,String lat,String lon){
		// Nothing happens unless both coordinates are non-empty and an activity is given.
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)&&activity!=null) {
			try {
				Intent intent = new Intent(activity, MyMapActivity.class);
				Bundle bundle = new Bundle();
				// Degrees are stored as integer millionths, truncated toward zero: "31.5" becomes
				// 31500000 and "-0.25" becomes -250000. Any real latitude or longitude, at most
				// 180 degrees, stays well below the int limit of about 2147 degrees.
				int latL = (int)(Double.parseDouble(lat)*1E6);
				int lonL = (int)(Double.parseDouble(lon)*1E6);
				bundle.putInt("lat", latL);
				bundle.putInt("lon", lonL);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} catch (NumberFormatException e) {
				// A coordinate that does not parse as a double lands here, before any activity is
				// started.
				e.printStackTrace();
				showUnsurportedMsg();
			} catch (NoClassDefFoundError e) {
				// A map class that cannot be loaded at run time, and any other Exception or Error
				// from building or starting the intent, ends in showUnsurportedMsg as well.
				showUnsurportedMsg();
			}catch(Exception e){
				showUnsurportedMsg();
			}catch(Error e){
				e.printStackTrace();
				showUnsurportedMsg();
			}
		}
	}
	
	public static final void showUnsurportedMsg(){
	}
	

}
