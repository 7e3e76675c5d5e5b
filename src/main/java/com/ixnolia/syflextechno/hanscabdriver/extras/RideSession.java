/*
 * Keeps the driver's current ride details as string key-value pairs in one private
 * SharedPreferences file, so they survive process restarts. The constructor opens the file and a
 * single Editor. Each setter puts one key and commits at once. Each getter reads its key back with
 * the fallback "default", except the ride status, pickup address and drop address, which fall back
 * to "norides", "City" and "ODISHA". Instances built on the same app context share the same file,
 * so a value set through one is read by the others. ClearData empties the whole file.
 */
package com.ixnolia.syflextechno.hanscabdriver.extras;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * A class for storing the current ride details in shared preferences
* */

public class RideSession {

    // Shared Preferences reference
    SharedPreferences sharedprefernce;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "sharedRidePref";

    /**
     * Inside this class, the simple name RideSession in an expression resolves to this String
     * constant rather than to the class, as in setRideSession and getRideSession.
     */
    private static final String RideSession = "RideSession";


    // Fields used for storing current ride details
    private static final String RideId = "RideId";
    /**
     * Each constant's string value is the key on disk, while its Java name is only a label.
     * Changing a string leaves any data already stored under the old key unreadable through these
     * getters.
     */
    private static final String CustomerName = "CustomerName";
    private static final String CustomerId = "CustomerId";
    private static final String CustomerPhone = "CustomerPhone";
    private static final String RideOTP = "RideOTP";

    //Ride distance fields
    private static final String TravelDistance = "TravelDistance";

    //Current map locations
    private static final String PresentLati = "PresentLati";
    private static final String PresentLongi = "PresentLongi";

    // Saved waypoints and it full length
    private static final String WayPoints = "WayPoints";
    /**
     * Stored under its own key, apart from the WayPoints value, so the waypoints and this distance
     * only stay in step if callers update both.
     */
    private static final String WayPointDistance = "WayPointDistance";

    // Ride locations details fields
    private static final String DropAddress = "DropAddress";
    private static final String PickAddress = "PickAddress";
    private static final String RideType = "RideType";

    //Ride progress
    private static final String RideProgress = "RideProgress";

    //Ride pickup and droping locations
    private static final String PkLt = "PkLt";
    private static final String PkLn = "PkLn";
    private static final String DrLt = "DrLt";
    private static final String DrLn = "DrLn";

    //Ride status
    private static final String RideRequestStatus = "RideRequestStatus";
    private static final String NotificationType = "NotificationType";

    // Bill facture details
    private static final String Estimated = "Estimated";
    /**
     * The Bill* keys hold fare breakdown values as plain strings. Nothing here parses, totals or
     * checks them, so formatting and arithmetic rest with the callers.
     */
    private static final String BillPickLat = "BillPickLat";
    private static final String BillPickLon = "BillPickLon";
    private static final String BillDropLat = "BillDropLat";
    private static final String BillDropLon = "BillDropLon";
    private static final String BillDistance = "BillDistance";
    private static final String BillTime = "BillTime";
    private static final String BillCost = "BillCost";
    private static final String BillWalBal = "BillWalBal";
    private static final String BillPerKm = "BillPerKm";
    private static final String BillPermin = "BillPermin";
    private static final String BillBasefare = "BillBasefare";
    private static final String BillCashPay = "BillCashPay";
    private static final String BillWalletPay = "BillWalletPay";
    private static final String BillvehicleID = "BillvehicleID";


    private static final String BillGrandTotal = "BillGrandTotal";
    private static final String BillDriverAmount = "BillDriverAmount";
    private static final String BillAdminComission = "BillAdminComission";
    private static final String BillPaymentStatus = "BillPaymentStatus";
    private static final String BillTDS = "BillTDS";
    private static final String BillGST = "BillGST";
    private static final String DriverAllowance = "DriverAllowance";
    private static final String PackageKms = "PackageKms";
    private static final String PackageHours = "PackageHours";

    // Constructor
    public RideSession(Context context) {
        this.context = context;
        // Mode 0 equals Context.MODE_PRIVATE, so only this app can read the file.
        // getSharedPreferences returns the same object for the same name within a process, so all
        // instances share one in-memory copy.
        sharedprefernce = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // This one Editor is reused by every setter. Because each setter commits right after its
        // put, no edit stays pending between calls.
        editor = sharedprefernce.edit();
    }

