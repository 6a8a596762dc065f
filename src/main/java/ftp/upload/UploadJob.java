/*
 * Empty interface; implementing it adds no methods or behavior.
 */
package ftp.upload;

public interface UploadJob {
}
