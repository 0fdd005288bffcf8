/*
 * Wraps a File and builds a content URI for it, placing the file's name under the app's cache file
 * provider authority. isValid only checks that a file was given, and getFileUri needs a non-null
 * file.
 */
package com.dalvaren.inmotion;

import android.net.Uri;

import java.io.File;

public class HTMLFile {

  private final File file;

  public HTMLFile(File file) {
    this.file = file;
  }

  /* vars validation */
  public boolean isValid() {
    return (file != null);
  }


  /* getters */
  private String getFileName() {
    return file.getName();
  }

  public Uri getFileUri() {
    return Uri.parse("content://com.dalvaren.inmotion.cacheFileProvider/" + getFileName());
  }
}
