/*
 * Holds app-wide flags, integer codes for languages, screen modes, themes and personalities,
 * per-tone timing tables, and a few static helpers. A raw tone value is turned into a position in
 * AW_TONES by getIndexForTone, and getSFXDuration uses that position to read from the duration
 * table picked by personality, so every duration table follows the AW_TONES order.
 * loadScaledBitmap decodes a resource twice, first for its size only and then subsampled by a
 * factor from calculateInSampleSize. getDeviceName builds a "Manufacturer model" string from Build
 * fields, and supportsOptimizedScroll compares it with the device name constants.
 */
package com.eltelor.furby;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

public class Constants {	
	public static final boolean DEBUG = false;
	public static final boolean LOGCAT = true;
	
	public static final boolean USE_ANALYTICS = true;	
	
	/**
	 * Language codes run 0 to 16 with no gaps, one per language.
	 */
	public static final int ENGLISH = 0;
	public static final int FRENCH = 1;
	public static final int CHINESE = 2;
	public static final int JAPANESE = 3;
	public static final int SPANISH = 4;
	public static final int GERMAN = 5;
	public static final int DUTCH = 6;
	public static final int RUSSIAN = 7;
	public static final int KOREAN = 8;
	public static final int DANISH = 9;
	public static final int FINNISH = 10;
	public static final int NORWEGIAN = 11;
	public static final int SWEDISH = 12;
	public static final int POLISH = 13;
	public static final int TURKISH = 14;
	public static final int PORTUGUESE = 15;
	public static final int ITALIAN = 16;
	
	public static final int VERSION_CODE = 17;
	
	/**
	 * These strings are compared exactly, case included, with the output of getDeviceName, so each
	 * must match its "Manufacturer model" form; HTC_EVO_V has no space, so it can only match
	 * through the branch that returns the model alone.
	 */
	public static final String GALAXY_S2 = "Samsung SAMSUNG-SGH-I777";
	public static final String GALAXY_S3 = "Samsung GT-I9300";
	public static final String GALAXY_S3_VERIZON_SCH_I535 = "Samsung SCH-I535";
	public static final String MOTOROLA_RAZR = "Motorola XT910";
	public static final String NEXUS_7 = "Asus Nexus 7";
	public static final String GALAXY_NOTE = "Samsung GT-N7000";
	public static final String HTC_EVO_V = "HTCEVOV4G";
	public static final String GALAXY_TAB2_10_1 = "Samsung GT-P5110";
	static final String[] BOOM_COUNTRY_CODES = { "US","GB","AU","SG","HK","CA" };
	static final String[] BOOM_LANGUAGE_CODES = {"en"};

	static final float ASPECT_RATIO_LAYOUT = 1.5f;
	/**
	 * Bounds the scan in getIndexForTone, so it must not exceed AW_TONES.length; it equals the 55
	 * values listed there.
	 */
	static final int NUM_AW_TONES = 55;
	/**
	 * Colors are ARGB ints: 0xFF000000 is fully opaque black, and Color.rgb gives an opaque color
	 * from the three channels.
	 */
	static final int SPRING_COLOR = 0xFF000000;
	static final int VALENTINES_COLOR = 0xFF000000;
	static final int HOLIDAY_COLOR = Color.rgb(62, 0, 163);
	static final int BASE_COLOR = 0xFF000000;
	static final int SPRING_DOODLE_COLOR = Color.rgb( 86, 35, 97 );
	static final int VALENTINES_DOODLE_COLOR = Color.rgb( 17, 56, 150 );
	static final int HOLIDAY_DOODLE_COLOR = Color.rgb( 0, 255, 255 );
	
	static final boolean SPRING_OFF = false;
	static final boolean VALENTINES_OFF = false;
	static final boolean HOLIDAY_OFF = false;
	static final boolean SUMMER_OFF = false;
	static final boolean FALL_OFF = false;
	static final boolean BASE_OFF = false;
	static final boolean ALL_OFF = false;
	
	static final int DEFAULT_THEME = 5;
	static final int THEMES_OFF = -1;
	
