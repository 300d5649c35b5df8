package com.velrotor.reader.utilities.statistic;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.spread.Navigation;

/**
 * Interface for the tracking object.
 * Implementations forward the tracking calls to a statistics backend, or
 * disable the tracking all together by using the empty proxy object
 *
 */
public interface AnalyticsTracker {

  /**
   * A tracker that silently ignores all the tracking calls
   */
  public static class AnalyticsTrackerProxy implements AnalyticsTracker {

    /**
     * Construction goes only through newInstance.
     */
    private AnalyticsTrackerProxy() {
    }

    /**
     * The package name is ignored, and every call returns a new, stateless instance.
     */
    static public AnalyticsTrackerProxy newInstance(String packageName) {
      return new AnalyticsTrackerProxy();
    }

    @Override
    public void userLoginChanged() {

    }

    @Override
    public void trackActivityStart(Activity activity, boolean pageVisit) {

    }

    @Override
    public void trackActivityStop(Activity activity, boolean pageVisitDone) {

    }

    @Override
    public void stopSession() {

    }

    @Override
    public void startSession() {

    }

    @Override
    public void setContext(Context context) {

    }

    @Override
    public void setCustomVariable(int columnNumber, String userInfoType, String info, int scope) {

    }

    @Override
    public void trackReading(CatalogID catalogID, Section section, int pageNo, Navigation navigation, DisplayMetrics displayMetrics) {

    }

    @Override
    public void trackReading(Article article, Section section, int timeShown, DisplayMetrics displayMetrics) {

    }

    @Override
    public void trackBuyAttempt(String method) {

    }

    @Override
    public void trackDownload(CatalogID catalogID, String reason) {

    }

    @Override
    public void trackSearch(CatalogID catalogData, String query, Action action,
        int count) {

    }

    @Override
    public void trackUrl(CatalogID catalogID, String url, Type type,
        Action action) {

    }

    @Override
    public void trackAd(CatalogID catalogID, Ad ad, Type type,
        Action action) {

    }

    @Override
    public void trackArchive() {

    }

    /**
     * This always returns false, while GoogleAnalyticsTracker always returns true.
     */
    @Override
    public boolean postTrackEvents() {
      return false;
    }

    @Override
    public void trackFeed(RSSListItem rssItem, Type rssItemType, Action action, int timeShown) {

    }

    @Override
    public void trackSharing(Article article, Action action) {

    }

    @Override
    public void trackBookmark(Article article, Action action) {

    }
  }

  /**
   * GoogleAnalyticsTracker builds event categories from getText(), not from the constant name.
   * Renaming a constant keeps the reported category, but editing its text changes it.
   */
  public enum Type {
    Ad("Ad"),
    Article("Article"),
    /**
     * Both bookmark texts and both sharing texts share a prefix before " - ", so reports can group
     * them by that prefix.
     */
    BookmarkArticle("Bookmark - Article"),
    BookmarkPage("Bookmark - Page"),
    Feed("Feed"),
    Page("Page"),
    Interstitial("Interstitial"),
    Search("Search"),
    Splash("Splash"),
    Download("Download"),
    HotspotExternal("Hotspot - External"),
    HotspotInternal("Hotspot - Internal"),
    SharingArticle("Sharing - Article"),
    SharingRSS("Sharing - RSS");

    final String text;

    private Type(String text) {
      this.text = text;
    }

    public String getText() {
      return text;
    }
  }

  /**
   * A tracking action is the event that occurred
   */
  public enum Action {
    /**
     * Trackers send getText() as the event action string, so changing a text changes the reported
     * action.
     */
    Click("Click"), //
    Impression("Impression"), //
    Normal("Normal"), //
    Limited("Limited"), //
    Current("Current"), //
    Archive("Archive"), //
    Local("Local"), //
    Cloud("Cloud"), //
    /**
     * The reported text differs from the constant name.
     */
    Unknown("Unknown android");

