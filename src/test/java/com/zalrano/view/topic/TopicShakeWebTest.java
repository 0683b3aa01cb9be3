/*
 * Robolectric tests of the topics page, the shake-for-video screen, and the in-app web view. The
 * topics test loads three topic walls, follows a topic banner's campaign link, and opens the
 * campaign page. It then checks that a link on that page is caught by the web view and opens a
 * picture wall. The shake test opens the wave link and waits for the server's count and for the
 * result of a shake. The web view test loads a page and checks that an app-scheme link is handed
 * off and the web screen closes.
 */
package com.zalrano.view.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.library.standard.V2TopicDS;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.util.Program;
import com.zalrano.view.FeedFixture;
import com.zalrano.view.pictures.PictureWallFatActivity;
import com.zalrano.view.shake.ShakeForVideoActivity;
import com.zalrano.webview.SimpleWebView;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Jobs 7, 8 and 9: the topics page (v2_adv_advlist, one picture wall per topic; a topic's campaign link; the campaign
 * page's links to them), the shake-for-video screen reached by its gypsiituding://wave link (v2_wave_getnumber), whose
 * shake shows the pictures shaken (v2_wave_wave), and the in-app web view with its app links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class TopicShakeWebTest {

	private final FeedFixture fx = new FeedFixture();

	@After
	public void stop() {
		fx.stop();
	}

	@Test
	public void topicsGetOneWallEachAndACampaignLinkOpensItsOwn() throws Exception {
		fx.signUp("13800000007");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		TopicActivity.jumpToThis(from, null);
		Activity topics = AppRun.follow(from);
		ViewPager walls = (ViewPager) topics.findViewById(R.id.seven_main_middle_topic_layout_pic_wall_viewpager);
		// The fixture serves three topics, one wall each.
		FeedFixture.waitFor(() -> walls.getAdapter() != null && walls.getAdapter().getCount() == 3);
		// the second topic's banner, clicked: its campaign link opens the topics on that banner and its wall
		((V2TopicDS.V2TopicItemDS) ((TopicPictureWallPagerAdapter) walls.getAdapter()).getList().get(1)).mAdv
				.onBannderClickReferToTopicFragmentModel(topics);
		Activity campaign = AppRun.follow(topics);
		ViewPager banners = (ViewPager) campaign.findViewById(R.id.seven_topic_fragment_layout_viewpager);
		ViewPager wall = (ViewPager) campaign.findViewById(R.id.seven_main_middle_topic_layout_pic_wall_viewpager);
		// The banner pager wraps around, so its position is reduced modulo the three banners.
		// Index 1 in both pagers is the second topic.
		FeedFixture.waitFor(() -> banners.getCurrentItem() % 3 == 1 && wall.getCurrentItem() == 1);
		// the "more" button opens the campaign page (campaign_url); a topic's link on it opens that topic's wall
		AppRun.find(topics.getWindow().getDecorView(), v -> v.getTag() instanceof ActionBar.Action
				&& ((ActionBar.Action) v.getTag()).getResourceID() == R.drawable.actionbar_btn_more).performClick();
		SimpleWebView web = (SimpleWebView) AppRun.follow(topics);
		WebView view = (WebView) web.findViewById(R.id.simple_webview_webview);
		// Reads the HTML of the page the web view last loaded, so a real link from it can be
		// tested.
		String page = new String(new URL(Shadows.shadowOf(view).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		// true from shouldOverrideUrlLoading means the app handled the first link itself instead
		// of loading it.
		assertTrue(page, link.find() && Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
		Intent opened = Shadows.shadowOf(web).getNextStartedActivity();
		assertEquals(PictureWallFatActivity.class.getName(), opened.getComponent().getClassName());
		// The opened wall's extras name the "travel" topic.
		assertTrue(String.valueOf(opened.getExtras()), String.valueOf(opened.getExtras()).contains("travel"));
	}

	@Test
	public void waveLinkOpensShakeScreenWithServerCount() throws Exception {
		fx.signUp("13800000008").post("no video here", "");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The wave query parameter on an ordinary link is enough to open the shake screen.
		SimpleWebView.jumpToThis(from, "http://127.0.0.1/share?gypsiituding=wave");
		Activity shake = AppRun.follow(from);
		assertTrue(shake instanceof ShakeForVideoActivity);
		// The post has no video, so the count the server reports contains 0.
		FeedFixture.waitFor(() -> ((TextView) shake.findViewById(R.id.shake_top_title_textview)).getText().toString().contains("0"));
		((ShakeForVideoActivity) shake).onShaked(); // as the shake sensor calls it
		// The generate-video button appears only after a shake result arrives.
		FeedFixture.waitFor(() -> AppRun.find(shake.getWindow().getDecorView(), v -> v.getId() == R.id.generate_video_button) != null);
	}

	@Test
	public void webViewLoadsPageAndHandsAppLinksOn() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		SimpleWebView.jumpToThis(from, fx.run.server.url() + "/terms", "Terms");
		SimpleWebView web = (SimpleWebView) AppRun.follow(from);
		WebView view = (WebView) web.findViewById(R.id.simple_webview_webview);
		assertTrue(Shadows.shadowOf(view).getLastLoadedUrl().startsWith(fx.run.server.url() + "/terms"));
		// The app-scheme link is intercepted, starts the shake screen, and closes the web screen.
		assertTrue(Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "gypsiituding://wave"));
		assertEquals(ShakeForVideoActivity.class.getName(), Shadows.shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());
	}
}