	/**
	 * Mode codes are declared out of order, but TRANSLATOR_MODE fills the gap at 3, so each value
	 * from 0 to 13 is used once.
	 */
	static final int TRANSLATOR_MODE = 3;
	static final int LANDING_MODE = 0;
	static final int PANTRY_MODE = 1;
	static final int DELI_MODE = 2;
	static final int DICTIONARY_MODE = 4;
	static final int VIDEO_MODE = 5;
	static final int FURBULATOR_MODE = 6;
	static final int FURBYOKE_MODE = 7;
	static final int SLEEP_MODE = 8;
	static final int SETTINGS_MODE = 9;
	static final int INFO_MODE = 10;
	static final int LEARNMORE_MODE = 11;
	static final int PRIVACYPOLICY_MODE = 12;
	static final int BOOM_MODE = 13;
	
   
	/**
	 * Theme codes run 0 to 5.
	 */
	static final int BASE_THEME = 0;
	static final int HOLIDAY_THEME = 1;
	static final int VALENTINES_THEME = 2;
	static final int SPRING_THEME = 3;
	static final int SUMMER_THEME = 4;
	static final int FALL_THEME = 5;
	
	
	static final boolean SHLEEP_ON = true;
	static final boolean VIDEO_ON = true;
	static final boolean FURBULATOR_ON = true;
	
	
	/**
	 * Personality codes 900 to 911 are the case labels in getSFXDuration; any other value falls
	 * through to MAX_SFX_DURATION there.
	 */
	static final int BASE = 900;
	static final int PRINCESS = 901;
	static final int DIVA = 902;
	static final int WARRIOR = 903;
	static final int JOKER = 904;
	static final int GOSSIP_QUEEN = 905;
	static final int SNUGGLEBY = 906;
	static final int SASSBY = 907;
	static final int SCOFFBY = 908;
	static final int CHUCKLEBY = 909;
	static final int GASSBY = 910;
	static final int LATEBY = 911;
	
	
	/**
	 * Tone values in ascending order with no repeats; a tone's position here, not its value, is
	 * the index used by RETURN_DELAY_AFTER_ACK and every SFX duration table.
	 */
	static final int[] AW_TONES = { 350, 352, 353, 354, 355, 356, 358, 359, 360, 361, 368, 370, 371, 372, 373, 374, 376, 377, 378, 379,
	                                  380, 382, 383, 384, 385, 386, 388, 389, 390, 391, 392, 394, 395, 396, 397, 398, 400, 401, 402, 403,
	                                  410, 412, 413, 414, 415, 416, 417, 418, 419, 420, 421, 422, 423, 424, 425 };
	
	/**
	 * Unlike most of the tables here, this and RETURN_DELAY_AFTER_ACK are instance fields, so they
	 * are reached through a Constants object rather than through the class.
	 */
	final int[] REACTIONS = { 0, 864, 879, 880, 865, 0 };
	
	// Delay per tone, indexed like AW_TONES
	final float[] RETURN_DELAY_AFTER_ACK = { 3.1f, 1.3f, 1.5f, 1.5f, 2.0f, 2.6f, .9f, 1.9f, 1.7f, 2.3f, 3.0f, .9f, 1.9f, 1.6f, 2.3f, 2.6f,
        1.2f, 1.9f, 1.7f, 2.3f, 2.5f, 1.4f, 2.1f, 2.2f, 2.4f, 2.4f, 1.0f, 1.1f, 1.2f, 1.4f, 2.5f, 1.1f, 1.9f, 1.9f, 2.3f, 3.1f, 1.2f, 2.5f,
        2.2f, 2.8f, 3.6f, 1.7f, 2.7f, 2.6f, 3.0f, 2.6f, 1.2f, 2.5f, 2.2f, 2.9f, 4.7f, 2.3f, 2.8f, 2.5f, 3.7f };
	
	/**
	 * Read by getSFXDuration for BASE; like the other duration tables it has one entry per
	 * AW_TONES position, 55 in all.
	 */
	static final float BASE_SFX_DURATION[] = { 2.789f, 2.410f, 2.481f, 3.040f, 2.913f, 2.511f, 2.132f, 2.203f, 2.762f, 2.635f, 2.789f,
		2.410f, 2.481f, 3.040f, 2.913f, 2.462f, 2.083f, 2.154f, 2.713f, 2.586f, 2.860f, 2.481f, 2.552f, 3.111f, 2.984f, 2.494f,
		2.115f, 2.186f, 2.745f, 2.618f, 2.612f, 2.233f, 2.304f, 2.863f, 2.736f, 2.698f, 2.319f, 2.390f, 2.949f, 2.822f, 3.191f,
		2.812f, 2.883f, 3.442f, 3.315f, 2.159f, 1.780f, 1.851f, 2.410f, 2.283f, 3.127f, 2.748f, 2.819f, 3.378f, 3.251f};

