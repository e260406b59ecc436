/*
 * Holds the short parameter names used as map keys by DeviceInfo and TrackingParams and as names
 * in their serialized query strings. The existing comments group them into visitor, navigation,
 * extra, cart, cart-item, type, ad-type and placement sets, followed by ungrouped constants. The
 * fields are public static but not final, so any code can reassign one, and every later read or
 * write with that key then uses the new name. Several constants from ID_COMMANDC onward have
 * values equal to their own names.
 */
package com.a.tracking;

public final class ParamKeys {

	/** Visiteur */
	public static String LANGUAGE = "lng";
	/**
	 * DeviceInfo stores the normalized Build.MODEL under this key.
	 */
	public static String MODEL = "mdl";
	/**
	 * Holds a value like "[android]-[4.4.2]".
	 */
	public static String OS_NAME = "os";
	/**
	 * setChannel writes "wifi", "gsm" or "offline" under this key.
	 */
	public static String CHANNEL = "cn";
	/**
	 * Holds the bracketed, normalized app version name.
	 */
	public static String APP_VERSION = "apvr";
	/**
	 * Holds the advertising ID or the Android ID, depending on DeviceInfo's lookup mode.
	 */
	public static String CLIENT_ID = "idclient";
	/**
	 * hasSession checks only for the presence of this key.
	 */
	public static String SESSION_ID = "s2";
	public static String SESSION_TOKEN = "s";
	/**
	 * Written by TrackingParams.setPlacement.
	 */
	public static String PLACEMENT = "p";
	public static String PID = "pid";
	public static String PCHAP = "pchap";
	public static String PIDT = "pidt";

	/** Navigation */
	public static String NA = "na";
	public static String HL = "hl";
	public static String XTO = "xto";
	public static String X = "x";
	public static String F = "f";
	public static String MC = "mc";
	public static String NP = "np";
	public static String CLICK = "clic";
	public static String TYPE = "type";
	public static String ATI = "ati";
	public static String ATC = "atc";
	public static String PUB = "pub";
	public static String PLAYER = "plyr";
	public static String ADDRESS = "a";
	public static String REFRESH = "rfsh";

	/** Informations subsidiaries */
	public static String M1 = "m1";
	public static String M3 = "m3";
	public static String M4 = "m4";
	public static String M5 = "m5";
	public static String M6 = "m6";
	public static String M7 = "m7";
	public static String M8 = "m8";

	/** Panier */
	public static String ID_CART = "idcart";
	public static String CMD = "cmd";
	public static String ROIMT = "roimt";
	public static String MTHT = "mtht";
	public static String MTTTC = "mtttc";
	public static String FP = "fp";
	public static String FPHT = "fpht";
	public static String TAX = "tax";
	public static String MP = "mp";
	public static String DL = "dl";
	public static String ST = "st";
	public static String NEW_CUSTOMER = "newcus";

	/** Remplissage variables struct panier */
	public static String PCD = "pcd";
	public static String PDT = "pdt";
	public static String QTE = "qte";
	public static String MT = "mt";
	public static String DSC = "dsc";
	public static String DSC_HT = "dscht";
	public static String PCODE = "pcode";

	/** Types des variables */
	public static String INT_TYPE = "INT";
	public static String N_TYPE = "N";
	public static String T_TYPE = "T";
	public static String S_TYPE = "S";
	public static String A_TYPE = "A";

	/** AD TYPE */
	public static String AUDIO = "audio";
	public static String VIDEO = "video";
	public static String ANIMATION = "animation";

	/** Placement */
	public static String INT = "int";
	public static String EXT = "ext";
	
	public static String 	ID_COMMANDC					= 	"ID_COMMANDC";
	public static String 	PRODUCT_NAME				= 	"PRODUCT_NAME";		
	public static String 	QUANTITY					= 	"QUANTITY";
	public static String 	PRICE						= 	"PRICE";
	public static String 	PRICE_TAXES					= 	"PRICE_TAXES";
	public static String 	TAXES 						= 	"TAXES";
	public static String 	DS							= 	"DS";
	public static String 	DSCC						= 	"DSCC";		
	public static String 	DISCOUNT_CODE				= 	"DISCOUNT_CODE";	
	
	public static String 	O							=	"o";		
	public static String 	GY							=	"gy";		
	public static String	GX							=  	"gx";
	
	/**
	 * Holds "[brand]-[model]" with non-word characters removed.
	 */
	public static String	DEVICE_MARK					=	"mfmd";
	public static String	STC							=	"stc";
	public static String	AN							=	"an";
		
	public static String	AD_TYPE						=	"at";
	public static String	AC							=	"ac";
	/**
	 * Holds a "widthxheight" pixel string.
	 */
	public static String	RESOLUTION					=	"r";
	
	public static String	PTYPE						=	"ptype";
	public static String	FLD							=	"fld";
	public static String	LCH							=	"lch";
	public static String	REFSTORE					=	"refstore";
	public static String	DSLU						=	"dslu";
	public static String	TIMESTAMP					=	"ts";
		
}