    public void setPackageKms(String PackageKms1) {

        // putString only stages the value in the shared Editor; getters do not see it until the
        // commit on the next line.
        editor.putString(PackageKms, PackageKms1);
        // commit writes the change to disk before returning, on the calling thread, and its
        // boolean success result is discarded.
        editor.commit();
    }


    public String getPackageKms() {
        // A missing key yields the literal "default", so a stored value of "default" cannot be
        // told apart from no value at all.
        return sharedprefernce.getString(PackageKms, "default");
    }


    public void setRideSession(String RideSessions) {

        // RideSession here is the key constant declared above, not the class name.
        editor.putString(RideSession, RideSessions);
        editor.commit();
    }


    public String getRideSession()

    {
        return sharedprefernce.getString(RideSession, "default");
    }


    public void setPackageHours(String PackageHours1) {

        // Passing null removes the key, after which getPackageHours returns "default" again.
        editor.putString(PackageHours, PackageHours1);
        editor.commit();
    }


    public String getPackageHours() {
        return sharedprefernce.getString(PackageHours, "default");
    }


    public void setBillGST(String BillGST1) {

        editor.putString(BillGST, BillGST1);
        editor.commit();
    }


    public String getBillGST() {
        // Returned as text. A caller that needs a number must handle the "default" fallback before
        // parsing, since Double.parseDouble("default") throws NumberFormatException.
        return sharedprefernce.getString(BillGST, "default");
    }


    public void setBillTDS(String BillTDS1) {

        editor.putString(BillTDS, BillTDS1);
        editor.commit();
    }


    public String getBillTDS() {
        return sharedprefernce.getString(BillTDS, "default");
    }


    public void setDriverAllowance(String DriverAllowance1) {

        editor.putString(DriverAllowance, DriverAllowance1);
        editor.commit();
    }


    public String getDriverAllowance() {
        return sharedprefernce.getString(DriverAllowance, "default");
    }


    public void setBillGrandTotal(String BillGrandTotal1) {

        editor.putString(BillGrandTotal, BillGrandTotal1);
        // Every setter follows the same put-then-commit pattern, so each call costs one disk
        // write. Setting ten bill fields in a row means ten separate writes.
        editor.commit();
    }


    public String getBillGrandTotal() {
        return sharedprefernce.getString(BillGrandTotal, "default");
    }


    public void setBillDriverAmount(String BillDriverAmount1) {

        editor.putString(BillDriverAmount, BillDriverAmount1);
        editor.commit();
    }


    public String getBillDriverAmount() {
        return sharedprefernce.getString(BillDriverAmount, "default");
    }


    public void setBillAdminComission(String BillAdminComission1) {

        editor.putString(BillAdminComission, BillAdminComission1);
        editor.commit();
    }


    public String getBillAdminComission() {
        return sharedprefernce.getString(BillAdminComission, "default");
    }


    public void setBillPaymentStatus(String PaymentStatusType1) {

        editor.putString(BillPaymentStatus, PaymentStatusType1);
        editor.commit();
    }


    public String getBillPaymentStatus() {
        return sharedprefernce.getString(BillPaymentStatus, "default");
    }

    public void setRideOTP(String RideOTP1) {

        editor.putString(RideOTP, RideOTP1);
        editor.commit();
    }


    public String getRideOTP() {

        return sharedprefernce.getString(RideOTP, "default");
    }


    // Saved waypoints and it full length
    public void setWayPoints(String WayPoint) {

        // The string is stored exactly as given; any structure the caller encodes in it is opaque
        // to this class.
        editor.putString(WayPoints, WayPoint);
        editor.commit();
    }

    public String getWayPoints() {
        return sharedprefernce.getString(WayPoints, "default");
    }

    public void setWayPointDistance(String WayPointDis) {

        editor.putString(WayPointDistance, WayPointDis);
        editor.commit();
    }

    public String getWayPointDistance() {
        return sharedprefernce.getString(WayPointDistance, "default");
    }

    public void setBillvehicleID(String BillvehicleID1) {

        editor.putString(BillvehicleID, BillvehicleID1);
        editor.commit();
    }