	static final float PRINCESS_SFX_DURATION[] = { 3.043f, 2.580f, 2.098f, 2.166f, 2.934f, 2.880f, 2.417f, 1.935f, 2.003f, 2.771f, 2.903f, 2.440f, 1.958f,
		2.026f, 2.794f, 3.182f, 2.719f, 2.237f, 2.305f, 3.073f, 3.358f, 2.895f, 2.413f, 2.481f, 3.249f, 2.984f, 2.521f, 2.039f,
		2.107f, 2.875f, 3.089f, 2.626f, 2.144f, 2.212f, 2.980f, 3.106f, 2.643f, 2.161f, 2.229f, 2.997f, 3.205f, 2.742f, 2.260f,
		2.328f, 3.096f, 2.964f, 2.501f, 2.019f, 2.087f, 2.855f, 3.089f, 2.626f, 2.144f, 2.212f, 2.980f};

	static final float DIVA_SFX_DURATION[] = { 2.789f, 2.760f, 2.261f, 2.504f, 2.297f, 2.439f, 2.408f, 1.911f, 2.154f, 1.947f, 2.428f,
		2.399f, 1.900f, 2.143f, 1.936f, 2.679f, 2.650f, 2.151f, 2.394f, 2.187f, 2.774f, 2.745f, 2.246f, 2.489f, 2.282f, 2.120f,
		2.091f, 1.592f, 1.835f, 1.628f, 2.429f, 2.400f, 1.901f, 2.144f, 1.937f, 2.314f, 2.285f, 1.786f, 2.029f, 1.822f, 3.271f,
		3.242f, 2.743f, 2.986f, 2.779f, 2.248f, 2.219f, 1.720f, 1.963f, 1.756f, 3.793f, 3.764f, 3.265f, 3.508f, 3.301f};

	static final float WARRIOR_SFX_DURATION[] ={  4.600f, 1.900f, 2.700f, 2.400f, 3.500f, 4.100f, 1.300f, 2.200f, 1.800f, 3.000f, 4.500f, 1.700f, 2.600f,
		2.200f, 3.400f, 4.100f, 1.300f, 2.200f, 1.800f, 3.000f, 4.000f, 1.200f, 2.100f, 1.700f, 2.900f, 3.900f, 1.100f, 2.000f,
		1.600f, 2.800f, 4.000f, 1.200f, 2.100f, 1.700f, 2.900f, 4.600f, 1.900f, 2.800f, 2.400f, 3.600f, 5.100f, 2.300f, 3.200f,
		2.800f, 4.000f, 4.100f, 1.400f, 2.300f, 1.900f, 3.100f, 6.200f, 3.500f, 4.300f, 4.000f, 5.200f};

	static final float JOKER_SFX_DURATION[] = { 2.694f, 1.722f, 2.997f, 2.734f, 3.352f, 3.113f, 2.141f, 3.416f, 3.153f, 3.771f, 3.109f,
		2.137f, 3.412f, 3.149f, 3.767f, 3.128f, 2.156f, 3.431f, 3.168f, 3.786f, 3.265f, 2.293f, 3.568f, 3.305f, 3.923f, 2.274f,
		1.302f, 2.577f, 2.314f, 2.932f, 3.144f, 2.172f, 3.447f, 3.184f, 3.802f, 3.656f, 2.684f, 3.959f, 3.696f, 4.314f, 3.888f,
		2.916f, 4.191f, 3.928f, 4.546f, 3.705f, 2.733f, 4.008f, 3.745f, 4.363f, 2.524f, 1.552f, 2.827f, 2.564f, 3.182f};

