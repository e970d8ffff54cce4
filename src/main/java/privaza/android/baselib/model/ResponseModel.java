/*
 * Holds the result of an HTTP call: a numeric status code, the status as a string, and the body
 * text. It implements Serializable, so all three fields go along when it is serialized.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * Status code and body of an HTTP reply.
 */
public class ResponseModel implements Serializable {

    /**
     * 0 until setResponse_code is called.
     */
    private int response_code;
    private String responseCodeString;
    private String response;

    public int getResponse_code() {
        return response_code;
    }

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public String getResponseCodeString() {
        return responseCodeString;
    }

    public void setResponseCodeString(String responseCodeString) {
        this.responseCodeString = responseCodeString;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
