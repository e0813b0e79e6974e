/*
 * Builds a multipart POST that carries one file in the form field "file" and sends it
 * asynchronously through the shared OkHttp body client. The reply goes to
 * app.debug.UploadCallback, which wraps the caller's UploadCallback. FileResponse is a plain
 * holder for a success flag and a URL.
 */
package com.uc.vidchat.business.debug;

import android.net.Uri;

import com.uc.base.annotation.KeepNotProguard;

import util.text.StringFormatter;
import app.config2.DynamicConfig;
import app.net.http2.HttpClientHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.ByteString;

/**
 * Sends a file as a multipart form to the setting "debug_upload_url", UPLOAD_URL by default.
 */
public final class FileUploadManager {
  public static final String UPLOAD_URL;

  static {
	UPLOAD_URL = "http://upload.example/file";
  }

  /**
   * Returns at once; the reply goes to UploadCallback on an OkHttp worker thread. A null
   * file throws.
   */
  public static final void upload(File file, FileUploadManager.UploadCallback callback) {
	if (file == null) {
	  Intrinsics.checkNotNullParameter(file, "file");
	  throw null;
	}
	// The file is read from disk when the request is written, with a generic binary media type.
	RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
	// A random UUID boundary is very unlikely to appear inside the file's bytes.
	String boundary = UUID.randomUUID().toString();
	List<MultipartBody.Part> parts = new ArrayList<>();

	ByteString boundaryBytes = ByteString.encodeUtf8(boundary);
	MediaType formType = MultipartBody.FORM;
	// These checks match the rules of MultipartBody.Builder.setType; FORM is multipart/form-data,
	// so it passes both.
	if (formType == null) {
	  throw new NullPointerException("type == null");
	}
	if (!formType.type().equals("multipart")) {
	  throw new IllegalArgumentException(StringFormatter.concat("multipart != ", formType.toString()));
	}
	// The file name is percent-encoded, so "my log.txt" is sent as "my%20log.txt".
	parts.add(MultipartBody.Part.createFormData("file", Uri.encode(file.getName()), body));
	if (parts.isEmpty()) {
	  throw new IllegalStateException("Multipart body must have at least one part.");
	}

	MultipartBody multipartBody = new MultipartBody.Builder(boundaryBytes.utf8()).setType(formType).addPart(parts.get(0)).build();
	Request.Builder builder = new Request.Builder();
	// The target URL can be overridden at runtime through dynamic config and falls back to
	// UPLOAD_URL.
	builder.url(DynamicConfig.Companion.get("debug_upload_url", UPLOAD_URL));
	builder.header("Content-Type", "multipart/form-data");
	builder.method("POST", multipartBody);
	Request request = builder.build();

	Call call = HttpClientHolder.getBodyClient().newCall(request);
	app.debug.UploadCallback responseCallback = new app.debug.UploadCallback(callback);
	call.enqueue(responseCallback);
  }

  /**
   * Exactly one of the two methods reports the outcome: success carries the uploaded file's URL,
   * and failure carries the IOException.
   */
  public interface UploadCallback {
	void onUploadSuccess(Call call, String fileUrl);

	void onUploadFailed(Call call, java.io.IOException e);
  }

  @KeepNotProguard
  public static final class FileResponse {
	public boolean success;
	public String url;

	public final boolean getSuccess() {
	  return this.success;
	}

	public final void setSuccess(boolean success) {
	  this.success = success;
	}

	public final String getUrl() {
	  return this.url;
	}

	public final void setUrl(String url) {
	  this.url = url;
	}
  }
}