	static final float GOSSIPQUEEN_SFX_DURATION[] = { 2.201f, 1.699f, 1.951f, 2.790f, 2.031f, 2.381f, 1.879f, 2.131f, 2.970f, 2.211f, 2.190f,
		1.688f, 1.940f, 2.779f, 2.020f, 2.213f, 1.711f, 1.963f, 2.802f, 2.043f, 3.119f, 2.617f, 1.329f, 3.708f, 2.949f, 1.886f,
		1.384f, 1.636f, 2.475f, 1.716f, 2.765f, 2.263f, 2.515f, 3.354f, 2.595f, 2.497f, 1.995f, 2.247f, 3.086f, 2.327f, 3.522f,
		3.020f, 3.272f, 4.111f, 2.327f, 2.335f, 1.833f, 2.085f, 2.924f, 2.165f, 2.527f, 2.025f, 2.277f, 3.116f, 2.357f};

	static final float SNUGGLEBY_SFX_DURATION[] = { 1.142f, 6.269f, 1.242f, 4.287f, 1.287f, 2.872f, 3.369f, 0.544f, 0.671f, 0.671f, 7.573f, 3.927f,
		1.456f, 1.446f, 1.092f, 5.335f, 4.721f, 1.816f, 2.786f, 1.287f, 0.399f, 1.325f, 1.773f, 1.773f, 1.773f, 1.165f, 3.616f,
		0.702f, 0.900f, 0.388f, 2.872f, 3.369f, 1.289f, 0.544f, 0.671f, 3.616f, 0.900f, 1.242f, 1.242f, 1.152f, 4.721f, 2.513f,
		3.623f, 4.661f, 1.051f, 2.872f, 0.544f, 0.544f, 0.671f, 0.671f, 0.671f, 0.671f, 0.671f, 0.671f, 0.671f};

	
	static final float SASSBY_SFX_DURATION[] = { 3.648f, 0.716f, 1.071f, 3.488f, 1.143f, 2.377f, 0.928f, 0.928f, 0.928f, 0.928f, 2.092f, 1.630f, 3.170f,
		0.714f, 1.114f, 1.300f, 1.782f, 3.033f, 0.816f, 2.256f, 1.731f, 1.300f, 1.782f, 2.649f, 2.649f, 1.713f, 1.071f, 0.603f,
		1.114f, 0.576f, 1.731f, 2.524f, 1.782f, 2.176f, 3.033f, 2.176f, 0.716f, 1.071f, 0.603f, 0.576f, 1.300f, 3.648f, 3.033f,
		1.803f, 3.488f, 2.296f, 0.928f, 0.928f, 0.928f, 0.928f, 1.644f, 1.644f, 1.644f, 1.644f, 1.644f};
	
	static final float SCOFFBY_SFX_DURATION[] = { 1.460f, 1.527f, 1.544f, 2.463f, 1.019f, 1.540f, 0.511f, 0.585f, 0.585f, 0.585f, 1.527f, 1.861f, 1.286f,
		0.952f, 0.585f, 2.499f, 1.360f, 3.103f, 4.131f, 1.738f, 2.499f, 1.738f, 1.738f, 1.738f, 4.944f, 1.301f, 3.472f, 1.527f,
		0.993f, 1.544f, 2.499f, 3.103f, 1.222f, 0.460f, 0.460f, 1.527f, 1.861f, 0.993f, 1.544f, 1.199f, 3.089f, 4.758f, 4.131f,
		2.571f, 2.485f, 0.585f, 0.585f, 0.585f, 0.585f, 0.585f, 0.858f, 0.858f, 0.858f, 0.858f, 0.858f};
	
	static final float CHUCKLEBY_SFX_DURATION[] = { 1.641f, 1.951f, 1.547f, 2.058f, 0.883f, 3.951f, 1.467f, 1.664f, 1.176f, 1.037f, 1.547f, 3.505f,
		2.849f, 0.883f, 1.005f, 2.014f, 1.899f, 4.295f, 4.928f, 2.986f, 2.014f, 1.899f, 3.075f, 1.868f, 1.892f, 5.837f, 2.005f,
		1.951f, 2.849f, 2.014f, 2.936f, 1.899f, 1.868f, 2.560f, 1.892f, 1.857f, 5.837f, 2.005f, 2.308f, 1.075f, 3.075f, 2.058f,
		4.295f, 4.928f, 3.455f, 1.381f, 1.381f, 1.381f, 1.381f, 1.381f, 3.951f, 3.951f, 5.586f, 2.579f, 2.579f};
	
