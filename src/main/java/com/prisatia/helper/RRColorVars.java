/*
 * Holds the app's configurable look and feature switches as public String fields on one shared
 * object. Colors are kept as "#rrggbb" text that the view classes pass to Color.parseColor,
 * switches are "Y"/"N" strings, and counts and action codes are strings too. Other code writes
 * these fields, and the views read them through getInstance while they are being constructed, so
 * the values must be in place before those views are created.
 */
package com.prisatia.helper;

public class RRColorVars {

    /**
     * Created eagerly during class initialization, so getInstance never returns null and every
     * caller shares this one object.
     */
    private static RRColorVars ourInstance = new RRColorVars();

    // Main colors
    public String color_homeAreaB = "#ffffff";
    public String color_homeAreaBReward = "#ffffff";
    public String color_homeAreaATextView = "#ffffff";

    public String color_main = "#ffffff";
    public String color_warning = "#ffffff";

    // Top of various lists
    public String color_list_top_override_flag = "N";
    /**
     * The list top defaults to white text on black, unlike the mostly white defaults around it.
     */
    public String color_list_top_background = "#000000";
    public String color_list_top_text = "#ffffff";
    public String color_list_hdrLine1 = "#ffffff";
    public String color_list_hdrLine2 = "#ffffff";
    public String color_list_background = "#ffffff";
    public String color_list_divider = "#ffffff";
    public String color_main_background = "#ffffff";
    public String color_cal_hdr1 = "#ffffff";
    public String color_inputbox_text = "#000000";
    public String color_inputbox_background = "#ffffff";
    /**
     * RREditTextMain compares this field to "Y"; the default "#000000" does not match, so edit
     * boxes use color_main for their text unless the field is set to exactly "Y".
     */
    public String color_inputbox_custom = "#000000";

    // Homescreen
    public String color_banner2_background = "#ffffff";
    public String color_banner2_text = "#ffffff";

    // Button
    public String color_button_shading = "Y";
    public String color_b_text = "#ffffff";
    public String color_b_background_top = "#ffffff";
    public String color_b_background_bottom = "#ffffff";

    // Side menu Buttons
    public String color_homeAreaAButton_text = "#ffffff";
    public String color_homeAreaAButton_background_top = "#ffffff";
    public String color_homeAreaAButton_background_bottom = "#ffffff";

    // Middle menu Buttons
    public String color_homeAreaCButton_text = "#ffffff";
    /**
     * Read by the homeAreaC button classes for the text, gradient top and gradient bottom; the
     * oval variant uses background_top for both gradient stops.
     */
    public String color_homeAreaCButton_background_top = "#ffffff";
    public String color_homeAreaCButton_background_bottom = "#ffffff";

    // color link override
    public String color_colorlink_flag = "N";
    public String color_colorlink = "#000000";
    public String color_visit_bankedavail = "#000000";


    // Middle row buttons
    public String homeareac_button3_override = "N";
    public String homeareac_button3_action = "0";
    public String homeareac_button3_desc = "";
    public String homeareac_button3_http = "";
    public String homeareac_button4_override = "N";
    public String homeareac_button4_action = "0";
    public String homeareac_button4_desc = "";
    public String homeareac_button4_http = "";


    // Main page extra button
    public String mp_extrabutton_flag = "N";
    public String mp_extrabutton_wording = "";
    public String mp_extrabutton_http = "";



    // Product menu
    public String productmenu_option = "";
    public String productmenu_option_http = "";




    // Geofencing and beacon flags
    public String ab_geo_use = "N";
    public String ab_beacon_use = "N";



    /**
     * Flags use "Y"/"N", and counts such as specials_count are kept as decimal text rather than
     * ints.
     */
    public String specials_showbadge = "N";
    public String specials_count = "0";


    public String gc_donotrequire_accesscode = "N";


    /**
     * Private, so no other class can create a second instance.
     */
    private RRColorVars() {
    }

    public static RRColorVars getInstance() {
        return ourInstance;
    }

    /**
     * Always throws, so clone cannot produce a copy of the shared instance either.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
