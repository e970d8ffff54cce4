// Stand-in for the Shopify Mobile Buy SDK (com.shopify.mobilebuysdk:buy3): why a call failed
// (HTTP status, network failure, unreadable reply). See GraphClient.
package com.shopify.buy3;

public class GraphError extends Exception {
    public GraphError(String message, Throwable cause) {
        super(message, cause);
    }

    public static class HttpError extends GraphError {
        private final int code;

        public HttpError(int code, String message) {
            super("HTTP(" + code + ") " + message, null);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static class NetworkError extends GraphError {
        public NetworkError(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class ParseError extends GraphError {
        public ParseError(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
