/*
 * Serializable earnings summary held as three strings: moneyConfirm, moneyTotal and join.
 */
package app.api.service.entity;

import java.io.Serializable;

/**
 * 我的推广：收益
 */
public class GeneralizeInfoEntity implements Serializable {
    public String moneyConfirm;
    public String moneyTotal;
    public String join;
}
