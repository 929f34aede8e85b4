package pl.tellezo.android.utils.social;

import android.content.Intent;
import android.net.Uri;

/**
 * Class collects all necessary features to interact with Google Play store. So
 * far there are: - open single application, provided its package name, - open
 * set of applications for given publisher, - open Google Play with given
 * keywords, - open collection of applications.
 */
public final class GooglePlayUtils {
	private static final String PUBLISHER_URL = "http://play.google.com/store/search?q=pub:{param}";
	private static final String PUBLISHER_INTENT = "market://search?q=pub:{param}";

	private static final String APPLICATION_URL = "http://play.google.com/store/apps/details?id={param}";
	private static final String APPLICATION_INTENT = "market://details?id={param}";

	private static final String SEARCH_URL = "http://play.google.com/store/search?q={param}&c=apps";
	private static final String SEARCH_INTENT = "market://search?q={param}&c=apps";

	private static final String COLLECTION_URL = "http://play.google.com/store/apps/collection/{param}";
	private static final String COLLECTION_INTENT = "market://apps/collection/{param}";
	
	/**
	 * String.replace substitutes every occurrence of this marker, so a null argument to any create
	 * method throws NullPointerException.
	 */
	private static final String REPLACE_TARGET = "{param}";

	public static final String COLLECTIONS_BEST_SELLING_GAMES = "topselling_paid_game";
	public static final String COLLECTIONS_EDITORS_CHOICE = "editors_choice";
	public static final String COLLECTIONS_STAFF_PICKS = "featured";
	public static final String COLLECTIONS_TOP_FREE = "topselling_free";
	public static final String COLLECTIONS_TOP_GROSSING = "topgrossing";
	public static final String COLLECTIONS_TOP_NEW_FREE = "topselling_new_free";
	public static final String COLLECTIONS_TOP_NEW_PAID = "topselling_new_paid";
	public static final String COLLECTIONS_TOP_PAID = "topselling_paid";
	public static final String COLLECTIONS_TRENDING = "movers_shakers";

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private GooglePlayUtils() {
	}

	/**
	 * Creates a intent which open desired application in Google Play store.
	 * 
	 * @param applicationPackageName
	 *            - name of applications's package.
	 * @return intent passed to {@link Context#startActivity(Intent)}
	 */
	public static Intent createIntentToApp(String applicationPackageName) {
		return new Intent(Intent.ACTION_VIEW).setData(Uri.parse(APPLICATION_INTENT.replace(REPLACE_TARGET, applicationPackageName)));
	}

	/**
	 * Creates URL to application from Google Play Store.
	 * 
	 * @param applicationPackageName
	 *            - name of applications's package.
	 * @return URL for given application.
	 */
	public static String createUrlToApp(String applicationPackageName) {
		return APPLICATION_URL.replace(REPLACE_TARGET, applicationPackageName);
	}

	/**
	 * Creates a intent which go to given publisher applications in Google Play
	 * store.
	 * 
	 * @param publisherName
	 *            - name of publisher.
	 * @return intent passed to {@link Context#startActivity(Intent)}
	 */
	public static Intent createIntentToPublisher(String publisherName) {
		return new Intent(Intent.ACTION_VIEW).setData(Uri.parse(PUBLISHER_INTENT.replace(REPLACE_TARGET, publisherName)));
	}

	/**
	 * Creates URL to publisher from Google Play Store.
	 * 
	 * @param publisherName
	 *            - name of publisher.
	 * @return URL for given publisher.
	 */
	public static String createUrlToPublisher(String publisherName) {
		return PUBLISHER_URL.replace(REPLACE_TARGET, publisherName);
	}

	/**
	 * Creates a intent which go to search screen in Google Play store.
	 * 
	 * @param searchQuery
	 *            - search query passed to Google Play.
	 * @return intent passed to {@link Context#startActivity(Intent)}
	 */
	public static Intent createIntentToSearch(String searchQuery) {
		// The query is encoded so spaces or '&' cannot split the query string, e.g. "word game"
		// becomes "q=word%20game&c=apps".
		return new Intent(Intent.ACTION_VIEW).setData(Uri.parse(SEARCH_INTENT.replace(REPLACE_TARGET, Uri.encode(searchQuery))));
	}

	/**
	 * Creates URL to search screen Google Play Store.
	 * 
	 * @param searchQuery
	 *            - search query passed to Google Play.
	 * @return URL for given search query.
	 */
	public static String createUrlToSearch(String searchQuery) {
		return SEARCH_URL.replace(REPLACE_TARGET, Uri.encode(searchQuery));
	}

	/**
	 * Creates a intent which go to collection of applications in Google Play
	 * store.
	 * 
	 * @param collectionName
	 *            - name of collection passed to Google Play.
	 * @return intent passed to {@link Context#startActivity(Intent)}
	 */
	public static Intent createIntentToCollection(String collectionName) {
		return new Intent(Intent.ACTION_VIEW).setData(Uri.parse(COLLECTION_INTENT.replace(REPLACE_TARGET, collectionName)));
	}

	/**
	 * Creates URL to collection screen Google Play Store.
	 * 
	 * @param collectionName
	 *            - collection passed to Google Play.
	 * @return URL for given collection.
	 */
	public static String createUrlToCollection(String collectionName) {
		return COLLECTION_URL.replace(REPLACE_TARGET, collectionName);
	}

}
