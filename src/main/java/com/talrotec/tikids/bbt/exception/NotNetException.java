package com.talrotec.tikids.bbt.exception;

/** 
 * 非网络连接异常
 */

public class NotNetException extends java.lang.RuntimeException {

    /**
    * Creates a new <code>NotNetException</code> instance.
    */
    public NotNetException() {
        // Unchecked and carries no message; the type alone signals the condition.
        super();
    }

}
