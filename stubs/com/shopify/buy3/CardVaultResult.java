// Stand-in for the Shopify Mobile Buy SDK (com.shopify.mobilebuysdk:buy3): the outcome of vaulting
// a card with CardClient, the vault token or the error.
package com.shopify.buy3;

public abstract class CardVaultResult {
    private CardVaultResult() {
    }

    public static final class Success extends CardVaultResult {
        private final String token;

        public Success(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    public static final class Failure extends CardVaultResult {
        private final Throwable error;

        public Failure(Throwable error) {
            this.error = error;
        }

        public Throwable getError() {
            return error;
        }
    }
}
