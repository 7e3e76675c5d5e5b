/*
 * Stores the signed-in driver's login flag and profile values in one private shared-preferences
 * file, one key per value, and reads them back. Every setter writes through a single editor and
 * commits at once, so the value is on disk when the setter returns. Every string getter falls back
 * to the literal "default" when its key was never written, so callers must treat that value as not
 * set.
 */
package com.ixnolia.syflextechno.hanscabdriver.extras;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * A class for storing the signed-in driver's details in shared preferences
 * */

public class SessionManager {

    // Shared Preferences reference
    SharedPreferences sharedprefernce;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "sharedLoginPref";

    /**
     * These strings are the names the values are saved under; changing one makes values already
     * saved under the old name unreachable through this class.
     */
    private static final String IsLogin = "IsLogin";
    private static final String UserID = "UserID";
    private static final String Otp = "Otp";
    private static final String OtpKey = "OtpKey";
    private static final String UserRechargeMode = "UserRechargeMode";
    private static final String VehicleIcon = "VehicleIcon";
    private static final String RidingCategory = "RidingCategory";
    private static final String DisplayName = "DisplayName";
    private static final String ImgUrl = "ImgUrl";
    private static final String Email = "Email";
    private static final String Phone = "Phone";
    private static final String Shippingcountry = "Shippingcountry";
    private static final String VehicleID = "VehicleID";
    private static final String BilllastANme = "BilllastANme";
    private static final String BillEmaile = "BillEmaile";
    private static final String BillPhone = "BillPhone";
    private static final String BillPostCode = "BillPostCode";
    private static final String BillFirstANme = "BillFirstANme";
    private static final String FCMId = "FCMId";
    private static final String DriverStatus = "DriverStatus";

    // Constructor
    public SessionManager(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        sharedprefernce = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is made here and reused by every setter; because each setter commits right
        // after its put, no change waits in the editor for a later call.
        editor = sharedprefernce.edit();
    }

    /**
     * Only marks the driver as logged in; the id and the profile values have their own setters and
     * are not written here.
     */
    public void setLogin() {

        editor.putBoolean(IsLogin, true);
        // commit writes synchronously on the calling thread, and its boolean result is not checked
        // here.
        editor.commit();
    }

    /**
     * Returns false until setLogin has run; no method of this class writes false back.
     */
    public boolean isLogin() {
        return sharedprefernce.getBoolean(IsLogin, false);
    }


    public void setUserID(String UserID1) {

        editor.putString(UserID, UserID1);
        editor.commit();
    }

    /**
     * AcceptedJob puts this value into its booking-list request, so an id that was never stored is
     * sent as "default".
     */
    public String getUserID() {
        return sharedprefernce.getString(UserID, "default");
    }


    public void setOtp(String Otp1) {

        editor.putString(Otp, Otp1);
        editor.commit();
    }

    public String getOtp() {
        return sharedprefernce.getString(Otp, "default");
    }


    public void setOtpKey(String OtpKey1) {

        editor.putString(OtpKey, OtpKey1);
        editor.commit();
    }

    public String getOtpKey() {
        return sharedprefernce.getString(OtpKey, "default");
    }


    public void setUserRechargeMode(String UserRechargeMode1) {

        editor.putString(UserRechargeMode, UserRechargeMode1);
        editor.commit();
    }

    public String getUserRechargeMode() {
        return sharedprefernce.getString(UserRechargeMode, "default");
    }


    public void setVehicleIcon(String VehicleIcon1) {

        editor.putString(VehicleIcon, VehicleIcon1);
        editor.commit();
    }

    public String getVehicleIcon() {
        return sharedprefernce.getString(VehicleIcon, "default");
    }


    /**
     * Any string is accepted; this class does not check the category against a set of allowed
     * values.
     */
    public void setRidingCategory(String RidingCategory1) {

        editor.putString(RidingCategory, RidingCategory1);
        editor.commit();
    }

    public String getRidingCategory() {
        return sharedprefernce.getString(RidingCategory, "default");
    }


    public void setDisplayName(String DisplayName1) {

        editor.putString(DisplayName, DisplayName1);
        editor.commit();
    }

    public String getDisplayName() {
        return sharedprefernce.getString(DisplayName, "default");
    }


    public void setImgUrl(String ImgUrl1) {

        editor.putString(ImgUrl, ImgUrl1);
        editor.commit();
    }


    public void setEmail(String Email1) {

        editor.putString(Email, Email1);
        editor.commit();
    }

    public String getEmail() {
        return sharedprefernce.getString(Email, "default");
    }


    public void setPhone(String Phone1) {

        editor.putString(Phone, Phone1);
        editor.commit();
    }

    public String getPhone() {
        return sharedprefernce.getString(Phone, "default");
    }


    public void setShippingcountry(String Shippingcountry1) {

        editor.putString(Shippingcountry, Shippingcountry1);
        editor.commit();
    }

    public String getShippingcountry() {
        return sharedprefernce.getString(Shippingcountry, "default");
    }


    public void setVehicleID(String VehicleID1) {

        editor.putString(VehicleID, VehicleID1);
        editor.commit();
    }


    public void setBilllastANme(String BilllastANme1) {

        editor.putString(BilllastANme, BilllastANme1);
        editor.commit();
    }


    public void setBillEmaile(String BillEmaile1) {

        editor.putString(BillEmaile, BillEmaile1);
        editor.commit();
    }


    public void setBillPhone(String BillPhone1) {

        editor.putString(BillPhone, BillPhone1);
        editor.commit();
    }


    public void setBillPostCode(String BillPostCode1) {

        editor.putString(BillPostCode, BillPostCode1);
        editor.commit();
    }


    public void setBillFirstANme(String BillFirstANme1) {

        editor.putString(BillFirstANme, BillFirstANme1);
        editor.commit();
    }


    /**
     * Each call overwrites the previous id; only one value is stored, not a list.
     */
    public void setFCMId(String FCMId1) {

        editor.putString(FCMId, FCMId1);
        editor.commit();
    }

    public String getFCMId() {
        return sharedprefernce.getString(FCMId, "default");
    }


    /**
     * The status is stored as free text and is not checked against any set of values.
     */
    public void setDriverStatus(String DriverStatus1) {

        editor.putString(DriverStatus, DriverStatus1);
        editor.commit();
    }

    public String getDriverStatus() {
        return sharedprefernce.getString(DriverStatus, "default");
    }
}
