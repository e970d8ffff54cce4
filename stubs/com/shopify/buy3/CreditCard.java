// Stand-in for the Shopify Mobile Buy SDK (com.shopify.mobilebuysdk:buy3): card details to vault
// with CardClient.
package com.shopify.buy3;

public final class CreditCard {
    public final String number;
    public final String firstName;
    public final String lastName;
    public final String expireMonth;
    public final String expireYear;
    public final String verificationCode;

    public CreditCard(String number, String firstName, String lastName, String expireMonth, String expireYear,
                      String verificationCode) {
        this.number = number;
        this.firstName = firstName;
        this.lastName = lastName;
        this.expireMonth = expireMonth;
        this.expireYear = expireYear;
        this.verificationCode = verificationCode;
    }
}
