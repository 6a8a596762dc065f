/*
 * Unchecked exception signalling too little free disk space, carrying a message.
 */
package com.talrotec.tikids.bbt.exception;

/** 
 * 磁盘空间不足
 */

public class NotEnoughDiskSpaceException extends RuntimeException {


    public NotEnoughDiskSpaceException(String detailMessage) {
        super(detailMessage);
    }

}
