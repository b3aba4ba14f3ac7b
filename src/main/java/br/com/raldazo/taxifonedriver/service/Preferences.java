/*
 * Keeps the driver app's settings, session data, remotely supplied configuration and taximeter
 * state in the app's default SharedPreferences, behind one lazily created shared instance. Typed
 * put helpers write each value with a synchronous commit, and the matching getters supply a fixed
 * default when a key is missing. Objects and lists are stored as JSON strings through Gson, with
 * custom Location adapters for types that carry Location fields.
 * updateLocalPropertiesWithRemoteProperties copies a remote Properties set into the store as
 * strings, and several getters later parse those strings back into numbers, booleans or
 * millisecond timeouts.
 */
package br.com.raldazo.taxifonedriver.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.util.BooleanUtil;
import br.com.raldazo.taxifonedriver.util.IntegerUtil;
import br.com.raldazo.taxifonedriver.util.LocationJsonDeserializer;
import br.com.raldazo.taxifonedriver.util.LocationJsonSerializer;
import br.com.raldazo.taxifonedriver.valueobject.TypedPref;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Preferences {
    
    /**
     * Each PREF_ constant is the literal key inside the SharedPreferences file, so renaming one of
     * these strings leaves the value saved under the old key unreachable.
     */
    private static final String PREF_LAST_AUTHENTICATED_USER = "lastAuthenticatedUser";
	private static final String PREF_COMPANY = "company";
	private static final String PREF_AUTO_SEND_LOCATION = "autoSendLocation";
	private static final String PREF_AUTHENTICATED_USER = "authenticatedUser";
	private static final String PREF_LAST_MESSAGE_ID = "lastMessageId";
	private static final String PREF_IS_EXECUTING_DOWNSTREAM_TEST = "isExecutingDownstreamTest";
	/**
	 * The public keys can also be passed by name to the generic put and get helpers from outside
	 * this class, so their strings must stay in step with those callers.
	 */
	public static final String PREF_DRIVER_CODE = "driverCode";
	private static final String PREF_TAXIFONE_DRIVER_STATUS = "taxifoneDriverStatus";
	private static final String PREF_TAXIFONE_DRIVER_STATUS_DESCRIPTION = "taxifoneDriverStatusDescription";
	public static final String PREF_NEW_APP_PLAY_ID = "newAppPlayId";
	private static final String PREF_APP_THEME_NAME = "appTheme";
	public static final String PREF_DRIVER_NAME = "driverName";
	public static final String PREF_CAR_PLATE = "carPlate";
	public static final String PREF_CAR_MODEL = "carModel";
	public static final String PREF_CURRENT_JOB_QRU = "currentJobQru";
	public static final String PREF_JOB_TIMEOUT_SECS = "jobTimeout";
	public static final String PREF_DRIVER_SCORE = "driverScore";
	public static final String PREF_USE_GLOBAL_LOCATION = "useGlobalLocation";
	public static final String PREF_JOB_SOUND = "jobSoundPref";
	public static final String PREF_MAP_KEY = "mapKey";
	public static final String PREF_SHOW_MAP_ON_HOME_SCREEN = "showMapOnHomeScreenPref";
	public static final String PREF_PLAY_PENDENCY_BEEP = "playPendencyBeep";
	public static final String PREF_CREDIT_CARD_NETWORKS = "creditCardNetworks";
	private static final String PREF_CREDIT_CARDS = "creditCards";
	public static final String PREF_SHOW_MENU_CHECKOUT = "showMenuCheckout";
	public static final String PREF_SHOW_MENU_MECHANICS = "showMenuMechanics";
	public static final String PREF_MENU_LINK = "menuLink";
	public static final String PREF_SHOW_MENU_CREDIT_CARD = "showMenuCreditCard";
	public static final String PREF_PROFILE_ITEMS = "profileItems";
	public static final String PREF_SHOW_MENU_MY_ACCOUNT = "showMenuMyAccount";
	public static final String PREF_ROTATE_SERVERS = "rotateServers";
	public static final String PREF_ENABLE_RECEBAAKI = "enableRecebaaki";
	public static final String PREF_RECEBAAKI_PUBLISHABLE_KEY = "recebaakiPublishableKey";
	public static final String PREF_RECEBAAKI_SELLER_ID = "recebaakiSellerId";
	public static final String PREF_RECEBAAKI_MARKETPLACE_ID = "recebaakiMarketplaceId";
	public static final String PREF_VOUCHER_LABEL = "voucherLabel";
	/**
	 * These two are values stored under PREF_SERVICE_EXECUTOR, not keys; getServiceExecutor falls
	 * back to SERVICE_EXECUTOR_SERIAL.
	 */
	public static final String SERVICE_EXECUTOR_PARALLEL = "parallel";
	public static final String SERVICE_EXECUTOR_SERIAL = "serial";
	public static final String PREF_SHOW_DESTINATION_AFTER_PREV = "showDestinationAfterPrev";
	public static final String PREF_GENERATE_JOB_TYPE_LIST = "generateJobTypeList";
	public static final String PREF_FONT_SIZE = "fontSizePref";
	public static final String PREF_NAVIGATION_APP = "navigationAppPref";
	public static final String PREF_SHOW_MENU_TRACK_CAR = "showMenuTrackCar";
	public static final String PREF_SHOW_CAR_QUEUE = "showCarQueue";
	public static final String PREF_CAR_QUEUE_UPDATE_INTERVAL = "carQueueUpdateInterval";
	public static final String PREF_CAR_QUEUE_ADMIN = "carQueueAdmin";
	private static final String PREF_FORBIDDEN_APPLICATIONS = "forbiddenApplicationsPref";
	private static final String PREF_LAST_VERSION = "lastVersionPref";
	private static final String PREF_LAST_PROPERTIES_CONTENT = "lastPropertiesContent";
	private static final String PREF_LAST_PROPERTIES_UPDATE_TIME = "lastPropertiesUpdateTime";
	private static final String PREF_SHOW_HOME_ACTIVITY_MAP = "showHomeActivityMap";
	private static final String PREF_TAXIMETER_SNAPSHOT = "taximeterSnapshot";
	private static final String PREF_LAST_LOCATION = "lastLocation";
	public static final String PREF_TAXIMETER_SEND_LOGS = "taximeterSendLogs";
	private static final String PREF_ALLOW_DISABLE_AUTO_TIME = "allowDisableAutoTimePref";
	public static final String PREF_TAXIMETER_CONFIG = "taximeterConfig";
	private static final String PREF_TAXIMETER_JOB_DATA = "taximeterJobData";
	private static final String PREF_TAXIMETER_TOTAL_COST_SNAPSHOT = "taximeterTotalCostSnapshot";
	private static final String PREF_TAXIMETER_SNAPSHOT_CANCELABLE = "taximeterSnapshotCancelable";
	private static final String PREF_REPORT_LIST = "reportList";
	private static final String PREF_SHOW_NOTES_PA = "showNotePa";
	private static final String PREF_PA_LIST_SORT_COLUMN = "paListSortColumn";
	private static final String PREF_PA_LIST_TUTORIAL_SHOWN = "paListTutorialShown";
	private static final String PREF_VERSION_214_IMEI = "version214Imei";
	private static final String PREF_SERVER_TIME = "serverTime";
	private static final String PREF_START_JOURNEY_PASSWORD = "startJourneyPassword";
	public static final String PREF_SHOW_PA_TAB = "showPaTab";
	public static final String PREF_SHOW_PENDENCIES_WHEN_EMPTY = "showPendencies";
	public static final String PREF_SHOW_SAVE_PASS_ON_JOURNEY_START = "showSavePassOnJorneyStart";
	public static final String PREF_SHOW_CHANGE_CAR_ON_JOURNEY_START = "showChangeCarOnJorneyStart";
	public static final String PREF_RIDE_STARTED_SEND_LOCATION_INTERVAL = "rideStartedSendLocationInterval";
	public static final String PREF_SERVICE_EXECUTOR = "serviceExecutor";
	private static final String PREF_DRIVER_POSITION_IN_QUEUE = "driverPositionInQueue";
	private static final String PREF_SEND_LOCATION_INTERVAL = "sendLocationIntervalPref";
	private static final String PREF_SHOW_MOBILE_NETWORK_DATA_DISABLED_ALERT = "showMobileNetworkDataDisabledAlert";
	public static final String PREF_DISCOUNT_TYPE = "discountType";
	public static final String PREF_DISCOUNT_VALUE = "discountValue";
	public static final String PREF_DISCOUNT_LIST = "discountList";
	private static final String PREF_MIUI_DONT_ASK_POPUP_BACKGROUND = "miuiDontAskPopupBackground";
	public static final String PREF_GENERAL_MESSAGE_TO_BASE_LIST = "generalMessageToBaseList";
	public static final String PREF_JOB_MESSAGE_TO_BASE_LIST = "jobMessageToBaseList";

	
	/**
	 * Compile-time constant, so code that tests it is fixed at build time and does not read the
	 * store.
	 */
	public static final boolean IS_TAXIMETER_ACTIVE = true; 
    
	/**
	 * Fallback that getRideStartedSendLocationInterval returns when the stored string gives no
	 * integer; it is returned as is, not scaled.
	 */
	private static final int RIDE_STARTED_SEND_LOCATION_INTERVAL_DEFAULT = 20000;

	/**
	 * Lazily filled by getInstance and then reused for the life of the process.
	 */
	private static Preferences instance;
	/**
	 * Process-wide cache of the last setServerTime value; 0 means nothing was set since the
	 * process started, so getServerTime then reads the persisted copy.
	 */
	private static long serverTime = 0;
	
    private static final String TAG = Preferences.class.getSimpleName();
    /**
     * Every getter and setter goes through this one SharedPreferences object.
     */
    private SharedPreferences prefs;
    
    /**
     * An object built here is separate from the cached singleton, including the lock that
     * getNextMessageId synchronizes on.
     */
    public Preferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }
    
    /**
     * Only the first call's context matters: later calls return the cached object whatever context
     * they pass.
     */
    public static Preferences getInstance(Context context) {
        if (instance == null) {
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            instance = new Preferences(prefs);
        }
        
        return instance;
    } 

    /**
     * Uses the application-wide context, so it can be called from code that holds no Context of
     * its own.
     */
    public static Preferences getInstance() {
        return getInstance(TaxifoneDriverApplication.getContext());
    } 
    
	/*--------------------------------
	 * JSON HELPERS
	 *--------------------------------*/
    
	private String serializeObject(Object object) {
		// A plain Gson with no type adapters, so types holding Location fields go through the
		// custom builders further down instead.
		Gson gson = new Gson();
		String serializedObject = gson.toJson(object);
		
		return serializedObject;
	}
	
	private <T> T deserializeObject(String serializedObject, Class<T> type) {
		// A missing key reaches here as null and becomes a null result rather than being handed to
		// Gson.
		if (serializedObject == null) {
			return null;
		}
		
		Gson gson = new Gson();
		
		return gson.fromJson(serializedObject, type);
	}    
    
	/**
	 * The Type overload exists for generic targets such as a TypeToken list type, where a Class
	 * cannot carry the element type.
	 */
	private <T> T deserializeObject(String serializedObject, Type type) {
		if (serializedObject == null) {
			return null;
		}
		
		Gson gson = new Gson();
		
		return gson.fromJson(serializedObject, type);
	}

	
	/*--------------------------------
	 * BASE METHODS
	 *--------------------------------*/

	public void putString(String name, String value) {
        // commit() writes to disk before returning, so the value is durable once this returns; its
        // boolean result is ignored.
        prefs.edit().putString(name, value).commit();
    }
	
    public String getString(String name, String defaultValue) {
        return prefs.getString(name, defaultValue);
    }
	
    public String getString(String name) {
        return prefs.getString(name, null);
    }
	
	/**
	 * 0 when the key is absent.
	 */
	public long getLong(String name) {
		return prefs.getLong(name, 0);
	}

	/**
	 * 0.0f when the key is absent.
	 */
	public float getFloat(String name) {
		return prefs.getFloat(name, 0.0f);
	}
	
	public void putDouble(String name, Double value) {
		// Doubles are kept as strings because SharedPreferences has no double type; a null value
		// makes putString drop the key.
		String stringValue = (value == null) ? null : value.toString();
		
		prefs.edit().putString(name, stringValue).commit();
	}
	
	public double getDouble(String name, Double defaultValue) {
		String doubleString =  prefs.getString(name, null);
		
		// defaultValue is unboxed when the key is missing, so it must not be null then; a stored
		// string that is not a number makes parseDouble throw NumberFormatException.
		double result = (doubleString == null) ? defaultValue : Double.parseDouble(doubleString);
		
		return result;
	}
	
	public double getDouble(String name) {
		return getDouble(name, 0.0);
	}

	/**
	 * Writes a real boolean, so the key must later be read with a boolean getter; a key holding a
	 * string would make getBoolean throw ClassCastException.
	 */
	public void putBoolean(String name, boolean value) {
		prefs.edit().putBoolean(name, value).commit();
	}

	public boolean getBoolean(String name) {
		return prefs.getBoolean(name, false);
	}
	
	public boolean getBoolean(String name, boolean defaultValue) {
		return prefs.getBoolean(name, defaultValue);
	}

	public void putInteger(String name, Integer value) {
		// Null removes the key so the getter's default applies again, for example
		// setCarQueueUpdateInterval(null) makes getCarQueueUpdateInterval return 10.
		if (value == null) {
			prefs.edit().remove(name).commit();
		} else {
			prefs.edit().putInt(name, value).commit();
		}
	}

	public void putLong(String name, long value) {
		prefs.edit().putLong(name, value).commit();
	}

	public void putFloat(String name, float value) {
		prefs.edit().putFloat(name, value).commit();
	}
	
	public void putObject(String name, Object object) {
		// The object is stored as the JSON text from serializeObject; reading it back needs the
		// same type through getObject.
		putString(name, serializeObject(object));
	}

	public <T> T getObject(String name, Class<T> type, T defaultValue) {
		String serializedObject = prefs.getString(name, null);
		
		T deserializedObject = deserializeObject(serializedObject, type);
		// The default covers both an absent key and JSON that Gson parses to null.
		if (deserializedObject == null) {
			deserializedObject = defaultValue;
		}
		
		return deserializedObject;
	}
	
	/**
	 * Unlike the three-argument overload, this returns null when the key is absent.
	 */
	public <T> T getObject(String name, Class<T> type) {
		String serializedObject = prefs.getString(name, null);
		
		T deserializedObject = deserializeObject(serializedObject, type);
		
		return deserializedObject;
	}

	/**
	 * Same as the Class overload with a default, but takes a generic Type such as an ArrayList of
	 * a given element type.
	 */
	public <T> T getObject(String name, Type type, T defaultValue) {
		String serializedObject = prefs.getString(name, null);
		
		T deserializedObject = deserializeObject(serializedObject, type);
		if (deserializedObject == null) {
			deserializedObject = defaultValue;
		}
		
		return deserializedObject;
	}
	
	public void setEmptyValuesToDefaults(Context context) {
		// Only fills keys that are missing, so a value the user already chose is never
		// overwritten; the sound key is a string "1" because getJobSoundResId parses it with
		// Integer.parseInt.
		if (prefs.getString(Preferences.PREF_JOB_SOUND, null) == null) {
			putString(Preferences.PREF_JOB_SOUND, "1");
		}

		if (prefs.getString(Preferences.PREF_FONT_SIZE, null) == null) {
			// The font size default comes from a string resource, so it follows whatever that
			// resource holds for the current locale.
			putString(Preferences.PREF_FONT_SIZE, context.getString(R.string.font_size_default_value));
		}
	}

    /*----------------------------------------------
     * GETTERS AND SETTERS
     *--------------------------------*/ 
    
    public Company getCompany() {
		// Null until setCompany has stored a company.
		return getObject(PREF_COMPANY, Company.class);
	}

	public void setCompany(Company company) {
		putObject(PREF_COMPANY, company);
	}
	

	public User getAuthenticatedUser() {
		// The current session's user as JSON, null when no user is stored.
		return getObject(PREF_AUTHENTICATED_USER, User.class);
	}

	public void setAuthenticatedUser(User user) {
		putObject(PREF_AUTHENTICATED_USER, user);
	}
	
	
	public User getLastAuthenticatedUser() {
		// Kept under its own key, apart from the authenticated user, so clearing one does not
		// touch the other.
		return getObject(PREF_LAST_AUTHENTICATED_USER, User.class);
	}

	public void setLastAuthenticatedUser(User lastAuthenticatedUser) {
		putObject(PREF_LAST_AUTHENTICATED_USER, lastAuthenticatedUser);
	}

	public boolean isAutoSendLocation() {
		return prefs.getBoolean(PREF_AUTO_SEND_LOCATION, false);
	}

	public void setAutoSendLocation(boolean autoSendLocation) {
		putBoolean(PREF_AUTO_SEND_LOCATION, autoSendLocation);
	}

	public synchronized long getNextMessageId() {
		// Read, increment and write happen under this instance's lock, so two threads on the
		// shared instance never get the same id; the first id after a fresh install is 1 because
		// the missing key reads as 0.
		long lastMessageId = prefs.getLong(PREF_LAST_MESSAGE_ID, 0);
		long messageId = lastMessageId + 1;
		
		putLong(PREF_LAST_MESSAGE_ID, messageId);
		
		return messageId;
	}

	
	public boolean isExecutingDownstreamTest() {
		return prefs.getBoolean(PREF_IS_EXECUTING_DOWNSTREAM_TEST, false);
	}
	
	
	public void setIsExecutingDownstreamTest(boolean isExecutingDownstreamTest) {
		putBoolean(PREF_IS_EXECUTING_DOWNSTREAM_TEST, isExecutingDownstreamTest);
	}

	
	public void setTaxifoneDriverStatus(String taxifoneDriverStatus) {
		putString(PREF_TAXIFONE_DRIVER_STATUS, taxifoneDriverStatus);
	}

	
	public String getTaxifoneDriverStatus() {
		// The fixed status string is returned until a status has been stored.
		return prefs.getString(PREF_TAXIFONE_DRIVER_STATUS, "FORA DE SERVICO");
	}

	public void setPrefTaxifoneDriverStatusDescription( String driverStatusDescription) {
		putString(PREF_TAXIFONE_DRIVER_STATUS_DESCRIPTION, driverStatusDescription);
	}

	
	public String getPrefTaxifoneDriverStatusDescription() {
		return prefs.getString(PREF_TAXIFONE_DRIVER_STATUS_DESCRIPTION, "");
	}

	
	public boolean getShowHomeActivityMap() {
		// The home map shows by default until turned off.
		return prefs.getBoolean(PREF_SHOW_HOME_ACTIVITY_MAP, true);
	}
	
	
	public void setShowHomeActivityMap(boolean showHomeActivityMap) {
		putBoolean(PREF_SHOW_HOME_ACTIVITY_MAP, showHomeActivityMap);
	}
	
	public int getLastVersion() {
		// Stored as a string; "-1" when absent, and a non-numeric value makes parseInt throw
		// NumberFormatException.
		String lastVersionStr = prefs.getString(PREF_LAST_VERSION, "-1");
		
		return Integer.parseInt(lastVersionStr);
	}
	

	public void updateLocalPropertiesWithRemoteProperties(Properties remoteProperties, Context context) {
		// Every remote entry is copied as a string, so any key written here must be read with a
		// string getter, since SharedPreferences throws ClassCastException on a type mismatch.
		Map<String, String> newPropertiesValues = new HashMap<String,String>();
		
		for (@SuppressWarnings("rawtypes") Map.Entry entry : remoteProperties.entrySet()) {
			// toString is used on both key and value, so non-string entries in the Properties are
			// converted rather than skipped.
			newPropertiesValues.put(entry.getKey().toString(), entry.getValue().toString());
		}

		// Putting null for a missing remote key makes putString remove it locally, so
		// getAllowDisableAutoTime falls back to false instead of keeping an older remote value.
		if (!newPropertiesValues.containsKey(Preferences.PREF_ALLOW_DISABLE_AUTO_TIME)) {
			newPropertiesValues.put(Preferences.PREF_ALLOW_DISABLE_AUTO_TIME, null);
		}

		// Same clearing step for the global-location flag, so getUseGlobalLocation goes back to
		// its empty-string default.
		if (!newPropertiesValues.containsKey(Preferences.PREF_USE_GLOBAL_LOCATION)) {
			newPropertiesValues.put(Preferences.PREF_USE_GLOBAL_LOCATION, null);
		}
		
		// Keys not present in the remote set and not forced above keep their earlier local values.
		for (Map.Entry<String, String> entry : newPropertiesValues.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			
			if (key.equals(Preferences.PREF_FORBIDDEN_APPLICATIONS)) {
				// The remote list is appended to the list in the app's string resource.
				String forbiddenApplications = context.getString(R.string.forbidden_applications);
				
				// A comma goes in only when both parts are non-empty, for example resource "a,b"
				// and remote "c" give "a,b,c", while an empty remote value leaves just "a,b".
				if (!forbiddenApplications.isEmpty() && !value.isEmpty()) {
					forbiddenApplications += ",";
				}

				value = forbiddenApplications + value;
			} 
			
			// A null value, from the two forced keys, removes the key instead of storing text.
			putString(key, value);
		}

		// Written apart from the loop with "" as fallback, so a remote set without this key clears
		// any earlier id to an empty string.
		putString(Preferences.PREF_NEW_APP_PLAY_ID, remoteProperties.getProperty(Preferences.PREF_NEW_APP_PLAY_ID, ""));
		
		TaxifoneDriverApplication.getInstance().isDebuggable();
	}
	
	
	public String getForbiddenApplications() {
		// packageName of popular applications that are known to generate mock positions.
		
		StringBuilder result = new StringBuilder("a1brains.com.fakegps,aircloudteam.fake.gps,ait.com.locationfaker,br.com.eyetech.fakegpslocation,br.com.gps.switcher,br.com.itexpertconsult.changemygps,br.com.tupinikimtecnologia.fakegpslocation,brainshapes.ultra.fastcharger.batterycharger,brickstudios.gpsHack,ch.pala.resources,cl.datacomputer.alejandrob.newgpsjoystick,co.kikanti.FakeGPS,co.kikanti.fly.gps,com.androdiki.flygpsplus,com.appscom.gpsmobilelocationtracker.route.finder,com.appscottage.gpsmobilelocationtracker.route.finder,com.appshandler.gpshandler,com.asiabasehk.cgg.staff.free,com.awlapps.gpswalker,com.azaat.locationtin,com.bigbistudio.flygps,com.bipper.app.bsafe,com.blackkara.mockation,com.blk.fakegps,com.blk.fakegpspro,com.blogspot.newapphorizons.fakegps,com.chortorlab.fakeloc,com.cibilib.gpseto,com.contus.lspoof,com.cxdeberry.geotag,com.CyanogeMetifata.fakegpswithjoy,com.delvedapps.fakegpscontroller,com.diamond.studio.apps.fake.gps.location.changer,com.divi.fakeGPS,com.dreams.studio.apps.fake.gps.loaction.changer,com.dreams.studio.apps.location.changer.fake.gps,com.eezgu.GPSkoordinatbulucu,com.emmanuelcorrales.locationspoofer,com.evezzon.fakegps,com.exien.fakegps,com.exono.momo,com.eyu.anywhere,com.fakegps.joystick,com.fakegps.mock,com.fakegps.withjojstick,com.fakegpslocation.mockgps,com.fly.gps,com.forgottenprojects.mocklocations,com.garryzon.myloc,com.github.youribonnaffe.remotefakegps,com.gogogo.fakegps,com.gomock.location,com.GPS_Faker.dsm_029.pokemonicstate,com.gpscontroller,com.gpsnagme,com.greenalp.RealtimeTracker,com.gsmartstudio.fakegps,com.gstavrinos.fake_gps_movement,com.hongyang.gps,com.iapplize.locationmockup,com.icefenix.pseudogps,com.idans.fakelocation,com.idans.locationfaker,com.ilm.sandwich,com.incorporateapps.fakegps,com.incorporateapps.fakegps.fre,com.incorporateapps.fakegps_route,com.intelligence.flyfakegpspro,com.intelligence.flygps,com.jojonomic.jojoattendance,com.joyend.jumloc,com.kfn.fakegpsfree,com.kfn.flygpspro,com.kristo.fakegpspro,com.latitudelongitude.gpscoordinates,com.lexa.fakegps,com.lexa.fakegpsdonate,com.livego.pokemonvirtuallocation,com.lkr.fakelocation,com.lkr.fakelocationpro,com.location.test,com.locationchanger,com.lovestyle.mapwalker.android,com.map_demo,com.marlon.floating.fake.location,com.mjhdev.fakelocation,com.mjhdev.fakelocationfree,com.moma.fakegps,com.msl.worldtroll,com.mustafaazad.fakegpsforpokemongo,com.mydevdesk.fakegpsapp,com.nassersamri.myfakegps,com.necrobot.pokemon.fakegps,com.neogulabs.fakegps,com.neptuns.fakegpstilttomove,com.ninja.toolkit.pulse.fake.gps.pro,com.noad.fakegps,com.ocd.dev.gpsforger,com.orsanapps.apps.maps.fakegps,com.orsanstudio.apps.maps.fakegps,com.pe.fakegps,com.pe.fakegpsrun,com.prime.studio.apps.fake.gps.location,com.project.jp.fakegpsgo,com.rosteam.gpsemulator,com.selahaddinerdogan.fakegpssocial,com.selahaddinerdogan.fakegpswalk,com.shadowtech.apps.maps.fakegps,com.shooterboy.gpssppofer2017,com.silentlexx.gpslock,com.snapgps.fakegps,com.spoofme.android,com.str.mor.mockloc,com.swaprose.mocklocation.walksimulator,com.swaprose.mocklocation.walksimulator_r2,com.theappninjas.gpsjoystick,com.tistory.maxxgreen.app.virtuallocation,com.trinus.faketrack,com.urysoft.fakegps,com.usefullapps.fakegpslocationpro,com.vishavraj.fakegpslocation,com.vision.bethere.fake,com.woozilli.gpscoordinates,com.xdoapp.virtualphonenavigation,com.xhey.changelocation,com.yemapp.gpslocationchanger,cz.auradesign.gpsguard,de.appsmadeingermany.gpsfakelocation,fake.gps.location,fake.location.gpsspoof,fakegps.kc.creations,fakegpslocation.kimis.creative,fakegpslocationpro.kimis.creative,fakegpspro.kc.creations,fb.com.turnersark.fakegpsfull,fl.com.turnersark.findmegps,fr.dvilleneuve.lockito,gp.com.turnersark.fakegpslocationspoofmock,gp.com.turnersark.fakegpspro,gpsfl.ew.scheka.main.gpsfakelive,heigvd.iict.gpsplayer,in.testskill.anilkumarbhardwaj.gps,jimyu.locationmap,jimyu.locationmapSpecial,jp.netart.armoving,jp.netart.arstalking,locationchanger.pwdesign.mdo,locationchangerpro.pwdesign.mdo,locationPlay.GPSCheat,maplocation.shira.com.maplocation,mappstreet.com.fakegpslocation,mg.com.turnersark.fakegpsmocklocation,mini.flygps.pokemongo.app.solis.com.flyjostyck,net.arifhn.apel,net.drkappa.app.gpscheater,net.marlove.mockgps,net.xnano.android.gpsfakerunning,org.ajeje.locationspooferpro,org.hola.gpslocation,pc.com.turnersark.fakegpslocations,pt.com.mockgpsgocheat.flygps,pt.com.turnersark.fakegpsdoctor,pt.com.turnersark.fakegpsfulllocationpro,rah.fakegps.joystick,rah.fakegps.withjoystick,ru.gavrikov.mocklocations,sinhhuynh.map.fakelocation,tk.kureksofts.fakegps,tk.kureksofts.fakegpsvip,us.techapps.fakegps,vn.dwork.fakegps,xyz.kormp,yaacode.android.gps.movegps.free,yaacode.android.gps.movegps.premium,za.co.epicdev.geowherefree,com.frastan.fakegps,com.perfect.apps.fakegps.flygps.fake.location.changer.fake.gps,com.eclipsim.gpsstatus2,com.perfect.fake.location.changer.fakegps.flygps.fake.gps.navigation,com.perfect.fake.location.changer.fakegps.flygps.fake.gps.navigation");
		// The stored value is the combined resource-and-remote list built in
		// updateLocalPropertiesWithRemoteProperties; when empty, only the built-in list is
		// returned.
		String userForbiddenApplications = prefs.getString(PREF_FORBIDDEN_APPLICATIONS, "");
		
		if (!userForbiddenApplications.isEmpty()) {
			// The comma keeps the result one flat comma-separated list of package names.
			result.append(",");
			result.append(userForbiddenApplications);
		}
		
		return result.toString();
	}


	public int getJobSoundResId() {
		// The sound choice is a string key, defaulting to "1" when unset; a non-numeric value
		// makes parseInt throw NumberFormatException.
		String jobSoundIdStr = prefs.getString(PREF_JOB_SOUND, "1");
		
		int jobSoundId = Integer.parseInt(jobSoundIdStr);
		
		int resId;
				
		// Values 1 to 6 choose ring_1 to ring_6; for example "4" gives R.raw.ring_4.
		switch (jobSoundId) {
			case 1:
				resId = R.raw.ring_1;
				break;
			case 2:
				resId = R.raw.ring_2;
				break;
			case 3:
				resId = R.raw.ring_3;
				break;
			case 4:
				resId = R.raw.ring_4;
				break;
			case 5:
				resId = R.raw.ring_5;
				break;
			case 6:
				resId = R.raw.ring_6;
				break;
			default:
				// Any other number, such as 0 or 9, falls back to the first ring.
				resId = R.raw.ring_1;
				break;
		}
		
		return resId;
	}
	
    public void setCurrentJobQru(String qru) {
    	putString(PREF_CURRENT_JOB_QRU, qru);
	}	
    
    public String getCurrentJobQru() {
    	String result = prefs.getString(PREF_CURRENT_JOB_QRU, null);
		return result;
	}

    public int getJobTimeoutSecs() {
    	// Read with getInt because setJobTimeoutSecs stores an int; 30 seconds when the key is
    	// absent.
    	int result = prefs.getInt(PREF_JOB_TIMEOUT_SECS, 30);
		return result;
	}

	public void setJobTimeoutSecs(Integer jobTimeoutSecs) {
	    // A null timeout is stored as 30 rather than removing the key, which gives the same result
	    // as the getter's default.
	    int value = jobTimeoutSecs == null ? 30 : jobTimeoutSecs;
	    putInteger(PREF_JOB_TIMEOUT_SECS, value);
	}
	
    public long getServerTime() {
    	// The in-memory value wins once set; otherwise the persisted value, and if that was never
    	// saved the device's current time in milliseconds.
    	long result = serverTime == 0 ? prefs.getLong(PREF_SERVER_TIME, new Date().getTime()) : serverTime;
		return result;
	}
    
	public void setServerTime(long time) {
	    // The static cache and the stored copy are both updated, so the value survives a process
	    // restart.
	    serverTime = time;
	    putLong(PREF_SERVER_TIME, time);
	}

	public Date getServerDate() {
    	// Reads only the persisted value, falling back to the device's current time when nothing
    	// was saved.
    	long timeInMillis = prefs.getLong(PREF_SERVER_TIME, new Date().getTime());
    	Date result = new Date(timeInMillis);
		
		return result;
	}
	
	public void setPaListSortColumn(String sortColumn) {
	    putString(PREF_PA_LIST_SORT_COLUMN, sortColumn);
	}

	public String getPaListSortColumn() {
	    // Default sort value used until the user picks another column.
	    String result = prefs.getString(PREF_PA_LIST_SORT_COLUMN, "name asc");
	    
	    return result;
	}

	public boolean getShowNotesPa() {
	    return prefs.getBoolean(PREF_SHOW_NOTES_PA, false);
	}

	public void setShowNotesPa(boolean isShow) {
	    putBoolean(PREF_SHOW_NOTES_PA, isShow);
	}
	
	public List<String> getReportList() {
	    // The raw ArrayList.class leaves Gson to pick element types from the JSON, so JSON strings
	    // come back as String; an absent key gives a new empty list.
	    List<String> reportList = getObject(PREF_REPORT_LIST, ArrayList.class, new ArrayList<String>());
	    
	    return reportList;
	}
	
	public void setReportList(List<String> value) {
	    putObject(PREF_REPORT_LIST, value);
	}

	public boolean getPaListTutorialShown() {
	    boolean result = prefs.getBoolean(PREF_PA_LIST_TUTORIAL_SHOWN, false);
	    return result;
	}

	public void setPaListTutorialShown(boolean value) {
	    putBoolean(PREF_PA_LIST_TUTORIAL_SHOWN, value);
	}

	
	public void setVersion214Imei(String imei) {
	    putString(PREF_VERSION_214_IMEI, imei);
	}
	
	public String getVersion214Imei() {
		return prefs.getString(PREF_VERSION_214_IMEI, null);
	}
	
	public void setAppThemeName(String value) {
	    putString(PREF_APP_THEME_NAME, value);
	}
	
	public String getAppThemeName() {
		// The light theme name from AppThemeService is the default until a theme is saved.
		String result = prefs.getString(PREF_APP_THEME_NAME, AppThemeService.APP_THEME_NAME_LIGHT);
		return result;
	}
	
	public void setStartJourneyPassword(String value) {
	    putString(PREF_START_JOURNEY_PASSWORD, value);
	}

	public String getStartJourneyPassword() {
		String result = getString(PREF_START_JOURNEY_PASSWORD, null);
		return result;
	}

	public void setVoucherLabel(String value) {
	    putString(PREF_VOUCHER_LABEL, value);
	}

	public String getVoucherLabel() {
		// "Boleto" is the label used until the remote or user value replaces it.
		String result = getString(PREF_VOUCHER_LABEL, "Boleto");
		return result;
	}

	
	public boolean getShowPendenciesWhenEmpty() {
		boolean result = prefs.getBoolean(PREF_SHOW_PENDENCIES_WHEN_EMPTY, true);
		return result;
	}

	public void setShowPendenciesWhenEmpty(boolean value) {
		putBoolean(PREF_SHOW_PENDENCIES_WHEN_EMPTY, value);
	}

	public boolean getShowSavePassOnJourneyStart() {
		boolean result = prefs.getBoolean(PREF_SHOW_SAVE_PASS_ON_JOURNEY_START, true);
		return result;
	}

	public void setShowSavePassOnJourneyStart(boolean value) {
		putBoolean(PREF_SHOW_SAVE_PASS_ON_JOURNEY_START, value);
	}
	
	public boolean getShowChangeCarOnJourneyStart() {
		boolean result = prefs.getBoolean(PREF_SHOW_CHANGE_CAR_ON_JOURNEY_START, true);
		return result;
	}

	public void setShowChangeCarOnJourneyStart(boolean value) {
		putBoolean(PREF_SHOW_CHANGE_CAR_ON_JOURNEY_START, value);
	}
	
	public String getServiceExecutor() {
		// Unset means the serial executor.
		String result = getString(PREF_SERVICE_EXECUTOR, SERVICE_EXECUTOR_SERIAL);
		return result;
	}

	public void setServiceExecutor(String value) {
	    putString(PREF_SERVICE_EXECUTOR, value);
	}
	
	public boolean getRotateServers() {
		// Server rotation is on until it is turned off.
		boolean result = prefs.getBoolean(PREF_ROTATE_SERVERS, true);
		return result;
	}

	public void setRotateServers(boolean value) {
		putBoolean(PREF_ROTATE_SERVERS, value);
	}

    
    public String getDriverPositionInQueue() {
    	String result = getString(PREF_DRIVER_POSITION_IN_QUEUE, null);
    	return result;
    }
    
    public void setDriverPositionInQueue(String driverPositionInQueue) {
        putString(PREF_DRIVER_POSITION_IN_QUEUE, driverPositionInQueue);
    }
    
    
    public int getHttpConnectTimeout() {
    	// The timeout is stored as a string count of seconds; "0" is the default when the key is
    	// absent.
    	String prefStr = prefs.getString("timeoutHttpConnection", "0");
    	
    	// Seconds are turned into milliseconds, for example "12" gives 12000; a non-numeric value
    	// makes parseInt throw NumberFormatException.
    	int result = Integer.parseInt(prefStr) * 1000;
    	
    	// Both a missing key and an explicit 0 give the 8000 ms fallback.
    	if (result == 0) {
    		result = 8000;
    	}
    	
    	return result;
    }

    public int getHttpReadTimeout() {
    	// Same seconds-to-milliseconds rule as the connect timeout, with a 5000 ms fallback.
    	String prefStr = prefs.getString("timeoutHttpRead", "0");

    	int result = Integer.parseInt(prefStr) * 1000;

    	if (result == 0) {
    		result = 5000;
    	}
    	
    	return result;
    }
    
    
    public int getHttpWriteTimeout() {
    	// Same conversion, with a 5000 ms fallback for 0 or absent.
    	String prefStr = prefs.getString("timeoutHttpWrite", "0");
    	
    	int result = Integer.parseInt(prefStr) * 1000;

    	if (result == 0) {
    		result = 5000;
    	}
    	
    	return result;
    }

    public int getHttpWriteAndReadTimeout() {
    	// Reads the same "timeoutHttpRead" setting as getHttpReadTimeout, so a stored "7" gives
    	// 7000 here too; only the fallback for 0 or absent differs, at 10000 ms.
    	String prefStr = prefs.getString("timeoutHttpRead", "0");
    	
    	int result = Integer.parseInt(prefStr) * 1000;

    	if (result == 0) {
    		result = 10000;
    	}
    	
    	return result;
    }

    public int getHttpTotalTimeout() {
    	// Same conversion, with an 18000 ms fallback for 0 or absent.
    	String prefStr = prefs.getString("timeoutHttpTotal", "0");
    	
    	int result = Integer.parseInt(prefStr) * 1000;

    	if (result == 0) {
    		result = 18000;
    	}
    	
    	return result;
    }
    
	public List<String> getGenerateJobTypeList() {
	    // Like getReportList, the raw ArrayList.class lets Gson choose element types from the
	    // JSON; an absent key gives a new empty list.
	    List<String> result = getObject(PREF_GENERATE_JOB_TYPE_LIST, ArrayList.class, new ArrayList<String>());
	    
	    return result;
	}
	
	public void setGenerateJobTypeList(List<String> value) {
		putObject(PREF_GENERATE_JOB_TYPE_LIST, value);
	}
    
	public int getSendLocationInterval() {
		int result;
		
		// While the session status is AUTH_UNDONE the interval is a fixed 5000 ms, whatever the
		// stored setting says.
		if (TaxifoneDriverApplication.getInstance().getSessionStatus() == SessionStatus.AUTH_UNDONE) {
			result = 5000;
		} else {
			// The setting is a string count of seconds, defaulting to "10"; -1 is passed to
			// IntegerUtil as its fallback.
			String strValue = prefs.getString(PREF_SEND_LOCATION_INTERVAL, "10");
			int intValue = IntegerUtil.toInteger(strValue, -1);
			if (intValue > 0) {
				// A positive value is scaled to milliseconds, for example "15" gives 15000.
				result = intValue * 1000;
			} else {
				// Zero, negative values and the -1 fallback all give 10000 ms.
				result = 10*1000;
			}
		}
		
		
		return result;
	}
	
	public String getDiscountType() {
	    String result = prefs.getString(PREF_DISCOUNT_TYPE, "");
	    return result;
	}
	
	public void setDiscountType(String value) {
	    prefs.edit().putString(PREF_DISCOUNT_TYPE, value).commit();
	}

	public int getDiscountValue() {
	    // Written directly with putInt by setDiscountValue, so it must be read as an int; 0 when
	    // absent.
	    int result = prefs.getInt(PREF_DISCOUNT_VALUE, 0);
	    return result;
	}
	
	public void setDiscountValue(int value) {
		prefs.edit().putInt(PREF_DISCOUNT_VALUE, value).commit();
	}	
	
	public List<Integer> getDiscountList() {
		// The TypeToken keeps the element type, so Gson builds Integer elements instead of the
		// Double it picks for untyped numbers.
		Type listType = new TypeToken<ArrayList<Integer>>(){}.getType();
			
		List<Integer> result = getObject(PREF_DISCOUNT_LIST, listType, new ArrayList<Integer>());
	    
	    return result;
	}
	
	public void setDiscountList(List<Integer> discountList) {
		putObject(PREF_DISCOUNT_LIST, discountList);
	}	

	public TaximeterConfig getTaximeterConfig() {
		return getObject(PREF_TAXIMETER_CONFIG, TaximeterConfig.class);
	}

	public void setTaximeterConfig(TaximeterConfig taximeterConfig) {
		putObject(PREF_TAXIMETER_CONFIG, taximeterConfig);
	}

	public Location getLastLocation() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Location.class, new LocationJsonDeserializer());
		// The Location deserializer is needed because the plain Gson helper has no adapter for
		// Location; with no stored JSON, Gson returns null here.
		Location result = gsonBuilder.create().fromJson(getString(PREF_LAST_LOCATION), Location.class);
		
		return result;
	}

	public void setLastLocation(Location location) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Must stay paired with LocationJsonSerializer so the JSON this writes is what
		// getLastLocation's deserializer reads back.
		gsonBuilder.registerTypeAdapter(Location.class, new LocationJsonSerializer());
		putString(PREF_LAST_LOCATION, gsonBuilder.create().toJson(location));
	}

	public boolean getShowMobileNetworkDataDisabledAlert() {
	    return prefs.getBoolean(PREF_SHOW_MOBILE_NETWORK_DATA_DISABLED_ALERT, true);
	}
	
	public void setShowMobileNetworkDataDisabledAlert(boolean value) {
	    putBoolean(PREF_SHOW_MOBILE_NETWORK_DATA_DISABLED_ALERT, value);
	}
	
	public String getLastPropertiesContent() {
		return getString(PREF_LAST_PROPERTIES_CONTENT, null);
	}
	
	public void setLastPropertiesContent(String value) {
		putString(PREF_LAST_PROPERTIES_CONTENT, value);
	}
	
	public long getLastPropertiesUpdateTime() {
		return prefs.getLong(PREF_LAST_PROPERTIES_UPDATE_TIME, 0L);
	}
	
	public void setLastPropertiesUpdateTime(long value) {
		prefs.edit().putLong(PREF_LAST_PROPERTIES_UPDATE_TIME, value).commit();
	}

	public List<TypedPref> getProfileItems() {
		Type listType = new TypeToken<ArrayList<TypedPref>>(){}.getType();
			
		List<TypedPref> result = getObject(PREF_PROFILE_ITEMS, listType, new ArrayList<TypedPref>());
	    
	    return result;
	}
	
	public void setProfileItems(List<TypedPref> profileItems) {
		putObject(PREF_PROFILE_ITEMS, profileItems);
	}	
	
	public boolean getShowMapOnHomeScreen() {
		return prefs.getBoolean(PREF_SHOW_MAP_ON_HOME_SCREEN, false);
	}

	public void setShowMapOnHomeScreen(boolean showMapOnHomeScreen) {
		putBoolean(PREF_SHOW_MAP_ON_HOME_SCREEN, showMapOnHomeScreen);
	}

	public boolean getAllowDisableAutoTime() {
		// Stored as a string, since it arrives through the remote properties; "false" when absent
		// or cleared by that update.
		String allowDisableAutoTimeStr = prefs.getString(PREF_ALLOW_DISABLE_AUTO_TIME, "false");
		
		// Spaces and case are ignored, so " TRUE " is true while any text other than "true", such
		// as "yes", is false.
		boolean allowDisableAutoTime = allowDisableAutoTimeStr.trim().equalsIgnoreCase("true");
		
		return allowDisableAutoTime;
	}
	
	public boolean getUseGlobalLocation() {
		// An absent key gives "", handed to BooleanUtil with true as its fallback.
		String useGlobalLocationStr = prefs.getString(PREF_USE_GLOBAL_LOCATION, "");
		
		boolean result = BooleanUtil.toBoolean(useGlobalLocationStr, true);
		
		return result;
	}
	
	public boolean getTaximeterSendLogs() {
		// Same string test as getAllowDisableAutoTime: only a trimmed, case-insensitive "true"
		// enables sending logs.
		String sendLogsStr = prefs.getString(PREF_TAXIMETER_SEND_LOGS, "");
		
		boolean sendLogsResult = sendLogsStr.trim().equalsIgnoreCase("true");
		
		return sendLogsResult;
	}

	/**
	 * TaximeterJobData holds Location fields, so the Location deserializer is registered. The
	 * plain getObject helper would not handle them. Its transient baseline location is kept too:
	 * only static fields are left out.
	 */
	public TaximeterJobData getTaximeterJobData() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.excludeFieldsWithModifiers(Modifier.STATIC);
		gsonBuilder.registerTypeAdapter(Location.class, new LocationJsonDeserializer());
		
		String json = getString(PREF_TAXIMETER_JOB_DATA);
		
		// When nothing is stored the JSON string is null and Gson returns null, so callers get
		// null and not an empty object.
		TaximeterJobData result = gsonBuilder.create().fromJson(json, TaximeterJobData.class);
		
		return result;
	}
	
	public void setTaximeterJobData(TaximeterJobData value) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Uses the same modifier setting as getTaximeterJobData, so the fields written here match
		// the fields read back.
		gsonBuilder.excludeFieldsWithModifiers(Modifier.STATIC);
		gsonBuilder.registerTypeAdapter(Location.class, new LocationJsonSerializer());
		
		String json = gsonBuilder.create().toJson(value);
		
		putString(PREF_TAXIMETER_JOB_DATA, json);
	}

	public TaximeterJobData getTaximeterSnapshot() {
		// Same Gson setup as getTaximeterJobData, so one TaximeterJobData shape serves both the
		// live job and its snapshot.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.excludeFieldsWithModifiers(Modifier.STATIC);
		gsonBuilder.registerTypeAdapter(Location.class, new LocationJsonDeserializer());
		
		String json = getString(PREF_TAXIMETER_SNAPSHOT);
		
		TaximeterJobData result = gsonBuilder.create().fromJson(json, TaximeterJobData.class);
		
		return result;
	}
	
	public void setTaximeterSnapshot(TaximeterJobData value) {
		// Mirrors setTaximeterJobData but writes under the snapshot key, so saving a snapshot
		// leaves the live job data as it was.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.excludeFieldsWithModifiers(Modifier.STATIC);
		gsonBuilder.registerTypeAdapter(Location.class, new LocationJsonSerializer());
		
		String json = gsonBuilder.create().toJson(value);
		
		putString(PREF_TAXIMETER_SNAPSHOT, json);
	}

	public Double getTaximeterTotalCostSnapshot() {
		// Unlike getDouble, a missing value gives null here instead of a default.
		Double result = null;
		String value = getString(PREF_TAXIMETER_TOTAL_COST_SNAPSHOT);
		
		if (value != null) {
			// A stored string that is not a number makes Double.valueOf throw
			// NumberFormatException.
			result = Double.valueOf(value);
		}
		
		return result;
	}
	
	public void setTaximeterTotalCostSnapshot(Double value) {
		// A null total removes the stored value, which makes the getter return null again.
		String stringValue = (value == null) ? null : value.toString();
		
		putString(PREF_TAXIMETER_TOTAL_COST_SNAPSHOT, stringValue);
	}
	
	public boolean isTaximeterSnapshotCancelable() {
	    // False when the key is absent.
	    return getBoolean(PREF_TAXIMETER_SNAPSHOT_CANCELABLE);
	}
	
	public void setTaximeterSnapshotCancelable(boolean value) {
	    putBoolean(PREF_TAXIMETER_SNAPSHOT_CANCELABLE, value);
	}

	public String getMapKey() {
		return getString(PREF_MAP_KEY, "");
	}
	
	public void setMapKey(String value) {
		putString(PREF_MAP_KEY, value);
	}
	
	public boolean isPlayPendencyBeep() {
		return getBoolean(PREF_PLAY_PENDENCY_BEEP, true);
	}
	
	public void setPlayPendencyBeep(boolean value) {
		putBoolean(PREF_PLAY_PENDENCY_BEEP, value);
	}
	
	public boolean isShowPaTab() {
		return getBoolean(PREF_SHOW_PA_TAB, true);
	}
	
	public void setShowPaTab(boolean value) {
		putBoolean(PREF_SHOW_PA_TAB, value);
	}

	public boolean isShowMenuCheckout() {
		return getBoolean(PREF_SHOW_MENU_CHECKOUT, false);
	}
	
	public void setShowMenuCheckout(boolean value) {
		putBoolean(PREF_SHOW_MENU_CHECKOUT, value);
	}

	public boolean isShowMenuMechanics() {
		return getBoolean(PREF_SHOW_MENU_MECHANICS, false);
	}
	
	public void setShowMenuMechanics(boolean value) {
		putBoolean(PREF_SHOW_MENU_MECHANICS, value);
	}

	public boolean isShowMenuCreditCard() {
		return getBoolean(PREF_SHOW_MENU_CREDIT_CARD, false);
	}
	
	public void setShowMenuCreditCard(boolean value) {
		putBoolean(PREF_SHOW_MENU_CREDIT_CARD, value);
	}

	public boolean isShowMenuMyAccount() {
		return getBoolean(PREF_SHOW_MENU_MY_ACCOUNT, false);
	}
	
	public void setShowMenuMyAccount(boolean value) {
		putBoolean(PREF_SHOW_MENU_MY_ACCOUNT, value);
	}

	
	public List<String> getCreditCardNetworks() {
		Type listType = new TypeToken<ArrayList<String>>(){}.getType();
			
		// The TypeToken keeps String elements; an absent key gives a new empty list.
		List<String> result = getObject(PREF_CREDIT_CARD_NETWORKS, listType, new ArrayList<String>());
	    
	    return result;
	}
	
	public void setCreditCardNetworks(List<String> value) {
		putObject(PREF_CREDIT_CARD_NETWORKS, value);
	}

	
	public List<CreditCardValues> getCreditCards() {
		Type listType = new TypeToken<ArrayList<CreditCardValues>>(){}.getType();
			
		// The TypeToken lets Gson rebuild each element as a CreditCardValues object instead of a
		// generic map.
		List<CreditCardValues> result = getObject(PREF_CREDIT_CARDS, listType, new ArrayList<CreditCardValues>());
	    
	    return result;
	}
	
	public void setCreditCards(List<CreditCardValues> value) {
		putObject(PREF_CREDIT_CARDS, value);
	}

	public String getMenuLink() {
		return getString(PREF_MENU_LINK, "");
	}
	
	public void setMenuLink(String value) {
		putString(PREF_MENU_LINK, value);
	}
	
	public int getRideStartedSendLocationInterval() {
		// The stored string is passed to IntegerUtil unscaled, unlike getSendLocationInterval,
		// with RIDE_STARTED_SEND_LOCATION_INTERVAL_DEFAULT as its fallback.
		return IntegerUtil.toInteger(getString(PREF_RIDE_STARTED_SEND_LOCATION_INTERVAL), RIDE_STARTED_SEND_LOCATION_INTERVAL_DEFAULT);
	}

	public boolean isMIUIDontAskPopupBackground() {
		return getBoolean(PREF_MIUI_DONT_ASK_POPUP_BACKGROUND, false);
	}
	
	public void setMIUIDontAskPopupBackground(boolean value) {
		putBoolean(PREF_MIUI_DONT_ASK_POPUP_BACKGROUND, value);
	}
	
	public void setShowCarQueue(boolean value) {
		putBoolean(PREF_SHOW_CAR_QUEUE, value);
	}

	public boolean isShowCarQueue() {
		return getBoolean(PREF_SHOW_CAR_QUEUE, false);
	}

	public int getCarQueueUpdateInterval() {
		// Read with getInt to match putInteger in the setter; 10 when absent.
		return prefs.getInt(PREF_CAR_QUEUE_UPDATE_INTERVAL, 10);
	}

	public void setCarQueueUpdateInterval(Integer value) {
		// A null value removes the key, so the getter falls back to 10.
		putInteger(PREF_CAR_QUEUE_UPDATE_INTERVAL, value);
	}

	public void setCarQueueAdmin(boolean value) {
		putBoolean(PREF_CAR_QUEUE_ADMIN, value);
	}

	public boolean isCarQueueAdmin() {
		return getBoolean(PREF_CAR_QUEUE_ADMIN, false);
	}

	public void setShowMenuTrackCar(boolean value) {
		putBoolean(PREF_SHOW_MENU_TRACK_CAR, value);
	}

	public boolean isShowMenuTrackCar() {
		return getBoolean(PREF_SHOW_MENU_TRACK_CAR, false);
	}

}
