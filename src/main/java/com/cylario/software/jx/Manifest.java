package com.cylario.software.jx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Custom permission name for JPush messages, generated from the app manifest.
     */
    public static final String JPUSH_MESSAGE = "com.cylario.software.permission.JPUSH_MESSAGE";
  }
}
