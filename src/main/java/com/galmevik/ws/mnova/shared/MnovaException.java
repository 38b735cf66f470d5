/*
 * A serializable error status carried inside documents, holding an integer code and a user
 * message. It is not a thrown exception. The int constructor picks the message for each known code
 * and turns any other code into the internal error, so code and message match when built that way.
 * The setters can change either field on its own.
 */
package com.galmevik.ws.mnova.shared;

import java.io.Serializable;

public class MnovaException implements Serializable {

    public static final int noError = 0;
    public static final int errorInternal = 500;
    public static final int errorMnova = 501;
    public static final int errorExpiredCache = 502;
    public static final String ERROR_500_message = "Internal error. Please, contact our sales team at sales@company.example";
    public static final String ERROR_501_message = "Error calling to Mnova. Please, contact our sales team at sales@company.example";
    public static final String ERROR_502_message = "Document expired in Cache.";
    public static final String ERROR_0_message = "No Error";

	private int fErrorCode;
    private String fMessage;
    
    /**
     * Leaves the code at 0, the same as noError, and the message null.
     */
    public MnovaException() { }

    public MnovaException(int errorCode) {
    	fErrorCode = errorCode;

    	if (errorCode==errorInternal)
    		fMessage = ERROR_500_message;
    	else if (errorCode==errorMnova)
    		fMessage = ERROR_501_message;
        else if (errorCode==errorExpiredCache)
            fMessage = ERROR_502_message;
        else if (errorCode==noError)
            fMessage = ERROR_0_message;
    	else {
            // An unknown code, for example 404, becomes code 500 with the internal-error message.
            fMessage = ERROR_500_message;
            fErrorCode = errorInternal;
        }
    }

    public int getfErrorCode() {
        return fErrorCode;
    }

    public String getfMessage() {
        return fMessage;
    }

    public void setfErrorCode(int fErrorCode) {
        this.fErrorCode = fErrorCode;
    }

    public void setfMessage(String fMessage) {
        this.fMessage = fMessage;
    }

}
