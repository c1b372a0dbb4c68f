// Stand-in for TalkingData's player account (com.tendcloud.tenddata, not served by any registry): holds the
// current account and every attribute it is given.
package com.tendcloud.tenddata;

/**
 * Attributes here only stay in fields, while TalkingData reports them; setAccount swaps in a fresh
 * account as current.
 */
public class TDGAAccount {
    public enum AccountType { ANONYMOUS, REGISTERED, SINA_WEIBO, QQ, WEIXIN, TYPE1, TYPE2, TYPE3, TYPE4 }

    public enum Gender { UNKNOW }

    public static volatile TDGAAccount current;

    public final String accountId;
    public AccountType accountType;
    public int level;
    public String gameServer;
    public String accountName;
    public int age;
    public Gender gender;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        current = new TDGAAccount(accountId);
        return current;
    }

    public void setAccountType(AccountType type) {
        accountType = type;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }
}
