/*
 * A plain mutable holder for a player's identity, age-authorisation state and payment totals, read
 * and written field by field.
 */
package com.lorlabex.compliance.user;

public class UserInfo {
    public String gameId;
    public String fpid;
    public String gameUid;
    public String lang;
    public int ageLevel;
    public boolean isAuth;
    public double monthPayLimit;
    public double historyPay;
    public int leftDays;
}
