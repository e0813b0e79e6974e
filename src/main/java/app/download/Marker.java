/*
 * Empty class passed as the ignored constructor argument of DownloadResult.
 */
package app.download;

public class Marker {}
