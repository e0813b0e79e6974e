/*
 * Empty interface with no methods declared.
 */
package upload.request;

public interface UploadCallback {
}