    final String text;

    private Action(String text) {
      this.text = text;
    }

    public String getText() {
      return text;
    }
  }

  /**
   * value is what gets passed as the int scope of setCustomVariable. GoogleAnalyticsTracker sends
   * Session for the reader variable and Page for the title and orientation variables.
   */
  public enum Scope {
    Visitor(1),
    Session(2),
    Page(3);

    public int value;

    /**
     * Values run from 1 to 3 in declaration order. Keep them unchanged, because they are sent as
     * plain ints.
     */
    private Scope(int value) {
      this.value = value;
    }
  }

  /**
   * Sets the context used by the tracker
   *
   * @param context
   */
  public void setContext(Context context);

  /**
   * Called when the user's login state changes
   */
  public void userLoginChanged();

  /**
   * Track the page visit
   *
   * @param activity  The activity being visited
   * @param pageVisit Do we really enter the page or are we ready to leave it
   */
  public void trackActivityStart(Activity activity, boolean pageVisit);

  /**
   * Track the end of a page visit
   *
   * @param activity  The activity being visited
   * @param pageVisit Is the page visit done
   */
  public void trackActivityStop(Activity activity, boolean pageVisit);

  /**
   * Stop the session
   */
  public void stopSession();

  /**
   * Start the session
   */
  public void startSession();

  /**
   * Set a custom variable, typical used for publication title, orientation, etc
   *
   * @param columnNumber index of the variable
   * @param userInfoType name of the variable
   * @param info         value of the variable
   * @param scope        The scope of the info
   */
  public void setCustomVariable(int columnNumber, String userInfoType, String info, int scope);

  /**
   * Track what user is reading
   *
   * @param catalogID
   * @param section
   * @param pageNo
   * @param navigation
   * @param displayMetrics
   */
  public void trackReading(CatalogID catalogID, Section section, int pageNo, Navigation navigation, DisplayMetrics displayMetrics);

  /**
   * Track what user is reading
   *
   * @param article
   * @param section
   * @param timeShown
   * @param displayMetrics
   */
  public void trackReading(Article article, Section section, int timeShown, DisplayMetrics displayMetrics);

  /**
   * Tracking the buy button pushed
   *
   * @param method Buy method
   */
  public void trackBuyAttempt(String method);

  /**
   * Track download
   *
   * @param catalogID
   * @param reason
   */
  public void trackDownload(CatalogID catalogID, String reason);

  /**
   * Track searching
   *
   * @param catalogData
   * @param query
   * @param action
   * @param count
   */
  public void trackSearch(CatalogID catalogData, String query, AnalyticsTracker.Action action, int count);

  /**
   * Track hot spots linking to external or internal urls
   *
   * @param catalogID
   * @param url
   * @param type
   * @param action
   */
  public void trackUrl(CatalogID catalogID, String url, Type type,
                                AnalyticsTracker.Action action);

  /**
   * Tracking of an ad for statistic purpose
   *
   * @param catalogID
   * @param ad
   * @param type
   * @param action
   */
  public void trackAd(CatalogID catalogID, Ad ad, Type type, Action action);

  /**
   * User clicked on an archive
   */
  public void trackArchive();

  /**
   * Post tracking events
   *
   * @return Did it work
   */
  public boolean postTrackEvents();

  /**
   * User interacts with RSS FEED (hotspot/listitem)
   *
   * @param rssItem   the rssItem
   * @param type      ListItem/Hotspot
   * @param action    impression/click
   * @param timeShown time the item was shown
   */
  void trackFeed(RSSListItem rssItem, Type type, Action action, int timeShown);

  /**
   * User does social media sharing of an article
   *
   * @param article
   * @param action
   */
  void trackSharing(Article article, Action action);

  /**
   * User bookmarks an article
   *
   * @param article
   * @param action
   */
  void trackBookmark(Article article, Action action);
}
