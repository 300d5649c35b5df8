package com.velrotor.reader.utilities.statistic;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.velrotor.reader.R;
import com.velrotor.reader.exception.InvalidConfigurationException;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.spread.Navigation;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;

/**
 * Class holding google analytic tracker and tracking methods
 */
public class GoogleAnalyticsTracker implements AnalyticsTracker {

  /**
   * Tag for logging from this class.
   */
  private static final String TAG = GoogleAnalyticsTracker.class.toString();

  /**
   * The global reference to the tracker. The tracker should be a singleton to
   * make sure that it is instantiated only once.
   */
  private static AnalyticsTracker tracker = null;

  /**
   * The current activity that is tracked
   */
  private Activity trackObject;
  /**
   * The current orientation of the application
   */
  private String orientation;
  /**
   * The current context
   */
  private final Context context;

  /**
   * The EasyTracker context is set before anything is tracked. trackObject starts as a placeholder
   * Activity, not the activity being visited.
   */
  private GoogleAnalyticsTracker(Context context) {
    EasyTracker.getTracker().setContext(context);
    this.context = context;

    // All visits are started and stopped against this placeholder. The Activity passed to
    // trackActivityStart only supplies display metrics.
    trackObject = new Activity();

  }

  /**
   * Will setup the tracker and start a session
   *
   * @param context the context
   * @param trackerID must not be null or empty
   * @return The AnalyticsTracker singleton
   */
  public static AnalyticsTracker getInstance(Context context, String trackerID) {
    // trackerID is checked only on the first call and is used for nothing else. Later calls return
    // the existing instance and ignore their arguments, including a different context.
    if (tracker == null) {
      if (trackerID == null || trackerID.length() == 0) {
        throw new InvalidConfigurationException(context.getString(R.string.log_error_google_analytics_config_error));
      }
      tracker = new GoogleAnalyticsTracker(context);
      // A session is started once, when the singleton is created.
      tracker.startSession();
    }
    return tracker;
  }

  /**
   * @See EasyTracker.setContext()
   */
  @Override
  public void setContext(Context context) {
    // The reader variable is resolved through the context field from construction. That field
    // never changes, so this call does not use the new context.
    this.setCustomReaderVariable();
    EasyTracker.getTracker().setContext(context);
  }

  /**
   * @See EasyTracker.trackActivityStart
   */
  @Override
  public void trackActivityStart(Activity activity, boolean pageVisit) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // Orientation is refreshed on both branches, including the one that ends a visit.
    updateOrientation(displayMetrics);

