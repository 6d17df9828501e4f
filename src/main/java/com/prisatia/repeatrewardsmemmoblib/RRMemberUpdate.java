/*
 * Holds eight editable member fields as public strings, each starting empty and set directly by
 * callers.
 */
package com.prisatia.repeatrewardsmemmoblib;

public class RRMemberUpdate {

    public String memAddress1 = "";
    public String memAddress2 = "";
    public String memCity = "";
    public String memState = "";
    public String memZip = "";
    public String memEmail = "";
    public String memBDate = "";
    public String memADate = "";

}