	static final float GASSBY_SFX_DURATION[] = { 3.466f, 1.682f, 2.331f, 0.734f, 1.166f, 1.211f, 1.525f, 2.235f, 0.999f, 0.660f, 1.682f, 6.804f, 1.194f,
		1.685f, 1.166f, 1.535f, 1.383f, 1.979f, 1.556f, 1.192f, 1.525f, 1.535f, 1.383f, 0.433f, 1.192f, 1.969f, 1.276f, 0.949f,
		1.941f, 0.323f, 1.535f, 1.383f, 1.192f, 2.374f, 0.660f, 1.276f, 0.949f, 1.134f, 0.734f, 0.323f, 1.979f, 1.196f, 1.873f,
		2.331f, 1.748f, 1.414f, 1.414f, 0.660f, 0.660f, 0.660f, 0.894f, 0.894f, 0.894f, 0.894f, 0.894f};
	
	static final float LATEBY_SFX_DURATION[] = { 1.793f, 2.517f, 1.409f, 1.518f, 1.379f, 0.727f, 1.731f, 1.495f, 1.885f, 1.885f, 1.626f, 1.170f,
		1.738f, 2.428f, 1.518f, 2.903f, 3.050f, 1.569f, 1.728f, 2.655f, 1.731f, 1.067f, 1.067f, 1.247f, 1.247f, 1.946f, 2.269f,
		0.900f, 3.837f, 1.518f, 1.371f, 1.647f, 1.323f, 1.100f, 2.400f, 2.825f, 1.243f, 1.170f, 2.269f, 3.837f, 3.050f, 1.899f,
		3.894f, 2.655f, 2.517f, 2.903f, 2.903f, 1.885f, 1.885f, 1.885f, 1.047f, 1.047f, 1.047f, 1.047f, 1.047f};
	
	// Fallback durations for unknown personalities
	static final float MAX_SFX_DURATION[] = { 4.615f, 2.760f, 2.997f, 3.040f, 3.542f, 4.092f, 2.417f, 3.416f, 3.153f, 3.771f, 4.499f, 2.440f, 3.412f,
		3.149f, 3.767f, 4.107f, 2.719f, 3.431f, 3.168f, 3.786f, 3.970f, 2.895f, 3.568f, 3.708f, 3.923f, 3.860f, 2.521f, 2.577f,
		2.745f, 2.932f, 3.970f, 2.626f, 3.447f, 3.354f, 3.802f, 4.638f, 2.684f, 3.959f, 3.696f, 4.314f, 5.072f, 3.242f, 4.191f,
		4.111f, 4.546f, 4.133f, 2.733f, 4.008f, 3.745f, 4.363f, 6.228f, 3.764f, 4.345f, 3.965f, 5.155f};
	
	/**
	 * Linear scan that returns the position of the tone in AW_TONES, e.g. 352 gives 1 and 368
	 * gives 10; a value not in the table, such as 351, gives -1.
	 */
	public static int getIndexForTone(int wf){
		for ( int i = 0 ; i < NUM_AW_TONES ; i++ ) {
			if ( wf == AW_TONES[i] ) {
				return i;
			}
		}
		// Callers that pass this -1 on to getSFXDuration would get an
		// ArrayIndexOutOfBoundsException, since that method does no bounds check.
		return -1;
	}
	
	/**
	 * Takes a position from getIndexForTone, not a raw tone value; for example, tone 368 maps to
	 * position 10, and with personality BASE this returns BASE_SFX_DURATION[10], which is 2.789f.
	 */
	public static float getSFXDuration( int tone , int personality ) {
		float r = 0f;
		switch( personality ) {
		case BASE:
			r = BASE_SFX_DURATION[tone];
			break;
			
		case PRINCESS:
			r = PRINCESS_SFX_DURATION[tone];
			break;
			
		case DIVA:
			r = DIVA_SFX_DURATION[tone];
			break;
			
		case WARRIOR:
			r = WARRIOR_SFX_DURATION[tone];
			break;
			
		case JOKER:
			r = JOKER_SFX_DURATION[tone];
			break;
			
		case GOSSIP_QUEEN:
			r = GOSSIPQUEEN_SFX_DURATION[tone];
			break;
		
		case SNUGGLEBY:
			r = SNUGGLEBY_SFX_DURATION[tone];
			break;
			
		case SASSBY:
			r = SASSBY_SFX_DURATION[tone];
			break;
		
		case SCOFFBY:
			r = SCOFFBY_SFX_DURATION[tone];
			break;
		
		case CHUCKLEBY:
			r = CHUCKLEBY_SFX_DURATION[tone];
			break;
		
		case GASSBY:
			r = GASSBY_SFX_DURATION[tone];
			break;
		
		case LATEBY:
			r = LATEBY_SFX_DURATION[tone];
			break;
		
		// Any value outside the personality codes, such as 0 or 912, reads the fallback table.
		default:
			r = MAX_SFX_DURATION[tone];
		}
		
		return r;
	}
	
