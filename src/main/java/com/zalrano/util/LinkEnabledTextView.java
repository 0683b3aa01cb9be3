/*
 * A TextView that turns parts of a plain string into colored, clickable spans and reports taps to
 * a TextLinkClickListener. setContent resets the view, stores extra pattern strings and feature
 * flags, and installs the listener together with LinkMovementMethod. gatherLinksForText then
 * builds a SpannableString: smiley images first, then matches for "@" names, web URLs, "#" tags
 * and the stored strings. Each match is recorded as a Hyperlink and applied as an InternalURLSpan,
 * and web URLs are also covered by a link icon. A span tap and the view's own click reach the same
 * listener; a shared flag and a timestamp let the code tell the two apart.
 */
package com.zalrano.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.emotion.input.SmileyParser;
import com.zalrano.view.customview.CustomViewFrontsAveTextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LinkEnabledTextView extends TextView {

    /**
     * Opaque ARGB color used for span text by the setContent overloads that take no color.
     */
    public final static int DEFAULT_LINKED_COLOR = 0xff40b3d9;

    private static final String TAG = LinkEnabledTextView.class.getSimpleName();

    private int mLinkColor;
    private float mLinksize = 0;
    /**
     * Feature flags read by gatherLinksForText. setContent sets all of them except the emoji flag
     * on every call, so the emoji flag keeps whatever value enablebEmoj last gave it.
     */
    private boolean bEnableTag = false;
    private boolean bEnableAtUsers = false;
    private boolean bEnableHyperLink = false;
    private boolean bEnableEmoj = true;
    /**
     * Set once any smiley, link or icon span is added, and reset only by clear.
     */
    private boolean bHasImageSpan = false;

    TextLinkClickListener mListener;

    /**
     * Time in milliseconds of the last span click; zero after a reset.
     */
    private long iLastClickableSpanDealedTime;

    public LinkEnabledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Field initializers run after the super constructor returns, so this flag is already true
        // here.
        if (bIsSetFrontAve) {
            CustomViewFrontsAveTextView.setTextFrontAve(this);
        }

        // clear empties these lists in place; it does not replace them.
        stringOfLinks = new ArrayList<String>();
        listOfLinks = new ArrayList<Hyperlink>();
    }

    public void enableAtUsers(boolean b) {
        this.bEnableAtUsers = b;
    }

    public void enablTagLabel(boolean b) {
        this.bEnableTag = b;
    }

    public void enablebHyperLink(boolean b) {
        this.bEnableHyperLink = b;
    }

    public void enablebEmoj(boolean b) {
        this.bEnableEmoj = b;
    }

    public boolean hasImageSpan() {
        return bHasImageSpan;
    }

    /**
     * Accepts only non-empty strings not already stored. Each stored string is later matched as a
     * regular expression, not as literal text, so "a.c" also marks "abc".
     */
    public void addTextForLink(String str) {
        if (str != null && str.length() > 0 && stringOfLinks != null
                && !inLinks(str)) {
            try {
                // only keep texts that compile as a pattern
                Pattern.compile(str);
                stringOfLinks.add(str);
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    public void setLinkColor(int c) {
        mLinkColor = c;
    }

    public void setMLinksize(float mLinksize){
        this.mLinksize = mLinksize;
    }

    /**
     * Uses exact, case-sensitive string equality through compareTo.
     */
    private boolean inLinks(String subString) {
        boolean ret = false;
        for (int i = 0; i < stringOfLinks.size(); i++) {

            String test = stringOfLinks.get(i);
            if (test.compareTo(subString) == 0) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Resets the text and both link lists, so a new setContent starts without spans or custom
     * strings left from the previous content.
     */
    public void clear() {
        this.setText("");
        bHasImageSpan = false;
        if (null != listOfLinks) {
            listOfLinks.clear();
        }
        if (null != stringOfLinks) {
            stringOfLinks.clear();
        }
    }

    /**
     * Order matters: smiley images go in first, then each enabled pattern appends to listOfLinks,
     * and only then are all the collected links applied to the text.
     */
    public void gatherLinksForText(String content) {
        try {
            SpannableString linkableText = new SpannableString(content);
            if (bEnableEmoj) {
                // Smiley images are sized at 1.2 times the text size, the same factor used for the
                // link icon and for the line-spacing multiplier set below.
                float scale = getTextSize() * 1.2f;
                boolean bmatch = SmileyParser.getInstance().addSmileySpans(
                        scale, linkableText);
                if (bmatch) {
                    bHasImageSpan = true;
                }
            }
            if (bEnableAtUsers) {
                gatherLinks(listOfLinks, linkableText, screenNamePattern);
            }
            if (bEnableHyperLink) {
                gatherLinks(listOfLinks, linkableText, hyperLinksPattern);
            }
            if (bEnableTag) {
                gatherLinks(listOfLinks, linkableText, hashTagsPattern);
            }
            // Each stored string is compiled again; a string that fails to compile ends the loop,
            // so any strings after it get no spans.
            for (int i = 0; i < stringOfLinks.size(); i++) {
                try {
                    String temp = stringOfLinks.get(i);
                    Pattern pattern = Pattern.compile(temp);
                    gatherLinks(listOfLinks, linkableText, pattern);
                } catch (PatternSyntaxException pEx) {
                    pEx.printStackTrace();
                    break;
                }
            }

            // Links from different patterns can overlap, because each pattern searches the whole
            // text on its own.
            for (int i = 0; i < listOfLinks.size(); i++) {
                Hyperlink linkSpec = listOfLinks.get(i);
                // For a web URL, an ImageSpan over the same range draws the link icon in place of
                // the URL characters, while the clickable span on that range still receives the
                // tap.
                if (linkSpec.isHyperlink) {
                    float scale = getTextSize() * 1.2f;
                    BitmapDrawable bitmapDrawable = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.weblink));
                    int intrinsicHeight = bitmapDrawable.getIntrinsicHeight();
                    int intrinsicWidth = bitmapDrawable.getIntrinsicWidth();
                    // scale the image
                    float yScaleFactor = scale / intrinsicHeight;
                    // The icon keeps its aspect ratio. Example: a text size of 30 px gives a
                    // height of 36; an icon 48 wide and 24 high gives a factor of 1.5, so its
                    // bounds become 72 by 36.
                    int sWidth = (int) (intrinsicWidth * yScaleFactor);
                    int sHeight = (int) scale;
                    bitmapDrawable.setBounds(0, 0, sWidth, sHeight);
                    linkableText.setSpan(new ImageSpan(bitmapDrawable,
                            ImageSpan.ALIGN_BASELINE), linkSpec.start,
                            linkSpec.end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bHasImageSpan = true;
                }
                linkableText.setSpan(linkSpec.span, linkSpec.start,
                        linkSpec.end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setLineSpacing(0, 1.2f);
            this.setText(linkableText);
        } catch (StringIndexOutOfBoundsException pEx) {
        }
    }

    /**
     * ClickableSpan taps are only delivered through LinkMovementMethod, so setting a listener also
     * installs it.
     */
    public void setOnTextLinkClickListener(TextLinkClickListener newListener) {
        mListener = newListener;
        addLinkMovementMethod();
    }

    /**
     * Walks the pattern's matches, each search starting at the end of the previous span, and
     * records each one as a Hyperlink with start and end offsets into s. Hashtag matches take one
     * extra trailing character when that character is "#".
     */
    private final void gatherLinks(ArrayList<Hyperlink> links, Spannable s, Pattern pattern) {
        try {
            int begin = 0;
            int length = s.length();

            Matcher m = pattern.matcher(s);

            // 搜索所有满足PATTERN的内容
            while (m.find(begin)) {
                int start = m.start();
                int end = m.end();
                if (start < 0 || end < 0 || start > end || start > length
                        || end > length)
                    continue;

                int newEnd = end;

                // 修正SPAN
                if (pattern.equals(hashTagsPattern)) {
                    // add an extra char at the end for
                    // demarcating end for hashtags
                    try {
                        // Example: in "#cat# now" the match "#cat" stops before the second "#", so
                        // the span grows to "#cat#" and the next search starts after it.
                        if (end < length) {
                            int newLast = end + 1;
                            CharSequence last = s.subSequence(end, newLast);
                            if (!TextUtils.isEmpty(last)) {
                                String tmp = last.toString();
                                if (null != tmp && tmp.length() != 0 && tmp.compareToIgnoreCase("#") == 0) {
                                    newEnd = end + 1;
                                }
                            }
                        }
                    } catch (IndexOutOfBoundsException idxBoundsException) {
                        idxBoundsException.printStackTrace();
                    }
                }
                // 记录带颜色的ABLECSPAN
                Hyperlink spec = new Hyperlink();
                // The span keeps the matched text, and the listener later receives exactly that
                // text.
                spec.textSpan = s.subSequence(start, newEnd);
                spec.span = new InternalURLSpan(spec.textSpan.toString());
                spec.start = start;
                spec.end = newEnd;
                // 记录是否为hyperlink
                if (pattern.equals(hyperLinksPattern)) {
                    // Pattern does not override equals, so these checks compare against the field
                    // itself; a stored string with the same regex is never treated as a URL or a
                    // hashtag.
                    spec.isHyperlink = true;
                } else {
                    spec.isHyperlink = false;
                }

                links.add(spec);
                bHasImageSpan = true;

                // Searching from newEnd keeps matches of one pattern from overlapping.
                begin = newEnd;
            }
        } catch (IndexOutOfBoundsException ex2) {
            ex2.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 执行链接管理类
     */
    public void addLinkMovementMethod() {
        // An existing LinkMovementMethod is left in place. The shared instance is installed only
        // when links are clickable, which is TextView's default.
        MovementMethod m = getMovementMethod();
        if ((m == null || !(m instanceof LinkMovementMethod))) {
            if (getLinksClickable()) {
                setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * html超链接点击事件
     */
    public class InternalURLSpan extends ClickableSpan {
        /**
         * Text of the matched range, passed unchanged to the listener.
         */
        private String clickedSpan;

        public InternalURLSpan(String span) {
            clickedSpan = span;
        }

        @Override
        public void onClick(View textView) {
            if(Logger.isLoggingEnabled()){
                Logger.debug(TAG,"internal click ...");
            }
            // Recorded even when no listener is set, so isbHasClickableSpanDealed still reports
            // the tap.
            setLastClickableSpanDealedTime();
            if (mListener != null) {
                // Tells the view's OnClickListener, installed by setContent, to skip the next
                // plain click once.
                bClickSpan = true;
                mListener.onTextLinkClick(textView, clickedSpan);
            }
        }

        /**
         * Draws every span in the shared link color and, if one is set, the link text size, with
         * no underline.
         */
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mLinkColor);
            if(mLinksize != 0) {
                ds.setTextSize(mLinksize);
            }
            ds.setUnderlineText(false);
        }

    }

    /**
     * Offsets point into the SpannableString built by gatherLinksForText; isHyperlink marks web
     * URLs, which also get the icon.
     */
    class Hyperlink {
        CharSequence textSpan;
        InternalURLSpan span;
        int start;
        int end;
        public boolean isHyperlink = false;

        public Hyperlink() {
        }
    }

    /**
     * Example: a span tap at time t checked at t+500 gives true, and at t+900 gives false. After a
     * reset to zero, the difference is the whole clock value, so the result is false.
     */
    public boolean isbHasClickableSpanDealed(){
        return System.currentTimeMillis() - iLastClickableSpanDealedTime < 800;
    }

    public void setLastClickableSpanDealedTime(){
        long now = System.currentTimeMillis();
        iLastClickableSpanDealedTime = now;
    }

    public void resetLastClickableSpanDealedTime(){
        iLastClickableSpanDealedTime = 0;
    }

    /**
     * Matches "@" followed by one or more characters outside a set of excluded punctuation,
     * brackets, quotes and whitespace, so a name ends at the first such character.
     */
    Pattern screenNamePattern = Pattern.compile("(@[^~!#$%\\^*()+`=\uff5e\uff01\uff03\uff04\uff05\uff3e\uff06\uff0a\uff08\uff09{}|\uff3b\uff3d\uff3c\uff1c\uff1e\uff0b\uff1d\uff40\\[\\];/. \u3002,\uff0c\uff0e\uff5c\uff1f\uff0f\uff1b\uff02\uff07'\"<>\u201c\u201d\u2018\u2019:\uff1a\r\n\t\\s]+)");
    /**
     * Matches "#" followed by characters up to the next "#", space, "@", quote, comma, semicolon,
     * bracket, full-stop mark or whitespace.
     */
    Pattern hashTagsPattern = Pattern.compile("(#[^# @'\"“”‘’,，。;；\\[\\]\r\n\t\\s]+)");
    Pattern hyperLinksPattern = Pattern.compile("([Hh][tT][tT][pP][sS]?:\\/\\/[^ 。,，．'\">\\[\\]\\(\\)：\r\n\t\\s]*[^\\. 。,，．'\">\\[\\]\\(\\)：\r\n\t\\s])");

    /**
     * Set by a span click and cleared by the next view click.
     */
    private boolean bClickSpan = false;

    private ArrayList<String> stringOfLinks;
    private ArrayList<Hyperlink> listOfLinks;
    
    private boolean bIsSetFrontAve = true;

	/*************************************************************************************
	 * default methods
	 */

    public void setContent(String content) {
        // Assumes the view's context is an Activity, because the cast fails otherwise; URLs, "@"
        // names and hashtags are all enabled.
        setContent(null, JumperUtil.getLinkTextDefaultListener((Activity) getContext()), content, true, DEFAULT_LINKED_COLOR, true, true);
    }

    public void setContentOnlyHttp(String content) {
        // Here "@" names and hashtags are off, so only web URLs (and smileys, if enabled) become
        // spans.
        setContent(null, JumperUtil.getLinkTextDefaultListener((Activity) getContext()), content, true, DEFAULT_LINKED_COLOR, false, false);
    }

    public void setContent(TextLinkClickListener clickListener, String content) {
        setContent(null, clickListener, content, true, DEFAULT_LINKED_COLOR, true, true);
    }

    public void setContent(String[] strs, TextLinkClickListener clickTextListener, String content) {
        setContent(strs, clickTextListener, content, true, DEFAULT_LINKED_COLOR, true, true);
    }

	/****************************************************************************
	 * main method
	 * 
	 * @param strs
	 * @param clickTextListener
	 * @param content
	 * @param hightLightUrl
	 * @param clickTextColor
	 * @param highLightPerson
	 * @param bHightLightTag
	 */

    public void setContent(String[] strs, TextLinkClickListener clickTextListener, String content, boolean hightLightUrl, int clickTextColor, boolean highLightPerson, boolean bHightLightTag) {
        // A null content leaves the current text, spans and listener untouched.
        if (content == null) {
            return;
        }

        try {
            // Clearing first drops earlier custom strings, so the strs passed in each call replace
            // the previous set.
            this.clear();
            if (strs != null) {
                for (String str : strs) {
                    if (!TextUtils.isEmpty(str)) {
                        this.addTextForLink(str);
                    }
                }
            }
            this.enablTagLabel(bHightLightTag);
            this.enablebHyperLink(hightLightUrl);
            this.setLinkColor(clickTextColor);
            this.enableAtUsers(highLightPerson);
            this.setOnTextLinkClickListener(clickTextListener);
            this.gatherLinksForText(content);
            // A new OnClickListener is installed on each call. A tap outside any span reaches the
            // listener with an empty string, which the JumperUtil listeners treat as a plain view
            // tap.
            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Logger.isLoggingEnabled()) {
                        Logger.debug(TAG,"\t click ...");
                    }
                    // When a span click has just set the flag, this consumes it, so the same tap
                    // is not also reported as a plain view tap.
                    if (bClickSpan) {
                        bClickSpan = false;
                    } else {
                        if (null != mListener) {
                            mListener.onTextLinkClick(v, "");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception during setup is printed and swallowed, and the view keeps whatever
            // steps had already completed.
            e.printStackTrace();
        }
    }
}