    public String getBillvehicleID() {
        return sharedprefernce.getString(BillvehicleID, "default");
    }


    public void setBillWalletPay(String BillWalletPay1) {

        editor.putString(BillWalletPay, BillWalletPay1);
        editor.commit();
    }

    public String getBillWalletPay() {
        return sharedprefernce.getString(BillWalletPay, "default");
    }


    public void setBillCashPay(String BillCashPay1) {

        editor.putString(BillCashPay, BillCashPay1);
        editor.commit();
    }

    public String getBillCashPay() {
        return sharedprefernce.getString(BillCashPay, "default");
    }


    public void setBillBasefare(String BillBasefare1) {

        editor.putString(BillBasefare, BillBasefare1);
        editor.commit();
    }

    public String getBillBasefare() {
        return sharedprefernce.getString(BillBasefare, "default");
    }


    public void setBillPermin(String BillPermin1) {

        editor.putString(BillPermin, BillPermin1);
        editor.commit();
    }

    public String getBillPermin() {
        return sharedprefernce.getString(BillPermin, "default");
    }


    public void setBillPerKm(String BillPerKm1) {

        editor.putString(BillPerKm, BillPerKm1);
        editor.commit();
    }

    public String getBillPerKm() {
        return sharedprefernce.getString(BillPerKm, "default");
    }


    public void setBillWalBal(String BillWalBal1) {

        editor.putString(BillWalBal, BillWalBal1);
        editor.commit();
    }

    public String getBillWalBal() {
        return sharedprefernce.getString(BillWalBal, "default");
    }

    public void setBillCost(String BillCost1) {

        editor.putString(BillCost, BillCost1);
        editor.commit();
    }

    public String getBillCost() {
        // Cost, time and distance are separate keys committed one by one. A reader on another
        // thread between two setter calls can therefore see a mix of old and new bill values.
        return sharedprefernce.getString(BillCost, "default");
    }

    public void setBillTime(String BillTime1) {

        editor.putString(BillTime, BillTime1);
        editor.commit();
    }

    public String getBillTime() {
        return sharedprefernce.getString(BillTime, "default");
    }

    public void setBillDistance(String BillDistance1) {

        editor.putString(BillDistance, BillDistance1);
        editor.commit();
    }

    public String getBillDistance() {
        return sharedprefernce.getString(BillDistance, "default");
    }

    public void setBillDropLon(String BillDropLon1) {

        editor.putString(BillDropLon, BillDropLon1);
        editor.commit();
    }

    public String getBillDropLon() {
        return sharedprefernce.getString(BillDropLon, "default");
    }


    public void setBillDropLat(String BillDropLat1) {

        editor.putString(BillDropLat, BillDropLat1);
        editor.commit();
    }

    public String getBillDropLat() {
        return sharedprefernce.getString(BillDropLat, "default");
    }


    public void setBillPickLon(String BillPickLon1) {

        editor.putString(BillPickLon, BillPickLon1);
        editor.commit();
    }

    public String getBillPickLon() {
        return sharedprefernce.getString(BillPickLon, "default");
    }


    public void setBillPickLat(String BillPickLat1) {

        editor.putString(BillPickLat, BillPickLat1);
        editor.commit();
    }

    public String getBillPickLat() {
        return sharedprefernce.getString(BillPickLat, "default");
    }

    //receiving ride progress
    public void setRideProgress(String RideProgress1) {

        // The given progress string replaces the previous one, with no check on allowed values or
        // on the order of transitions.
        editor.putString(RideProgress, RideProgress1);
        editor.commit();
    }

    public String getRideProgress() {
        return sharedprefernce.getString(RideProgress, "default");
    }

    //receiving ride types
    public void setRideType(String RideType1) {

        editor.putString(RideType, RideType1);
        editor.commit();
    }

    public String getRideType() {
        return sharedprefernce.getString(RideType, "default");
    }

    //receiving notification types
    public void setNotificationType(String NotificationType1) {

        editor.putString(NotificationType, NotificationType1);
        editor.commit();
    }

    public String getNotificationType() {
        return sharedprefernce.getString(NotificationType, "default");
    }


    //receiving ride ids
    public void setRideId(String RideIds) {

        editor.putString(RideId, RideIds);
        editor.commit();
    }