	/**
	 * Decodes the resource once for its size and once for the pixels, so a large image never has
	 * to be loaded at full resolution.
	 */
	public static BitmapDrawable loadScaledBitmap( Resources res, int id, int targetWidth, int targetHeight ) {
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // With this flag the decode only fills outWidth and outHeight and returns no bitmap, so
	    // its result is ignored.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, id, options);
	    options.inSampleSize = Constants.calculateInSampleSize(options, targetWidth, targetHeight);
	    // Must be cleared before the second decode, or that call would also skip pixel decoding
	    // and return no bitmap.
	    options.inJustDecodeBounds = false;
	    @SuppressWarnings("deprecation")
		BitmapDrawable drawable = new BitmapDrawable( BitmapFactory.decodeResource(res, id, options) );
	    return drawable;
	}
	
	/**
	 * Picks a subsampling factor from the size stored by a bounds-only decode. Example: a
	 * 2000x1000 image for 500x400 is wider than tall, so the factor is round(1000/400) = 3;
	 * 2,000,000/9 is about 222,222 pixels, which is under the 400,000 cap, so 3 is returned.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    // Allows up to twice the requested pixel count after subsampling.
	    final float totalReqPixelsCap = 2 * (reqWidth * reqHeight);
	    final float totalPixels = width * height;

	    // if the dimensions are not too big then just scale exactly to match the requisite image size
		if ( width <= reqWidth && height <= reqHeight ) {
			// Returns 1, meaning no subsampling; smaller images are never scaled up here.
			return inSampleSize;
		}
		else {
			// Calculate ratios of height and width to requested height and width
			if ( width > height ) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			}
			else {
				// Math.round can give 0 when one side is much smaller than its request, e.g. width
				// 100 against 400; the loop below then divides by zero in float, gets Infinity,
				// and raises the factor to at least 1.
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}

	    // This offers some additional logic in case the image has a strange
	    // aspect ratio. For example, a panorama may have a much larger
	    // width than height. In these cases the total pixels might still
	    // end up being too large to fit into memory, so this will take that into account
	    while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap){
	        // Grows by one each step rather than by powers of two; the pixel estimate shrinks with
	        // the square of the factor.
	        inSampleSize++;
	    }

	    return inSampleSize;
	}

	
	/**
	 * Example: manufacturer "samsung" and model "GT-I9300" give "Samsung GT-I9300"; if the model
	 * already starts with the manufacturer name, only the model is returned. The startsWith check
	 * is case-sensitive.
	 */
	public static String getDeviceName() {
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  if (model.startsWith(manufacturer)) {
	    return capitalize(model);
	  } else {
	    return capitalize(manufacturer) + " " + model;
	  }
	}
	
	
	/**
	 * Null or empty input gives ""; otherwise only the first character is upper-cased and the rest
	 * is kept as it is.
	 */
	private static String capitalize(String s) {
	  if (s == null || s.length() == 0) {
	    return "";
	  }
	  char first = s.charAt(0);
	  if (Character.isUpperCase(first)) {
	    return s;
	  } else {
	    return Character.toUpperCase(first) + s.substring(1);
	  }
	} 

	/**
	 * True only when the device name equals one of the four listed constants exactly; every other
	 * device name gives false.
	 */
	static public boolean supportsOptimizedScroll(){
		String deviceName = Constants.getDeviceName();
		return deviceName.equals( Constants.GALAXY_S2 ) 
				|| deviceName.equals( Constants.GALAXY_NOTE ) ||
				deviceName.equals( Constants.NEXUS_7 ) ||
				deviceName.equals( Constants.HTC_EVO_V );
	}
}
