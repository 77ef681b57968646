/*
 * Holds coin and money totals as strings, each starting as "0" until it is assigned.
 */
package app.api.service.adapter;

public class WealthEnity {
    public String coinTotal = "0";
    public String coinRecharge = "0";
    public String coinGift = "0";
    public String moneyConfirm = "0";
    public String moneyTotal = "0";
    public String moneyWithdraw = "0";
}