    public String getRideId() {
        // Returns "default" before any setRideId call and after ClearData.
        return sharedprefernce.getString(RideId, "default");
    }


    //Customer name
    public void setCustomerName(String CustomerName1) {

        editor.putString(CustomerName, CustomerName1);
        editor.commit();
    }

    public String getCustomerName() {
        return sharedprefernce.getString(CustomerName, "default");
    }


    //Customer id receiving
    public void setCustomerId(String CustomerId1) {

        editor.putString(CustomerId, CustomerId1);
        editor.commit();
    }

    public String getCustomerId() {
        return sharedprefernce.getString(CustomerId, "default");
    }


    //Customer phone
    public void setCustomerPhone(String CustomerPhone1) {

        editor.putString(CustomerPhone, CustomerPhone1);
        editor.commit();
    }

    public String getCustomerPhone() {
        return sharedprefernce.getString(CustomerPhone, "default");
    }

    //Ride travel distance
    public void setTravelDistance(String TravelDistance1) {

        editor.putString(TravelDistance, TravelDistance1);
        editor.commit();
    }

    public String getTravelDistance() {
        // Distance is kept as text. Adding to it means reading, parsing, summing and writing it
        // back, which this class leaves to callers.
        return sharedprefernce.getString(TravelDistance, "default");
    }


    //Receiving driver current locations
    public void setPresentLati(String Presentlat) {

        editor.putString(PresentLati, Presentlat);
        editor.commit();
    }

    public String getPresentLati() {
        return sharedprefernce.getString(PresentLati, "default");
    }


    public void setPresentLongi(String PresentLon) {

        editor.putString(PresentLongi, PresentLon);
        // Latitude and longitude are written by two separate commits. A getter called between
        // setPresentLati and setPresentLongi returns the new latitude with the old longitude.
        editor.commit();
    }

    public String getPresentLongi() {
        return sharedprefernce.getString(PresentLongi, "default");
    }


    //Receiving ride status
    public void setRideRequestStatus(String RideRequestStatus1) {

        editor.putString(RideRequestStatus, RideRequestStatus1);
        editor.commit();
    }

    public String getRideRequestStatus() {
        // Only the ride status falls back to "norides" instead of "default", so a fresh or cleared
        // file reports "norides" here.
        return sharedprefernce.getString(RideRequestStatus, "norides");
    }


    public void setEstimated(String RideEstimated) {

        editor.putString(Estimated, RideEstimated);
        editor.commit();
    }

    public String getEstimated() {
        return sharedprefernce.getString(Estimated, "default");
    }

    public void setPkLt(String PkLt1) {

        editor.putString(PkLt, PkLt1);
        editor.commit();
    }

    public String getPkLt() {
        return sharedprefernce.getString(PkLt, "default");
    }


    public void setPkLn(String PkLn1) {

        editor.putString(PkLn, PkLn1);
        editor.commit();
    }

    public String getPkLn() {
        return sharedprefernce.getString(PkLn, "default");
    }


    public void setDrLt(String DrLt1) {

        editor.putString(DrLt, DrLt1);
        editor.commit();
    }

    public String getDrLt() {
        return sharedprefernce.getString(DrLt, "default");
    }


    public void setDrLn(String DrLn1) {

        editor.putString(DrLn, DrLn1);
        editor.commit();
    }

    public String getDrLn() {
        return sharedprefernce.getString(DrLn, "default");
    }


    //receiving pick address values
    public void setPickAddress(String PickAddressz) {

        editor.putString(PickAddress, PickAddressz);
        editor.commit();
    }

    public String getPickAddress() {
        // The pickup address falls back to "City" when unset.
        return sharedprefernce.getString(PickAddress, "City");
    }


    //receiving drop address values
    public void setDropAddress(String DropAddressz) {

        editor.putString(DropAddress, DropAddressz);
        editor.commit();
    }

    public String getDropAddress() {
        // The drop address falls back to "ODISHA" when unset. After ClearData, both address
        // getters return these literals rather than "default".
        return sharedprefernce.getString(DropAddress, "ODISHA");
    }


    //To clear all stored ride data
    public void ClearData() {
        // clear removes every key in the sharedRidePref file, not only those declared here. Once
        // committed, each getter returns its fallback value.
        editor.clear();
        editor.commit();
    }
}
