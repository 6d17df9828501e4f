/*
 * A plain holder of settings as strings, with "Y"/"N" flags, "#rrggbb" colors and text defaults.
 * Unlike RRColorVars it is not a singleton, so each new instance starts from these defaults.
 */
package com.prisatia.helper;

public class RRPunchVars {


    public String loaded = "N";


    public String iscustom = "N";
    public String punches_called = "Stamps";
    public String howitworks = "";
    public String howitworks_color = "#000000";
    public String howitworks_q_color = "#000080";
    public String bg_color = "#ffffff";
    public String offer_color = "#000000";
    public String offer_bg_color = "#ffffff";
    public String bg_isimage = "N";

    public String bonuspts = "0";
}
