/*
 * Unchecked exception with the four standard RuntimeException constructors. OrmliteObject2Sql and
 * OrmliteObject2Json throw it when an entity class lacks DatabaseTable, and OrmliteObject2Json
 * also throws it when JSONObject.put fails.
 */
package com.jalleto.android.lib.base.core.ext.ormlite;

/**
 * 实体类 2 sql 异常
 */
public class OrmliteObject2SqlException extends RuntimeException {
    private static final long serialVersionUID = -5607371239461831884L;
    
    public OrmliteObject2SqlException() {
        super();
    }
    
    public OrmliteObject2SqlException(String detailMessage) {
        super(detailMessage);
    }
    
    public OrmliteObject2SqlException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public OrmliteObject2SqlException(Throwable throwable) {
        super(throwable);
    }
    
}