    // pageVisit false ends the current visit rather than starting one.
    if (pageVisit) {
      // A stop leaves this null, so a fresh placeholder is needed before the next start.
      if (trackObject == null) {
        trackObject = new Activity();
      }
      // Custom variables are set before the start so they attach to this visit.
      setCustomReaderVariable();
      setOrientation();
      EasyTracker.getTracker().trackActivityStart(trackObject);
    } else {
      EasyTracker.getTracker().trackActivityStop(trackObject);
      trackObject = null;
    }
  }

  /**
   * @See EasyTracker.trackActivityStop
   */
  @Override
  public void trackActivityStop(Activity activity, boolean pageVisitDone) {
    // Only an open visit is stopped, so repeated calls do nothing. The activity argument is
    // unused.
    if (pageVisitDone) {
      if (trackObject != null) {
        EasyTracker.getTracker().trackActivityStop(trackObject);
        trackObject = null;
      }
    }
  }

  /**
   * @See EasyTracker.setCustomerVar
   */
  @Override
  public void setCustomVariable(int columnNumber, String userInfoType, String info, int scope) {
    EasyTracker.getTracker().setCustomerVar(columnNumber, userInfoType, info, scope);
  }

  /**
   * Not tracked, so empty
   */
  @Override
  public void userLoginChanged() {
  }

  /**
   * @See EasyTracker.stopSession
   */
  @Override
  public void stopSession() {
    EasyTracker.getTracker().stopSession();
  }

  /**
   * @See EasyTracker.startNewSession
   */
  @Override
  public void startSession() {
    EasyTracker.getTracker().startNewSession();
  }

  /**
   * Track page number and publication title
   *
   * @param catalogID data about publication
   * @param section   Current section (ignored)
   * @param pageNo    Active page number
   * @param navigation navigation direction (ignored)
   */
  @Override
  public void trackReading(CatalogID catalogID, Section section, int pageNo, Navigation navigation, DisplayMetrics displayMetrics) {
    updateOrientation(displayMetrics);
    // catalogID must be non-null. The URL combines customer, catalog and page number through the
    // ga_customer_url format.
    String url = context.getString(
            R.string.ga_customer_url,
            catalogID.getCustomer(),
            catalogID.getCatalog(),
            pageNo);

    trackPage(getPublicationTitle(catalogID), url);
  }

  /**
   * Track article and article page data and publication title
   *
   * @param article
   * @param section   Current section (ignored)
   * @param timeShown time the article was shown, sent as event value
   * @param displayMetrics current display metrics of the app
   */
  @Override
  public void trackReading(Article article, Section section, int timeShown, DisplayMetrics displayMetrics) {
    updateOrientation(displayMetrics);
    String category = getCategory(article.getCatalogID(), AnalyticsTracker.Type.Article);
    String action = context.getString(R.string.ga_reader_article_page_action,
            article.getPage()
    );
    // timeShown is sent as the event value.
    trackEvent(category, action,
            article.getTitle(), timeShown, getPublicationTitle(article.getCatalogID()));
  }

  /**
   * Track search action and query, with category and with publication title
   */
  @Override
  public void trackSearch(CatalogID catalogID, String query, AnalyticsTracker.Action action, int count) {
    String category = getCategory(catalogID, AnalyticsTracker.Type.Search);
    // The result count is sent as the event value.
    trackEvent(category, action.getText(),
            query, count, getPublicationTitle(catalogID));
  }

  /**
   * Track hot spots linking to external or internal urls
   */
  @Override
  public void trackUrl(CatalogID catalogID, String url, Type type,
                       AnalyticsTracker.Action action) {
    String category = getCategory(catalogID, type);
    // The event value is always 0.
    trackEvent(category, action.getText(),
            url, 0, getPublicationTitle(catalogID));
  }

  /**
   * Track Ad data and category
   */
  @Override
  public void trackAd(CatalogID catalogID, Ad ad,
                      Type type, Action action) {
    String category = getCategory(catalogID, type);
    trackEvent(category, action.getText(),
            ad.getTracking(), 0, getPublicationTitle(catalogID));
  }

  /**
   * RSSItem/Hotspot tracking, both impressions and clicks
   *
   * @param rssItem
   * @param rssItemType
   * @param action    impression or click, may be null
   * @param timeShown time the item was shown, sent as event value
   */
  @Override
  public void trackFeed(RSSListItem rssItem, Type rssItemType,
                        Action action, int timeShown) {
    if (rssItem != null) {
      // A null catalogID forces the prefix-based category. The title is null, so custom variable 3
      // is not set. A null rssItem tracks nothing.
      String category = getCategory(null, rssItemType);
      trackEvent(category,
              action != null ? action.getText() : context.getString(R.string.empty),
              rssItem.getTitle(), timeShown, null);
    }
  }

  /**
   * Track social media sharing at reader article
   */
  @Override
  public void trackSharing(Article article, AnalyticsTracker.Action action) {
    this.track(article, action, AnalyticsTracker.Type.SharingArticle);
  }

  /**
   * Track bookmarking of a reader article
   */
  @Override
  public void trackBookmark(Article article, AnalyticsTracker.Action action) {
    this.track(article, action, AnalyticsTracker.Type.BookmarkArticle);
  }

  /**
   * buy button pushed, not tracked
   */
  @Override
  public void trackBuyAttempt(String method) {
  }

  /**
   * Track download with reason for it
   *
   * @param catalogID
   * @param reason    Reason for download
   */
  @Override
  public void trackDownload(CatalogID catalogID, String reason) {
    String category = getCategory(
            catalogID,
            AnalyticsTracker.Type.Download);
    // catalogID must be non-null. Its published value is the label, and a null reason falls back
    // to ga_reason_unknown.
    trackEvent(category,
            reason != null ? reason : context.getString(R.string.ga_reason_unknown),
            catalogID.getPublished(), 0,
            getPublicationTitle(catalogID));
  }

  /**
   * User clicked on an archive, not tracked
   */
  @Override
  public void trackArchive() {
  }

  /**
   * No tracking events to post
   *
   * @return true
   */
  @Override
  public boolean postTrackEvents() {
    return true;
  }

  /**
   * Construct the category string, if we have a catalogID of the currently
   * open catalog, this data will be used, otherwise the customer prefix is used.
   *
   * @param catalogID data for the currently open catalog
   * @param type        type to be combined with the category
   * @return category as string
   */
  private String getCategory(CatalogID catalogID, Type type) {
    // Category source order is the catalog data, then main_prefix, then
    // StringHelper.getCustomerPrefix, then the empty resource.
    String category;
    if (catalogID != null) {
      category = context.getString(R.string.ga_customer_event,
              catalogID.getCustomer(),
              catalogID.getCatalog(),
              type.getText());
    } else {
      String prefix = context.getString(R.string.main_prefix);
      if (prefix == null || prefix.length() == 0) {
        prefix = StringHelper.getCustomerPrefix(context);
      }
      if (prefix == null) {
        prefix = context.getString(R.string.empty);
      }
      category = context.getString(R.string.ga_limited_event,
              prefix,
              type.getText());
    }
    return category;
  }

  /**
   * Returns the title, or the published value when the title is null or empty. Returns null when
   * catalogID is null.
   */
  private String getPublicationTitle(CatalogID catalogID) {
    String catalogName = null;
    if (catalogID != null) {
      catalogName = catalogID.getTitle();

      if (catalogName == null || catalogName.length() == 0) {
        catalogName = catalogID.getPublished();
      }
    }
    return catalogName;
  }

  /**
   * Track a page view with the custom variables set.
   *
   * @param publicationTitle
   * @param url
   */
  private void trackPage(String publicationTitle, String url) {
    // Custom variables are set before the page view so they apply to this hit.
    setCustomReaderVariable();
    setPublicationTitle(publicationTitle);
    setOrientation();
    EasyTracker.getTracker().trackPageView(url);
  }

  /**
   * Track an event with a category, action, label and value, with the custom
   * variables set.
   *
   * @param category
   * @param action
   * @param label
   * @param value value of the event
   * @param publicationTitle
   */
  private void trackEvent(String category, String action, String label,
                          int value, String publicationTitle) {
    setCustomReaderVariable();
    setPublicationTitle(publicationTitle);
    setOrientation();
    EasyTracker.getTracker().trackEvent(category, action, label, value);
  }

  /**
   * Track an event about a reader article
   */
  private void track(Article article, AnalyticsTracker.Action action, AnalyticsTracker.Type type) {
    String category = this.getCategory(article.getCatalogID(), type);
    // Sharing and bookmarking both use the sharing label format.
    String label = context.getString(R.string.ga_reader_sharing_label,
            article.getTitle());
    this.trackEvent(category, action.getText(),
            label, 0, this.getPublicationTitle(article.getCatalogID()));
  }

  /**
   * Slot 1 holds the reader name and label with session scope. This is set before every tracked
   * hit.
   */
  private void setCustomReaderVariable() {
    this.setCustomVariable(1,
            context.getString(R.string.ga_reader_name),
            context.getString(R.string.ga_reader_label),
            Scope.Session.value);
  }

  private void setPublicationTitle(String catalogName) {
    if (catalogName != null && catalogName.length() > 0) {
      // Slot 3 holds page-scoped data. It is skipped when the title is null or empty.
      this.setCustomVariable(3,
              context.getString(R.string.ga_reader_publication_title),
              catalogName,
              AnalyticsTracker.Scope.Page.value);
    }
  }

  private void setOrientation() {
    if (orientation != null) {
      // Slot 4 holds page-scoped data. orientation stays null until updateOrientation has run, so
      // nothing is sent before then.
      this.setCustomVariable(4,
              context.getString(R.string.ga_reader_orientation),
              orientation,
              AnalyticsTracker.Scope.Page.value);
    }
  }

  private void updateOrientation(DisplayMetrics displayMetrics) {
    // This is overwritten from the latest display metrics on every tracking call that receives
    // them.
    orientation = Screen.isInLandscape(displayMetrics) ? context.getString(R.string.landscape) : context.getString(R.string.portrait);
  }
}
