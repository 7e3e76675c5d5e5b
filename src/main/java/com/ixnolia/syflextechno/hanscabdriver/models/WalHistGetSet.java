/*
 * Holds one wallet entry's values, set once in the constructor and read back through getters by
 * whatever renders the list.
 */
package com.ixnolia.syflextechno.hanscabdriver.models;

/**
 * One entry of the vehicle's wallet list; pick and drop read "no cordinates" when the entry has
 * no trip.
 */
public class WalHistGetSet {
    /**
     * walletId, vehicleId, vehicleName and vehicleNo are kept but have no getter here, so only
     * date, amounts, pick, drop and booking id can be read.
     */
    private String walletId, vehicleId, vehicleName, vehicleNo, credit, debit, date, pick, drop, bookid;

    /**
     * All ten are strings, so callers must keep this order.
     */
    public WalHistGetSet(String walletId, String vehicleId, String vehicleName, String vehicleNo, String credit,
                         String debit, String date, String pick, String drop, String bookid) {
        this.walletId = walletId;
        this.vehicleId = vehicleId;
        this.vehicleName = vehicleName;
        this.vehicleNo = vehicleNo;
        this.credit = credit;
        this.debit = debit;
        this.date = date;
        this.pick = pick;
        this.drop = drop;
        this.bookid = bookid;
    }

    public String getDate() {
        return date;
    }

    public String getCredit() {
        return credit;
    }

    public String getDebit() {
        return debit;
    }

    public String getPick() {
        return pick;
    }

    public String getDrop() {
        return drop;
    }

    public String getBookid() {
        return bookid;
    }
}
