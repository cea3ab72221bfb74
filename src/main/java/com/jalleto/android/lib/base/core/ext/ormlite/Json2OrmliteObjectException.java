/*
 * Unchecked exception for JSON-to-entity conversion with the four standard RuntimeException
 * constructors. Json2OrmliteObject never throws it. Its serialVersionUID is the same value used by
 * the other two exception classes.
 */
package com.jalleto.android.lib.base.core.ext.ormlite;

/**
 * JSON 2 实体类异常
 */
public class Json2OrmliteObjectException extends RuntimeException {
    private static final long serialVersionUID = -5607371239461831884L;
    
    public Json2OrmliteObjectException() {
        super();
    }
    
    public Json2OrmliteObjectException(String detailMessage) {
        super(detailMessage);
    }
    
    public Json2OrmliteObjectException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public Json2OrmliteObjectException(Throwable throwable) {
        super(throwable);
    }
    
}
