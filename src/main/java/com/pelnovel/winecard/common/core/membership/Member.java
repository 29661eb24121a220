/*
 * Member profile and check-in state that can be serialized through Java serialization and through
 * Gson, whose field names come from the SerializedName annotations. A second constructor fills the
 * same fields from an org.json object, reading camelCase keys. Check-in progress is kept as a
 * counter that callers raise one step at a time, plus a last check-in time held as a double.
 */
package com.pelnovel.winecard.common.core.membership;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Represents a client card-user membership
 * of his Member to the service
 */

public class Member implements Serializable {

    /**
     * Fixed stream version; changing it makes Member objects serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;
    @SerializedName("member_token")
    private String memberToken;
    public void setMemberToken(String memberToken) {
        this.memberToken = memberToken;
    }
    public String getMemberToken() { return memberToken; }

    @SerializedName("chg_token")
    private String chgToken;
    public String getChgToken() {
        return chgToken;
    }

    public void setChgToken(String chgToken) {
        this.chgToken = chgToken;
    }



    @SerializedName("prizeable_check_ins")
    private int prizeableCheckIns;

    public int getPrizeableCheckIns() {
        return prizeableCheckIns;
    }

    /**
     * Adds one with no upper bound; a reset has to go through setPrizeableCheckIns.
     */
    public void incrementPrizeableCheckIns() {
        this.prizeableCheckIns ++;
    }
    public void setPrizeableCheckIns(int prizeableCheckIns) {
        this.prizeableCheckIns = prizeableCheckIns;
    }



    @SerializedName("last_checkin_time")
    private double lastCheckinTime;

    public void setLastCheckinTime(double lastCheckinTime) {
        this.lastCheckinTime = lastCheckinTime;
    }

    public double getLastCheckinTime() {
        return lastCheckinTime;
    }



    @SerializedName("first_name")
    private String firstName;
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }

    @SerializedName("last_name")
    private String lastName;
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }

    @SerializedName("email")
    private String email;
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }



    @SerializedName("blocked")
    private boolean blocked;
    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }


    /**
     * Both tokens start as "_" rather than null, so the token getters return a non-null string
     * until a setter replaces it. The counter and the blocked flag keep their zero defaults.
     */
    public Member() {
        this.memberToken = "_";
        this.chgToken = "_";
        this.lastCheckinTime = 0;
    }

    /**
     * Missing keys fall back to the org.json defaults: empty strings, false, 0, and NaN for
     * lastCheckinTime. Unlike the no-arg constructor, absent tokens become empty strings rather
     * than "_".
     */
    public Member(JSONObject jsonObject) {
        this.firstName = jsonObject.optString("firstName");
        this.lastName = jsonObject.optString("lastName");
        this.email = jsonObject.optString("email");
        this.memberToken = jsonObject.optString("memberToken");
        this.blocked = jsonObject.optBoolean("blocked");
        this.chgToken = jsonObject.optString("chgToken");
        this.prizeableCheckIns = jsonObject.optInt("prizeableCheckIns");
        this.lastCheckinTime = jsonObject.optDouble("lastCheckinTime");
    }

}
