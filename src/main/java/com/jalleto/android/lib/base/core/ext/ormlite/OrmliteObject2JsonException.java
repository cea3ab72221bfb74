/*
 * Unchecked exception with the four standard RuntimeException constructors. It is meant for
 * entity-to-JSON conversion, but OrmliteObject2Json reports its errors with
 * OrmliteObject2SqlException instead.
 */
package com.jalleto.android.lib.base.core.ext.ormlite;

/**
 * 实体类 2 JSON 异常
 */
public class OrmliteObject2JsonException extends RuntimeException {
    private static final long serialVersionUID = -5607371239461831884L;
    
    public OrmliteObject2JsonException() {
        super();
    }
    
    public OrmliteObject2JsonException(String detailMessage) {
        super(detailMessage);
    }
    
    public OrmliteObject2JsonException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public OrmliteObject2JsonException(Throwable throwable) {
        super(throwable);
    }
    
}
